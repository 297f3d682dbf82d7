/*
 * Robolectric tests that run each pay channel through ChannelFactory against the local pay server,
 * checking toasts, request parameters, result pages and dialogs. Web channels are followed through
 * the WebView in the latest dialog, whose WebViewClient is given a result address. SMS channels
 * are followed through the shadow SmsManager and its sent intent. Results are read from the result
 * page's arguments, so the helpers first return to the main page to clear any earlier result.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.recharge.channel.factory.ChannelFactory;
import cn.m4399.recharge.channel.impl.HuafubaoChannel;
import cn.m4399.recharge.channel.impl.SmsChannel;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.internal.pay.base.BasePayChannel;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.pay.YoubiPayment;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.recharge.ui.widget.HintDialog;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class ChannelTest extends RechargeTestBase {
    private RechargeOrder order;
    private RechargeActivity screen;

    @Before
    public void openScreen() throws Exception {
        // init with the config file registers the pay types that pay() later reads from
        // PayTypeRegistry.
        center.init(config());
        order = RechargeOrder.getInstance();
        order.setUserInfo(user("10"));
        screen = openScreen(67);
    }

    @Test
    public void youbiChecksRangeAndBalanceThenExchanges() throws Exception {
        // Sum 0 gets the invalid-amount toast, while 60000 and an empty sum get the range toast;
        // sendPayRequest still returns true each time.
        order.setSum("0");
        assertTrue(pay(0));
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        order.setSum("60000");
        assertTrue(pay(0));
        assertEquals("充值金额须在 1-50000 元之间", ShadowToast.getTextOfLatestToast());
        order.setSum("");
        assertTrue(pay(0));
        assertEquals("充值金额须在 1-50000 元之间", ShadowToast.getTextOfLatestToast());
        order.setSum("10");
        // A local balance of 5, below the sum of 10, stops the payment before any order reaches
        // the server.
        YoubiPayment.setYoubiBalance("5.00");
        pay(0);
        assertEquals("游币余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastOrder());

        // With 20 held locally the order is sent, but the server has no credit for u100 and
        // answers 7002; after crediting 20, the next exchange succeeds.
        YoubiPayment.setYoubiBalance("20.00");
        PayResult result = payAndWait(0);
        assertEquals(7002, result.getStatusCode());
        assertEquals("游币余额不足", result.getMessage());
        assertEquals(server.lastOrder(), result.getOrderNumber());
        server.credit("u100", "20");
        assertEquals("充值成功", payAndWait(0).getMessage());
    }

    @Test
    public void alipayReportsPayTaskAnswerButNotCancel() throws Exception {
        // With no PayTask answer set, the result is 4000 with the system-error text. The order
        // goes out over a secure request with body Game, the game name from the base settings.
        PayResult result = payAndWait(77);
        assertEquals(4000, result.getStatusCode());
        assertEquals("系统异常，支付失败", result.getMessage());
        assertEquals(server.lastOrder(), result.getOrderNumber());
        assertTrue(server.lastSecure());
        assertEquals("Game", server.params(server.lastOrder()).get("body"));
        PayTask.setAnswer("4000", "余额不足");
        assertEquals("余额不足", payAndWait(77).getMessage());
        PayTask.setAnswer("1234", "");
        assertEquals("支付失败", payAndWait(77).getMessage());
        PayTask.setAnswer("9000", "");
        assertTrue(payAndWait(77).isSuccess());

        // Answer 6001 must produce no result page: after a new order reaches the server, the
        // looper is pumped for about 300 ms before the check.
        PayTask.setAnswer("6001", "");
        screen.showMainPage();
        String before = server.lastOrder();
        pay(77);
        waitFor(() -> !before.equals(server.lastOrder()));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(result(screen));
    }

    @Test
    public void cardNeedsSerialAndReadsResultAddress() throws Exception {
        // Without a serial and password the card channel shows a toast; once they are set, they
        // are sent as kastr and kapwd.
        assertTrue(pay(73));
        assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
        order.setCardSerial("S1");
        order.setCardPassword("P1");
        WebView web = openPayPage(73);
        assertTrue(server.lastSecure());
        assertEquals("S1", server.params(server.lastOrder()).get("kastr"));
        assertEquals("P1", server.params(server.lastOrder()).get("kapwd"));
        server.settle(server.lastOrder(), true, null);
        assertTrue(backFromPayPage(web, "").isSuccess());

        // These later orders are never settled, so the msg value decides: card-99 gives 9001 with
        // the processing text, and bad gives 7001 with the card-failure text.
        PayResult delayed = backFromPayPage(openPayPage(73), "&msg=card-99");
        assertEquals(9001, delayed.getStatusCode());
        assertEquals("点卡已提交，正在处理中，请稍后查看到账情况", delayed.getMessage());
        PayResult failed = backFromPayPage(openPayPage(73), "&msg=bad");
        assertEquals(7001, failed.getStatusCode());
        assertEquals("点卡充值失败，请检查卡号、密码和面额", failed.getMessage());
    }

    @Test
    public void bankSendsItsBankAndTakesServerMessage() throws Exception {
        order.setPayBank("ICBC");
        WebView web = openPayPage(76);
        assertEquals("ICBC", server.params(server.lastOrder()).get("pay_bank"));
        // A failure reason stored on the server becomes the result message.
        server.settle(server.lastOrder(), false, "银行拒绝");
        PayResult result = backFromPayPage(web, "&msg=fail");
        assertEquals(7001, result.getStatusCode());
        assertEquals("银行拒绝", result.getMessage());
    }

    @Test
    public void gatewayResultRules() throws Exception {
        WebView web = openPayPage(710);
        server.settle(server.lastOrder(), true, null);
        assertTrue(backFromPayPage(web, "").isSuccess());
        // An unsettled order with msg=x, and an order failed with an empty reason, both give the
        // generic 支付失败.
        assertEquals("支付失败", backFromPayPage(openPayPage(710), "&msg=x").getMessage());
        web = openPayPage(710);
        server.settle(server.lastOrder(), false, "");
        assertEquals("支付失败", backFromPayPage(web, "&msg=x").getMessage());
        web = openPayPage(710);
        // With the server stopped before the return, the result still arrives as 7001 with 支付失败.
        server.stop();
        PayResult unread = backFromPayPage(web, "");
        assertEquals(7001, unread.getStatusCode());
        assertEquals("支付失败", unread.getMessage());
    }

    @Test
    public void smsIsSentThenWaitPageReportsPayment() throws Exception {
        // Operator 46003 maps to type 79 in SystemUtils; the message goes to 1065879 and carries
        // PAY followed by the order number.
        ShadowSmsManager.TextSmsParams sms = sendSms("46003", 79);
        assertEquals("1065879", sms.getDestinationAddress());
        assertEquals("PAY " + server.lastOrder(), sms.getText());
        // RESULT_OK on the sent intent opens the wait page titled 短信充值.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        waitFor(() -> page(screen) instanceof SmsTimerFragment);
        assertEquals("短信充值", text(screen, "sdk_title"));

        server.settle(server.lastOrder(), true, null);
        // One second of idle time lets the wait page poll the server, which now reports the order
        // as paid with 9000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> result(screen) != null);
        assertEquals(9000, result(screen).getStatusCode());
        assertEquals(server.lastOrder(), result(screen).getOrderNumber());

        // several polls in flight when the order is paid: the payment is reported once
        List<Integer> codes = new ArrayList<Integer>();
        screen.showSmsTimer(79, server.lastOrder(), paid -> codes.add(paid.getStatusCode()));
        // Three seconds of idle time start several polls before any reply is handled; settle lets
        // the rest arrive, so a second report would show up in codes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !codes.isEmpty());
        settle();
        assertEquals(Arrays.asList(9000), codes);
    }

    @Test
    public void smsSendFailureShowsToast() throws Exception {
        // Operator 46001 maps to type 80; a no-service result shows the signal toast and no wait
        // page opens.
        sendSms("46001", 80).getSentIntent().send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        waitFor(() -> "短信发送失败，请检查手机信号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page(screen) instanceof SmsTimerFragment);
        // an order reply without a number: sending throws, and the progress dialog goes away
        new SmsChannel(screen, 80) {{ startPayment(new JSONObject()); }};
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void huafubaoErrorsFiveToSevenShowHint() throws Exception {
        // Operator 46000 maps to type 82, and paying here ends in a HintDialog with the
        // payment-not-finished message.
        simOperator("46000");
        pay(82);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof HintDialog);
        assertEquals("话费支付未完成",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        HuafubaoChannel channel = (HuafubaoChannel) ChannelFactory.create(screen, 82);
        // Code 5 returns true; resetting the shadow before codes 1 and 4 shows that those codes
        // open no dialog.
        assertTrue(channel.onError(5, "x"));
        ShadowAlertDialog.reset();
        assertFalse(channel.onError(1, "x"));
        assertFalse(channel.onError(4, "x"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void simOperator(String operator) throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
        // init runs again because the SMS types that get registered depend on the operator seen at
        // init.
        center.init(config());
    }

    private ShadowSmsManager.TextSmsParams sendSms(String operator, int type) throws Exception {
        simOperator(operator);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clearing first means the wait sees only the message this payment sends.
        sms.clearLastSentTextMessageParams();
        pay(type);
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        return sms.getLastSentTextMessageParams();
    }

    private boolean pay(int type) {
        // A new channel is made for each call and given its type's registry entry; the return
        // value is sendPayRequest's own.
        return ChannelFactory.create(screen, type).sendPayRequest(order, PayTypeRegistry.getPayType(type));
    }

    private PayResult payAndWait(int type) throws Exception {
        // Waiting until no result page shows keeps the next wait from picking up the previous
        // payment's result.
        screen.showMainPage();
        waitFor(() -> result(screen) == null);
        pay(type);
        waitFor(() -> result(screen) != null);
        return result(screen);
    }

    private WebView openPayPage(int type) throws Exception {
        screen.showMainPage();
        waitFor(() -> result(screen) == null);
        pay(type);
        // Requires the latest dialog to hold a WebView that has loaded the pay page for the newest
        // order.
        waitFor(() -> webView() != null && shadowOf(webView()).getLastLoadedUrl() != null);
        assertEquals("http://recharge.example/pay/sdk_pay_page.php?order=" + server.lastOrder(),
                shadowOf(webView()).getLastLoadedUrl());
        return webView();
    }

    private static WebView webView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, no content view, or a first child that is not a WebView each give null.
        ViewGroup content = dialog == null ? null : (ViewGroup) dialog.findViewById(android.R.id.content);
        return content != null && content.getChildAt(0) instanceof WebView ? (WebView) content.getChildAt(0) : null;
    }

    private PayResult backFromPayPage(WebView web, String query) throws Exception {
        String address = BasePayChannel.RESULT_URL + "?order=" + server.lastOrder() + query;
        // The WebViewClient must claim the result address by returning true before the result page
        // is awaited.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address));
        waitFor(() -> result(screen) != null);
        return result(screen);
    }
}
