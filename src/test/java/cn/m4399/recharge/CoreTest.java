/*
 * Robolectric tests of SDK setup and lookups: building settings, preparing the environment,
 * registering pay types from a config, filtering channels by amount, loading and caching the
 * config, and inquiring the youbi balance with a captcha retry. The load and inquire helpers share
 * the answer array: slot 0 is cleared before each call, and its filling is the signal that waitFor
 * watches.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import cn.m4399.recharge.core.LaunchHistory;
import cn.m4399.recharge.core.PayChannelList;
import cn.m4399.recharge.core.PayConfigManager;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.core.SdkEnvironment;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.pay.YoubiPayment;
import cn.m4399.recharge.ui.widget.CaptchaDialog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.PropertyUtils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class CoreTest extends RechargeTestBase {
    /**
     * For inquire, the slots hold success, code, message and balance; load uses only slot 0, for
     * "success" or the error code.
     */
    private final Object[] answer = new Object[4];

    @Test
    public void configureAppliesSettingsAndDebugFlag() {
        // The later setOrientation(5) does not replace LANDSCAPE, and debug enabled makes creation
        // write a log line.
        new RechargeSettings.Builder().setGameUnion("g7").setGameName("Sword").setGameCurrency("金币", 100)
                .setOrientation(RechargeSettings.LANDSCAPE).setOrientation(5).setDebugEnabled(true).create();
        RechargeSettings settings = RechargeSettings.getSettings();
        assertEquals("g7", settings.getGameUnion());
        assertEquals("Sword", settings.getGameName());
        assertEquals(100, settings.getGameCurrency().getRate());
        assertEquals(RechargeSettings.LANDSCAPE, settings.getOrientation());
        // setSupportExcess on the center changes the settings already created, and toString shows
        // LANDSCAPE as orientation 1.
        center.setSupportExcess(true);
        assertEquals("RechargeSettings: {gameUnion: g7, gameName: Sword, gameCurrency: {name: 金币, rate: 100}, "
                + "orientation: 1, supportExcess: true}", settings.toString());
        assertTrue(logged("After RechargeSettings created"));

        ShadowLog.clear();
        // A builder with nothing set logs nothing and puts supportExcess back to false.
        new RechargeSettings.Builder().create();
        assertFalse(logged("After RechargeSettings created"));
        assertFalse(RechargeSettings.getSettings().isSupportExcess());
    }

    @Test
    public void startPreparesEnvironment() {
        // No init has run yet, so these values are what constructing RechargeCenter alone
        // prepares, including SMS type -1.
        assertEquals(app, SdkEnvironment.getAppContext());
        assertEquals("充值成功", FtnnRes.RStringStr("m4399_rec_result_success"));
        assertTrue(SdkEnvironment.getImageLoader().isInited());
        assertNotNull(SdkEnvironment.getImageOptions());
        assertEquals(0, LaunchHistory.getTimes());
        assertEquals(-1, SdkEnvironment.getSmsType());
    }

    @Test
    public void initWithConfigRegistersTypesAndMergesRanks() throws Exception {
        center.init(config());
        assertEquals("支付宝充值", PayTypeRegistry.getPayType(77).config.pageTitle);
        assertEquals("游币", PayTypeRegistry.getPayType(0).config.shortName);
        assertEquals("400-000-0000", PayTypeRegistry.getPayType(0).config.telephone);
        // 79 and 82 stay unregistered because no SIM operator matches them.
        assertNull(PayTypeRegistry.getPayType(71));
        assertNull(PayTypeRegistry.getPayType(79));
        assertNull(PayTypeRegistry.getPayType(82));

        // filterChannels returns channels in a SparseArray that is read here by index; the fourth
        // one groups card types 73 to 75 under 手机充值卡.
        SparseArray<PayChannel> shown = PayChannelList.filterChannels("20");
        PayChannel cards = shown.valueAt(3);
        assertEquals(Arrays.asList(73, 74, 75), cards.payTypeIds);
        assertEquals(Arrays.asList("游币", "支付宝", "网银", "手机充值卡", "网关支付"), names(shown));
    }

    @Test
    public void simOperatorUnblocksItsSmsType() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // 46003 registers only its own type 79, not 80 or 82; after switching to 46000 and running
        // init again, 82 is present.
        shadowOf(tm).setSimOperator("46003");
        center.init(config());
        assertNotNull(PayTypeRegistry.getPayType(79));
        assertNull(PayTypeRegistry.getPayType(80));
        assertNull(PayTypeRegistry.getPayType(82));
        shadowOf(tm).setSimOperator("46000");
        center.init(config());
        assertNotNull(PayTypeRegistry.getPayType(82));
    }

    @Test
    public void excessShowsChannelsUpToTheirLargestAmount() throws Exception {
        center.init(config());
        // For amount 7, the card channels are hidden without excess and appear with it; for 6000,
        // only 游币, 网银 and 网关支付 remain.
        assertEquals(Arrays.asList("游币", "支付宝", "网银", "网关支付"), names(PayChannelList.filterChannels("7")));
        center.setSupportExcess(true);
        assertEquals(Arrays.asList("游币", "支付宝", "网银", "手机充值卡", "骏网一卡通", "游戏点卡", "网关支付"),
                names(PayChannelList.filterChannels("7")));
        assertEquals(Arrays.asList("游币", "网银", "网关支付"), names(PayChannelList.filterChannels("6000")));
    }

    @Test
    public void initFromServerLoadsAndCachesConfig() throws Exception {
        // init without a config fetches it from the server asynchronously, so the test waits for
        // type 0 before checking.
        center.init();
        waitFor(() -> PayTypeRegistry.getPayType(0) != null);
        assertEquals("网银充值", PayTypeRegistry.getPayType(76).config.pageTitle);
        // The fetched config is cached under rec_sdk and pay_config with key pay_config_content;
        // comparing the toString of both sides ignores the file's whitespace.
        String cached = new PropertyUtils(app, "rec_sdk", "pay_config").getProperty("pay_config_content", null);
        assertEquals(config().toString(), new JSONObject(cached).toString());
    }

    @Test
    public void initFailureReports3008() throws Exception {
        // With the server stopped, the load callback gets 3008.
        server.stop();
        load();
        assertEquals(3008, answer[0]);

        // first load, and the reply's pay_config does not parse
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        bad.createContext("/", ex -> {
            byte[] body = "{\"version\": \"2\", \"pay_config\": \"{oops\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        try {
            // Clearing the held config makes this a first load, so no earlier config can cover the
            // bad reply.
            PayConfigManager.getInstance().setConfig(null);
            load();
            assertEquals(3008, answer[0]);
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            bad.stop(0);
        }
    }

    private void load() throws InterruptedException {
        answer[0] = null;
        PayConfigManager.getInstance().load(true, new PayConfigManager.PayConfigCallback() {
            @Override
            public void onSuccess(JSONObject config) {
                answer[0] = "success";
            }

            @Override
            public void onFailure(int errorCode) {
                answer[0] = errorCode;
            }
        });
        waitFor(() -> answer[0] != null);
    }

    @Test
    public void inquiryYoubiGivesBalanceOrError() throws Exception {
        // A credit of 12.5 comes back formatted as 12.50, with code 0 and no message, over a
        // secure request.
        server.credit("u100", "12.5");
        inquire("u100", "tk");
        assertEquals(Arrays.asList(true, 0, null, "12.50"), Arrays.asList(answer));
        assertTrue(server.lastSecure());

        // An empty token and a flagged user both give 3009 with different messages; inquiryYoubi
        // opens no captcha dialog itself.
        inquire("u100", "");
        assertEquals(Arrays.asList(false, 3009, "用户未登录或登录已失效", null), Arrays.asList(answer));

        server.flag("u100");
        inquire("u100", "tk");
        assertEquals(Arrays.asList(false, 3009, "操作异常，请输入验证码", null), Arrays.asList(answer));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void payPreInquiryRetriesAfterCaptcha() throws Exception {
        server.credit("u100", "30");
        server.flag("u100");
        // Unlike inquiryYoubi, pay with a flagged user opens a CaptchaDialog; the test also waits
        // until the server has issued a captcha.
        center.init(config());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        center.pay(game, user("10"), null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CaptchaDialog && server.lastCaptcha() != null);
        assertTrue(server.lastSecure());
        CaptchaDialog dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(FtnnRes.RId("captcha_input"));
        View error = dialog.findViewById(FtnnRes.RId("captcha_error"));

        // A wrong answer shows the error view and keeps the dialog open; the server's captcha lets
        // the balance inquiry retry, which stores 30.00 and closes the dialog.
        input.setText("x");
        dialog.findViewById(FtnnRes.RId("captcha_confirm")).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(server.lastSecure());

        input.setText(server.lastCaptcha());
        dialog.findViewById(FtnnRes.RId("captcha_confirm")).performClick();
        waitFor(() -> "30.00".equals(YoubiPayment.getYoubiBalance()));
        assertFalse(dialog.isShowing());
    }

    private void inquire(String uid, String token) throws InterruptedException {
        answer[0] = null;
        RechargeCenter.inquiryYoubi(app, uid, token, "u1", (success, code, msg, balance) -> {
            answer[0] = success;
            answer[1] = code;
            answer[2] = msg;
            answer[3] = balance;
        });
        waitFor(() -> answer[0] != null);
    }

    private static boolean logged(String text) {
        // Matches by substring across every captured log entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names(SparseArray<PayChannel> channels) {
        List<String> names = new ArrayList<String>();
        // valueAt walks a SparseArray in ascending key order, so the names follow the channel
        // keys.
        for (int i = 0; i < channels.size(); i++) {
            names.add(channels.valueAt(i).name);
        }
        return names;
    }
}
