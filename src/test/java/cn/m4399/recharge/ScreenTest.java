/*
 * Drives the recharge screen under Robolectric. Every test calls pay(), which makes the game's pay
 * call from a plain host activity, takes the Intent that call starts, and builds a
 * RechargeActivity from it. The controller field always holds the newest screen's lifecycle, and
 * told keeps whatever the game's callback last received. Tests then find views by resource name
 * and idle the main looper to move timers on. They assert which page shows, what it says, and what
 * the server was sent.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.core.SdkEnvironment;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.pay.YoubiPayment;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreenTest extends RechargeTestBase {
    /**
     * Written by the callback in pay() as success flag, status code, message; it keeps only the
     * latest call, and closingTellsTheGameTheLastResult compares it whole against a three-item
     * list.
     */
    private final Object[] told = new Object[3];
    private Activity game;
    /**
     * Replaced by every pay() call, so lifecycle steps such as the pause and resume in the SMS
     * test act on the most recently built screen.
     */
    private ActivityController<RechargeActivity> controller;

    @Before
    public void loadConfig() throws Exception {
        // Runs before every test; payPageAmountRules and the SMS test call center.init again after
        // changing the SIM operator, so the new operator is in place before the next screen opens.
        center.init(config());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void payPreQueriesAndOpensLastSuccessfulType() throws Exception {
        // The screen queries the balance when it opens; the 8 credited here is expected back as
        // "8.00".
        server.credit("u100", "8");
        RechargeActivity screen = pay(user("10"));
        assertTrue(page(screen) instanceof MainFragment);
        waitFor(() -> "8.00".equals(YoubiPayment.getYoubiBalance()));

        // A failed result (7001) on type 76 leaves the next screen opening on the main page.
        screen.showPayResult(new PayResult(76, 7001, "x", null, null, 1), false);
        assertTrue(page(pay(user("10"))) instanceof MainFragment);
        // After a 9000 result on type 77, the next pay call skips the main page and opens that
        // type's page, titled 支付宝充值.
        screen.showPayResult(new PayResult(77, 9000, "ok", "P1", null, 1), false);
        screen = pay(user("10"));
        assertTrue(page(screen) instanceof TypeFragment);
        assertEquals("支付宝充值", text(screen, "sdk_title"));
    }

    @Test
    public void mainPageSubjectFollowsFormatter() throws Exception {
        HashMap<String, String> user = user("10");
        // With no subject supplied, the page builds one itself; for 10 it reads 购买：100钻石, while a
        // supplied subject gives 购买：60钻石.
        user.remove("subject");
        RechargeActivity screen = pay(user);
        assertEquals(Arrays.asList("10", "元", "Lv.1", "购买：100钻石"),
                Arrays.asList(text(screen, "sum"), text(screen, "unit"), text(screen, "role_info"), text(screen, "subject")));
        assertEquals("购买：60钻石", text(pay(user("10")), "subject"));
        settings(true);
        user = user("10");
        user.put("owned_amount", "6");
        // With settings(true) and owned_amount 6, a second part, +40钻石, is appended to the
        // subject.
        assertEquals("购买：60钻石+40钻石", text(pay(user), "subject"));
    }

    @Test
    public void mainPageGridShowsAllowedChannelsAndOpensTapped() throws Exception {
        RechargeActivity screen = pay(user("10"));
        GridView grid = (GridView) view(screen, "payment_gridview");
        // Seven channels are listed; the last one (position 6) starts invisible on this first
        // showing and is visible when the main page is shown again later.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("网关支付", itemText(grid, 6));
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(6, null, grid).getVisibility());

        // Position 3 opens the card page: the serial field is shown and the bank picker hidden.
        grid.performItemClick(null, 3, 3);
        waitFor(() -> page(screen) instanceof TypeFragment);
        assertEquals("移动充值卡充值", text(screen, "sdk_title"));
        assertEquals(View.VISIBLE, view(screen, "card_serial").getVisibility());
        assertEquals(View.GONE, view(screen, "pay_bank").getVisibility());
        ((TextView) view(screen, "card_serial")).setText("S7");
        ((TextView) view(screen, "card_password")).setText("P7");
        view(screen, "pay_button").performClick();
        waitFor(() -> server.lastOrder() != null);
        // The typed card serial reaches the server as the order parameter kastr.
        assertEquals("S7", server.params(server.lastOrder()).get("kastr"));

        screen.showMainPage();
        waitFor(() -> page(screen) instanceof MainFragment);
        GridView again = (GridView) view(screen, "payment_gridview");
        assertEquals(View.VISIBLE, again.getAdapter().getView(6, null, again).getVisibility());
        // Position 0 of the rebuilt grid is the 游币 channel.
        assertEquals("游币", itemText(again, 0));

        // the page is left before its icons have come
        SdkEnvironment.getImageLoader().clearMemoryCache();
        // Both caches are emptied so the icons have to be fetched again.
        SdkEnvironment.getImageLoader().clearDiskCache();
        pay(user("10")).showPayResult(new PayResult(76, 7001, "x", null, null, 1), false);
        // Nothing is asserted after this, so the test passes as long as leaving the page while its
        // icon loads are pending causes no failure.
        settle();
    }

    @Test
    public void payPageAmountRules() throws Exception {
        RechargeActivity screen = pay(user("10"));
        screen.openPayType(0);
        waitFor(() -> page(screen) instanceof TypeFragment);
        // The 游币 page (type 0) locks the amount; with nothing credited the balance reads 0.00.
        assertFalse(view(screen, "amount").isEnabled());
        assertEquals("游币余额：0.00", text(screen, "youbi_balance"));
        settings(true);
        screen.openPayType(76);
        waitFor(() -> view(screen, "pay_bank").getVisibility() == View.VISIBLE);
        // After settings(true), type 76 shows the bank picker and lets the amount be edited.
        assertTrue(view(screen, "amount").isEnabled());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        center.init(config());
        HashMap<String, String> user = user("10");
        user.put("goods", "7");
        RechargeOrder.getInstance().setUserInfo(user);
        screen.showMainPage();
        screen.openPayType(79);
        shadowOf(Looper.getMainLooper()).idle();
        // With this SIM operator and goods set to 7, asking for type 79 leaves the screen on the
        // main page.
        assertTrue(page(screen) instanceof MainFragment);
    }

    @Test
    public void smsWaitPageCountsDownThenTimesOutOrFails() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
        center.init(config());
        RechargeActivity screen = pay(user("10"));
        List<PayResult> got = new CopyOnWriteArrayList<PayResult>();
        screen.showSmsTimer(79, "P0", got::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second in, 59 seconds are left, so the wait lasts 60 seconds.
        assertEquals("短信已发送，正在等待扣费确认，剩余 59 秒", text(screen, "left_time_text"));
        // stopped and started again (the user left to send the SMS): one countdown goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        // 30 seconds pass before the restart and 70 after it, well past the 60-second limit, yet
        // exactly one result arrives; the timeout is reported as 9002 with a warm tip.
        assertEquals(1, got.size());
        assertEquals(9002, got.get(0).getStatusCode());
        assertEquals("短信已发送，请留意运营商的确认短信并按提示回复", got.get(0).getWarmTip());

        // a poll that fails while the server is briefly down reports 7003 and ends the wait
        got.clear();
        server.down(true);
        screen.showSmsTimer(79, "P0", got::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !got.isEmpty());
        server.down(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        // Only the 7003 result is delivered, even though the server is up again for the rest of
        // the wait.
        assertEquals(1, got.size());
        assertEquals(7003, got.get(0).getStatusCode());
    }

    @Test
    public void resultPageShowsOutcomeAndNextSteps() throws Exception {
        RechargeActivity screen = pay(user("10"));
        screen.showPayResult(new PayResult(77, 9000, "充值成功", "P9", null, 1), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付宝充值", text(screen, "sdk_title"));
        CharSequence message = ((TextView) view(screen, "pay_result")).getText();
        // The result text starts with an ImageSpan over its 7-character placeholder, followed by
        // the message.
        assertEquals("[image]充值成功", message.toString());
        assertEquals(1, ((Spanned) message).getSpans(0, 7, ImageSpan.class).length);
        // On success the warm tip is hidden, the order number P9 is shown and the button to pay
        // again is hidden.
        assertEquals(View.GONE, view(screen, "warm_tip").getVisibility());
        assertEquals("P9", text(screen, "pay_eorder"));
        assertEquals(View.GONE, view(screen, "goto_pay").getVisibility());

        screen.showPayResult(new PayResult(76, 7001, "支付失败", "", "稍后再试", 0), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("稍后再试", text(screen, "warm_tip"));
        // An empty order number hides both its prefix and the number itself, while the warm tip is
        // shown.
        assertEquals(View.GONE, view(screen, "pay_order_prefix").getVisibility());
        assertEquals(View.GONE, view(screen, "pay_eorder").getVisibility());
        assertEquals(View.GONE, view(screen, "goto_pay").getVisibility());

        // This call passes true, and goto_pay then works: clicking it returns to the main page.
        screen.showPayResult(new PayResult(76, 7001, "支付失败", null, null, 1), true);
        shadowOf(Looper.getMainLooper()).idle();
        view(screen, "sdk_help_link").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FtnnHelpWebDialog help = (FtnnHelpWebDialog) screen.getSupportFragmentManager().findFragmentByTag("HelpWebDialog");
        WebView web = (WebView) ((ViewGroup) help.getView()).getChildAt(0);
        // The help link opens HelpWebDialog, whose first child is a WebView that loads the help
        // page.
        assertEquals("http://m.recharge.example/pay/help.html", shadowOf(web).getLastLoadedUrl());
        help.dismiss();
        view(screen, "goto_pay").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(screen) instanceof MainFragment);
    }

    @Test
    public void closingTellsTheGameTheLastResult() throws Exception {
        pay(user("10")).finish();
        // Closing a screen that has shown no result reports a cancel to the game: false, 6001,
        // 已取消支付.
        assertEquals(Arrays.asList(false, 6001, "已取消支付"), Arrays.asList(told));
        RechargeActivity screen = pay(user("10"));
        screen.showPayResult(new PayResult(0, 9000, "充值成功", "P1", null, 1), false);
        shadowOf(Looper.getMainLooper()).idle();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back after a success finishes the screen and passes that success on to the game.
        assertEquals(Arrays.asList(true, 9000, "充值成功"), Arrays.asList(told));
    }

    /** The game's pay call, then the screen it starts. */
    private RechargeActivity pay(HashMap<String, String> user) {
        center.pay(game, user, (success, code, message) -> {
            told[0] = success;
            told[1] = code;
            told[2] = message;
        });
        // center.pay is expected to start the screen from game; the shadow hands back that Intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup() takes the new screen through create, start and resume, so its first page is
        // already in place when it is returned.
        controller = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        return controller.get();
    }

    private static String itemText(GridView grid, int position) {
        // A fresh item view is built each time (null convertView), so it shows the adapter's
        // current state.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(FtnnRes.RId("item_text"))).getText().toString();
    }
}
