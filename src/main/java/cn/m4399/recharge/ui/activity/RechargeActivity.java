/*
 * Hosts every recharge page in one container and keeps the last PayResult it displayed. onCreate
 * shows the main page and, when the intent names a pay type, stacks that type's page above it.
 * Channels call showPayResult or showSmsTimer to move on. finish reports the last result to the
 * listener held by RechargeCenter, or code 6001 when no result was shown.
 */
package cn.m4399.recharge.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.core.LaunchHistory;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.fragment.FragmentFactory;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.fragment.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值界面：主页、各支付页、结果页和短信等待页之间的导航。关闭时把最后的结果告诉游戏。
 */
public class RechargeActivity extends FragmentActivity {
    /**
     * Set only by showPayResult and read by finish, so a later result replaces an earlier one.
     */
    private PayResult lastResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(RechargeSettings.getSettings().getOrientation() == RechargeSettings.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(FtnnRes.RLayout("m4399_rec_activity"));
        // Skipped on recreation, where the fragment manager restores the pages itself; this keeps
        // the launch count and the page stack from being applied twice.
        if (savedInstanceState == null) {
            LaunchHistory.incrementTimes();
            // The main page goes in with a cleared back stack, so back from a stacked pay page
            // returns to it.
            showMainPage();
            // 67 为主页，其余为上次成功的支付类型
            int dId = getIntent().getIntExtra("dId", 67);
            // E.g. a dId of 12 shows the main page and then stacks the page for type 12; a missing
            // extra yields 67 and only the main page.
            if (dId != 67) {
                openPayType(dId);
            }
        }
    }

    public void showMainPage() {
        show(new MainFragment(), false);
    }

    public void openPayType(int type) {
        // If the registry lacks the type, or the factory returns no page, nothing changes on
        // screen.
        TypeFragment page = PayTypeRegistry.getPayType(type) == null ? null : FragmentFactory.createFragment(type, this);
        if (page != null) {
            // TypeFragment reads this id through getChannelId to find its pay type and channel.
            page.getArguments().putInt("channel_id", type);
            show(page, true);
        }
    }

    /**
     * @param add 为 true 时结果页压在当前页之上，返回可回到支付页
     */
    public void showPayResult(PayResult result, boolean add) {
        lastResult = result;
        if (result.isSuccess()) {
            LaunchHistory.setType(result.getPayId());
        }
        PayResultFragment page = new PayResultFragment();
        page.setArguments(arguments(result.getPayId()));
        page.getArguments().putParcelable("pay_result", result);
        show(page, add);
    }

    public void showSmsTimer(int payId, String porder, PayCallback callback) {
        SmsTimerFragment page = new SmsTimerFragment();
        page.setArguments(arguments(payId));
        page.getArguments().putString("porder", porder);
        page.setCallback(callback);
        // Clears the back stack, so back cannot return to the pay page while the timer runs.
        show(page, false);
    }

    @Override
    public void finish() {
        super.finish();
        // With no result shown, status 6001 and its message are reported, so isSuccess is false.
        PayResult result = lastResult != null ? lastResult
                : new PayResult(0, 6001, ChannelCallback.messageFor(6001), null, null, 0);
        // Nothing is reported when no listener is registered.
        if (RechargeCenter.sOnPayFinishedListener != null) {
            RechargeCenter.sOnPayFinishedListener.onPayFinished(result.isSuccess(), result.getStatusCode(),
                    result.getMessage());
        }
    }

    private static Bundle arguments(int channelId) {
        Bundle args = new Bundle();
        args.putInt("channel_id", channelId);
        return args;
    }

    /**
     * 换页。stack 为 false 时先清空返回栈，新页成为底页。
     */
    private void show(Fragment page, boolean stack) {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new page becomes the
        // only one.
        if (!stack) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // replace removes whatever page the container holds before adding the new one.
        FragmentTransaction transaction = fm.beginTransaction().replace(FtnnRes.RId("container"), page);
        if (stack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
