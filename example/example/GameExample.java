/*
 * Runs the recharge flow end to end under Robolectric. It starts the local payment server, builds
 * a host activity, configures the SDK and initializes the recharge center, then waits for the pay
 * config to load. It asks the center to pay for a player and builds the recharge screen from the
 * intent the host started. It prints the screen's sum, subject, role and channels, then closes the
 * screen so the finish callback reports a result. The finally block stops the server even if a
 * step throws.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/**
 * The game's side: configure the SDK, load the pay config from the server, open the recharge screen
 * for a player and print what it shows and what the game is told when it closes. Run it with the
 * README's start command; the payment server is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // Started before init so that the config request made by init has a server to reach.
        PayServer server = PayServer.start();
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            new RechargeSettings.Builder().setGameUnion("demo_union").setGameName("Demo Game")
                    .setGameCurrency("钻石", 10).setSupportExcess(true).create();
            RechargeCenter center = new RechargeCenter(game);
            center.init();
            // Polls until init has registered pay type 0, draining the main looper and sleeping 10
            // ms per round; after 500 rounds, about five seconds plus looper time, the flow goes
            // on even if the config never arrived.
            for (int i = 0; i < 500 && PayTypeRegistry.getPayType(0) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // The keys match the RechargeOrder getters (uid, token, sum, subject, goods,
            // owned_amount, role_info); a key left out reads back as null there.
            HashMap<String, String> player = new HashMap<String, String>();
            player.put("uid", "10001");
            player.put("token", "demo-token");
            player.put("sum", "10");
            player.put("subject", "60钻石");
            player.put("goods", "6");
            player.put("owned_amount", "6");
            player.put("role_info", "Lv.12 剑客");
            center.pay(game, player, new RechargeCenter.OnPayFinishedListener() {
                @Override
                public void onPayFinished(boolean isSucceed, int statusCode, String message) {
                    System.out.println("Game told: success=" + isSucceed + ", code=" + statusCode + ", " + message);
                }
            });

            // Building the activity from the started intent runs RechargeActivity.onCreate with
            // that intent's extras, so a dId extra other than 67 would also stack that pay page
            // above the main page.
            RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            System.out.println("Sum: " + text(screen, "sum") + text(screen, "unit"));
            System.out.println("Subject: " + text(screen, "subject"));
            System.out.println("Role: " + text(screen, "role_info"));
            GridView grid = (GridView) screen.findViewById(FtnnRes.RId("payment_gridview"));
            // getView gets a null convert view, so the adapter builds each item afresh just for
            // printing.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                System.out.println("Channel: " + ((TextView) item.findViewById(FtnnRes.RId("item_text"))).getText()
                        + (item.getVisibility() == View.VISIBLE ? "" : " (hidden on first launch)"));
            }
            // With no payment made, lastResult is null, so finish reports status 6001 with success
            // false through RechargeCenter.sOnPayFinishedListener.
            screen.finish();
        } finally {
            server.stop();
        }
    }

    /**
     * Looks the view up by resource name through FtnnRes; the cast throws ClassCastException if
     * that id names something other than a TextView.
     */
    private static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(FtnnRes.RId(id))).getText().toString();
    }
}
