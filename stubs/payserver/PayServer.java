// Stand-in for the payment server behind the SDK's fixed hosts: answers from what it is sent and its own state.
package payserver;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.JSONObject;

public class PayServer implements HttpHandler {
    private static final int[] FONT = {31599, 11415, 29671, 29647, 23497, 31183, 31215, 29257, 31727, 31695};
    private static final Pattern ICON = Pattern.compile("/pay/icon/(\\w+)\\.png");
    private static final Random RND = new SecureRandom();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Order> orders = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, BigDecimal> balance = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> flagged = Collections.synchronizedSet(new HashSet<>());
    private final AtomicLong seq = new AtomicLong(System.currentTimeMillis() % 100000 * 100);
    private final String config, version;
    private final JSONObject cfg;
    private HttpServer http;
    private HttpsServer https;
    private volatile String lastOrder, lastCaptcha;
    private volatile boolean lastSecure, down;

    private static final class Order {
        final Map<String, String> p;
        volatile boolean paid;
        volatile String msg;

        Order(Map<String, String> p) {
            this.p = p;
        }
    }

    private PayServer() throws Exception {
        InputStream r = PayServer.class.getResourceAsStream("pay_config.json");
        try (InputStream in = r != null ? r : new FileInputStream("stubs/payserver/pay_config.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        cfg = new JSONObject(config);
        version = Integer.toHexString(config.hashCode());
    }

    public static PayServer start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        PayServer s = new PayServer();
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        s.https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        for (HttpServer h : new HttpServer[]{s.http, s.https}) {
            h.createContext("/", s);
            h.setExecutor(s.pool);
            h.start();
        }
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public void credit(String uid, String yuan) {
        balance.merge(uid, new BigDecimal(yuan), BigDecimal::add);
    }

    public void flag(String uid) {
        flagged.add(uid);
    }

    /** While down, every request is answered 503, as by a server briefly out of service. */
    public void down(boolean down) {
        this.down = down;
    }

    public void settle(String order, boolean paid, String msg) {
        Order o = order(order);
        o.msg = msg;
        o.paid = paid;
    }

    public String lastOrder() {
        return lastOrder;
    }

    public Map<String, String> params(String order) {
        return Collections.unmodifiableMap(order(order).p);
    }

    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** Whether the last sdk_pay_notify.php request came over https. */
    public boolean lastSecure() {
        return lastSecure;
    }

    private Order order(String id) {
        Order o = orders.get(id);
        if (o == null) throw new IllegalArgumentException("no order " + id);
        return o;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            serve(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, null, new byte[0]);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void serve(HttpExchange ex) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (down) {
            send(ex, 503, "application/json; charset=utf-8", err("服务暂不可用").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || ct.contains("urlencoded")) parse(new String(body, StandardCharsets.UTF_8), p);
        String path = ex.getRequestURI().getPath(), id = p.getOrDefault("order", "");
        Order o = orders.get(id);
        Matcher m = ICON.matcher(path);
        if (path.equals("/pay/sdk_pay_notify.php")) {
            lastSecure = ex instanceof HttpsExchange;
            JSONObject r = api(ex, p);
            if (r != null) send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/pay/sdk_pay_page.php") && o != null) {
            html(ex, "订单支付", "<p>订单号：" + id + "</p><p>支付金额：" + o.p.get("money") + " 元</p><p><a href=\"http://recharge.example/pay/sdk_pay_result.php?order=" + id
                    + (o.paid ? "" : "&amp;msg=" + URLEncoder.encode("订单未支付", StandardCharsets.UTF_8)) + "\">确认支付</a></p>");
        } else if (path.equals("/pay/sdk_pay_result.php")) {
            html(ex, "支付结果", "<p>支付已提交，请返回游戏查看充值结果。</p>");
        } else if (path.equals("/pay/help.html")) {
            html(ex, "充值帮助", "<h3>充值帮助</h3><p>1. 选择支付方式，输入或选择充值金额后确认。</p><p>2. 使用充值卡时请确认面额与卡号、密码一致。</p><p>3. 充值到账可能有几分钟延迟，请耐心等待。</p><p>客服电话：400-000-0000（9:00-21:00）</p>");
        } else if (m.matches() && cfg.has(m.group(1))) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int c = m.group(1).hashCode() * 0x9E3779B1 >>> 8;
            for (int i = 0; i < 48 * 48; i++) img.setRGB(i % 48, i / 48, c);
            send(ex, 200, "image/png", png(img));
        } else {
            send(ex, 404, null, new byte[0]);
        }
    }

    private JSONObject api(HttpExchange ex, Map<String, String> p) throws Exception {
        String ac = p.getOrDefault("ac", ""), uid = p.getOrDefault("uid", ""), sess = null;
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String s : c.split(";"))
                if (s.trim().startsWith("PHPSESSID=") && s.trim().length() > 10) sess = s.trim().substring(10);
        switch (ac) {
            case "paycon":
                return j("version", version, "pay_config", config);
            case "captcha": {
                if (sess == null) {
                    sess = UUID.randomUUID().toString().replace("-", "");
                    ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sess + "; Path=/");
                }
                String code = String.format("%04d", RND.nextInt(10000));
                codes.put(sess, code);
                lastCaptcha = code;
                BufferedImage img = new BufferedImage(72, 32, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 72; x++)
                    for (int y = 0; y < 32; y++) {
                        int d = (x - 6) / 16, fx = (x - 6) % 16 / 4, fy = (y - 6) / 4;
                        boolean on = x >= 6 && d < 4 && fx < 3 && y >= 6 && fy < 5
                                && (FONT[code.charAt(d) - '0'] >> (14 - fy * 3 - fx) & 1) == 1;
                        img.setRGB(x, y, on ? 0x203050 : 0xF0F0E8);
                    }
                send(ex, 200, "image/png", png(img));
                return null;
            }
            case "checkcap":
                if (sess == null || !codes.remove(sess, p.getOrDefault("captcha", "").trim())) return err("验证码错误，请重新输入");
                flagged.remove(uid);
                return j("stat", "success");
            case "display": {
                String id = p.getOrDefault("porder", "");
                Order o = orders.get(id);
                if (o == null) return err("订单不存在");
                return j("stat", "success", "upstat", 1, "order_stat", o.paid ? "1" : "0", "ordernum", id,
                        "msg", o.msg == null ? JSONObject.NULL : o.msg);
            }
            case "amount":
            case "api":
            case "exchange":
                break;
            default:
                return err("未知的请求");
        }
        if (uid.isEmpty() || p.getOrDefault("token", "").isEmpty()) return err("用户未登录或登录已失效");
        if (ac.equals("amount")) {
            if (flagged.contains(uid)) return unusual();
            return j("stat", "success", "amount", j("u_avallable_amount",
                    balance.getOrDefault(uid, BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString()));
        }
        BigDecimal money;
        try {
            money = new BigDecimal(p.get("money").trim());
        } catch (Exception e) {
            money = BigDecimal.ZERO;
        }
        if (money.signum() <= 0) return err("充值金额不正确");
        String t = ac.equals("api") ? p.getOrDefault("pay_type", "") : "0";
        if (ac.equals("api") && (t.equals("0") || !cfg.has(t))) return err("不支持的支付方式");
        if (flagged.contains(uid)) return unusual();
        String id = "P" + seq.incrementAndGet(), subject = p.getOrDefault("subject", "");
        Order o = new Order(p);
        orders.put(id, o);
        lastOrder = id;
        if (ac.equals("exchange")) {
            synchronized (balance) {
                BigDecimal b = balance.getOrDefault(uid, BigDecimal.ZERO);
                if (b.compareTo(money) >= 0) {
                    balance.put(uid, b.subtract(money));
                    o.paid = true;
                }
            }
            if (o.paid) return j("stat", "success", "order_stat", "1", "ordernum", id);
            return j("stat", "success", "order_stat", "0", "order", id, "msg", "游币余额不足");
        }
        switch (t) {
            case "71":
            case "77": {
                String s = "partner=\"2088000000000000\"&out_trade_no=\"" + id + "\"&subject=\"" + subject + "\"&total_fee=\"" + p.get("money") + "\"";
                byte[] h = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
                return j("stat", "success", "order", id, "params", s, "sign", Base64.getEncoder().encodeToString(h));
            }
            case "79":
            case "80":
                return j("stat", "success", "order", id, "phone_num", "10658" + t, "order_msg", "PAY " + id);
            case "82":
                return j("stat", "success", "order", id, "merid", "9" + t + "01", "goodsid", t,
                        "merdate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE),
                        "money", money.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue(),
                        "merpriv", uid, "expand", "", "goodsinf", subject, "needolcheck", false);
            default:
                return j("stat", "success", "order", id, "url", "http://recharge.example/pay/sdk_pay_page.php?order=" + id);
        }
    }

    private static JSONObject unusual() throws Exception {
        return j("stat", "request_unusual", "msg", "操作异常，请输入验证码");
    }

    private static JSONObject err(String msg) throws Exception {
        return j("stat", "error", "msg", msg);
    }

    private static JSONObject j(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }
}
