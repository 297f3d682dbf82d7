/*
 * Shared Robolectric setup for the recharge tests. Each test gets a freshly started pay server,
 * fixed game settings and a RechargeCenter built on the test application, and the server is
 * stopped afterwards. Helpers build the config and user data, open RechargeActivity, read its
 * current page and result, and pump the main looper while waiting for asynchronous work.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.alipay.sdk.app.PayTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.PayServer;

/** Starts the stand-in server, configures the SDK and creates RechargeCenter as a game does. */
@RunWith(RobolectricTestRunner.class)
public abstract class RechargeTestBase {
    protected PayServer server;
    protected Application app;
    protected RechargeCenter center;

    @Before
    public void setUpSdk() throws Exception {
        // PayTask's answer is static, so it is reset here to keep one test's answer out of the
        // next.
        server = PayServer.start();
        PayTask.setAnswer(null, null);
        app = RuntimeEnvironment.getApplication();
        settings(false);
        center = new RechargeCenter(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void settings(boolean excess) {
        // Game name Game is what the Alipay test expects as the order body.
        new RechargeSettings.Builder().setGameUnion("u1").setGameName("Game").setGameCurrency("钻石", 10)
                .setSupportExcess(excess).create();
    }

    protected static JSONObject config() throws Exception {
        // The path is resolved against the working directory the tests run from.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/payserver/pay_config.json")),
                StandardCharsets.UTF_8));
    }

    protected static HashMap<String, String> user(String sum) {
        HashMap<String, String> user = new HashMap<String, String>();
        // uid u100 is the account the tests credit and flag on the server.
        user.put("uid", "u100");
        user.put("token", "tk");
        user.put("sum", sum);
        user.put("goods", sum);
        user.put("subject", "60钻石");
        user.put("role_info", "Lv.1");
        return user;
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Pumps the main looper and sleeps 10 ms per round, for up to 600 rounds, so at least
        // about six seconds pass before the final assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the replies still in flight arrive. */
    protected static void settle() throws InterruptedException {
        // Unlike waitFor, this always runs all 100 rounds, about one second, with no condition to
        // stop early.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected RechargeActivity openScreen(int dId) {
        Intent intent = new Intent(app, RechargeActivity.class).putExtra("dId", dId);
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    protected static Fragment page(RechargeActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(FtnnRes.RId("container"));
    }

    /** The result page's result, or null while another page shows. */
    protected static PayResult result(RechargeActivity screen) {
        Fragment page = page(screen);
        // A page without arguments, or with arguments that lack pay_result, gives null.
        return page == null || page.getArguments() == null ? null : page.getArguments().getParcelable("pay_result");
    }

    protected static View view(RechargeActivity screen, String id) {
        return screen.findViewById(FtnnRes.RId(id));
    }

    protected static String text(RechargeActivity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }
}
