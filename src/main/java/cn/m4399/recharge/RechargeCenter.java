/*
 * Sets up the SDK environment and logging, loads channel configuration, and starts a recharge
 * session. Configuration comes either from a JSON object given directly or, asynchronously,
 * through the PayConfigManager singleton. A session stores the caller's listener in a static field
 * and records the user info in the RechargeOrder singleton. It then clears YoubiPayment's cached
 * youbi balance and queries it again. Finally it opens RechargeActivity with a starting pay-type
 * id derived from LaunchHistory.
 */
package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;

import cn.m4399.recharge.core.LaunchHistory;
import cn.m4399.recharge.core.PayChannelList;
import cn.m4399.recharge.core.PayConfigManager;
import cn.m4399.recharge.core.PayTypeConstants;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.core.SdkEnvironment;
import cn.m4399.recharge.pay.YoubiPayment;
import cn.m4399.recharge.request.AmountRequest;
import cn.m4399.recharge.request.PayRequest;
import cn.m4399.recharge.model.RechargeOrder;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提供充值服务.
 * 管理各个充值渠道的配置，并执行充值任务，充值结束后，回调指定的充值监听器。
 */

public class RechargeCenter {
    /**
     * 渠道配置管理.
     */
    private PayTypeRegistry paymentConfig;
    /**
     * 支付渠道列表.
     */
    private PayChannelList channelConfig;

    // 渠道配置加载器
    private PayConfigManager configLoader;

    /**
     * Both singletons are process-wide, so each new RechargeCenter calls their init again with its
     * own context.
     */
    public RechargeCenter(Context ctx) {
        SdkEnvironment.getInstance().init(ctx);
        // 初始化日志系统
        FtnnLog.init(ctx);
    }

    /**
     * 外部初始化支付渠道配置
     *
     * @param config 充值中心配置
     */
    public void init(JSONObject config) {
        // A null config leaves paymentConfig and channelConfig unchanged, which means still null
        // if no earlier init ran. Otherwise the object is stored in PayConfigManager and parsed
        // into fresh holders that replace any from an earlier call.
        if (null == config)
            return;

        // 配置是直接给出的，交给加载器保存
        PayConfigManager.getInstance().setConfig(config);

        paymentConfig = new PayTypeRegistry();
        paymentConfig.load(config);

        channelConfig = new PayChannelList();
        channelConfig.parseChannels(config);
    }

    /**
     * 外部初始化支付渠道配置
     */
    public void init() {

        // The holders are created empty before the load starts, so they are non-null even if
        // loading fails or the callback has not run yet. The callback fills these same instances.
        paymentConfig = new PayTypeRegistry();
        channelConfig = new PayChannelList();

        configLoader = PayConfigManager.getInstance();
        // 获取配置，由内部监听回调
        configLoader.load(true, new PayConfigManager.PayConfigCallback() {
            @Override
            public void onSuccess(JSONObject config) {
                if (null == config)
                    return;

                paymentConfig.load(config);

                channelConfig.parseChannels(config);
            }

            @Override
            public void onFailure(int code) {
                // On failure nothing is retried and the holders stay empty.
                FtnnLog.d(RechargeCenter.class.getSimpleName(), "RechargeCenter, Failed to init recharging config...: " + code);
            }
        });
    }

    /**
     * 在给定的Activity上充值.
     *
     * @param ctx      Activity上下文
     * @param userInfo 用户信息
     */
    public void pay(final Context ctx, HashMap<String, String> userInfo, OnPayFinishedListener listener) {
        // The listener lives in a static field, so each pay call replaces the listener of any
        // earlier call and of every other instance.
        sOnPayFinishedListener = listener;

        // Set user information.
        RechargeOrder.getInstance().setUserInfo(userInfo);

        // 预查询
        YoubiPayment.resetYoubiBalance();
        String uid = RechargeOrder.getInstance().getUid();
        String token = RechargeOrder.getInstance().getToken();
        // The balance was reset just before, so until this query succeeds YoubiPayment sees the
        // UninquiryYoubi marker rather than a balance from an earlier session. A failed query
        // leaves the marker in place. Unlike inquiryYoubi, this call adds FLAG_RETRY_CAPTCHA.
        queryYoubiBalance(ctx, uid, token, RechargeSettings.getSettings().getGameUnion(),
                PayRequest.FLAG_SHOW_CAPTCHA | PayRequest.FLAG_RETRY_CAPTCHA, new YoubiInquiryCallback() {
                    @Override
                    public void onResult(boolean success, int code, String msg, String balance) {
                        FtnnLog.d(RechargeCenter.class.getSimpleName(),
                                "Pre-inquiry youbi: " + success + ", " + code + ", " + balance);
                        if (success) {
                            YoubiPayment.setYoubiBalance(balance);
                        }
                    }
                });

        // The activity is started straight after the query is issued, without this method waiting
        // for the callback. The first pay type is 67 when LaunchHistory.getTimes() is 0; otherwise
        // deducePayId derives it from the saved type.
        LaunchHistory.setActive(false);
        // 默认的和上次的
        int dId = LaunchHistory.getTimes() == 0 ? 67 : deducePayId(ctx);
        startRechargeActivity(ctx, dId);
    }

    /**
     * 是否支持充值超额。
     * 默认为false。
     *
     * @param supportExcess 是否支持充值超额
     */
    public void setSupportExcess(boolean supportExcess) {
        // Writes through to the params installed in RechargeSettings, so
        // RechargeSettings.Builder.create() must have run first.
        RechargeSettings.getSettings().setSupportExcess(supportExcess);
    }

    /**
     * 查询会员代币余额
     *
     * @param uid      会员数字ID
     * @param token    校验是否正确
     * @param callback 回调
     */
    public static void inquiryYoubi(Context ctx, String uid, String token, String union, YoubiInquiryCallback callback) {

        // Passes only FLAG_SHOW_CAPTCHA and leaves YoubiPayment's cached balance untouched. Only
        // the caller's callback sees the result.
        queryYoubiBalance(ctx, uid, token, union, PayRequest.FLAG_SHOW_CAPTCHA, callback);
    }

    /**
     * Sends uid, token and game_union as an AmountRequest through PayRequest, showing the
     * fetching-balance string resource while it runs. flags selects the PayRequest mode.
     */
    private static void queryYoubiBalance(Context ctx, String uid, String token, String union, int flags,
            YoubiInquiryCallback callback) {

        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("game_union", union);
        FtnnLog.v(RechargeCenter.class.getSimpleName(), "inquiryYoubiImpl params: " + params);

        new PayRequest<>(ctx,
                new AmountRequest(params),
                new PayRequest.Callback<String>() {
                    @Override
                    public void onResult(boolean success, int code, String msg, String data) {
                        // The amount request delivers the balance as a String, or null on failure.
                        callback.onResult(success, code, msg, data);
                    }
                })
                .sendWithModeAndMessage(flags, FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
    }

    /**
     * 开始充值. 根据Extra中的 <code>dId</code> 字段决定默认选择的充值方式.
     *
     * @param ctx   上下文
     * @param dId   首先显示哪种充值方式
     */
    private void startRechargeActivity(Context ctx, int dId) {
        Intent intent = new Intent(ctx, RechargeActivity.class);
        intent.putExtra("dId", dId);
        ctx.startActivity(intent);
    }

    /**
     * 决定要显示哪种充值方式. 上次保存的充值方式不可用时，使用默认方式。
     *
     * @param ctx 上下文
     * @return 充值方式
     */
    private int deducePayId(Context ctx) {
        int dId = LaunchHistory.getType();

        // Example: a saved type of 68, or any id in PayTypeConstants.blockedPayTypes, becomes 67.
        // Any other saved id is returned unchanged.
        if (dId == 68 || PayTypeConstants.blockedPayTypes.contains(dId)) {
            dId = 67;
        }

        FtnnLog.v("RechargeCenter", "deducePayId: " + dId);
        return dId;
    }

    /**
     * 充值结束后回调的监听器
     */
    public static OnPayFinishedListener sOnPayFinishedListener;

    /**
     * 监听用户是否充值成功
     */
    public interface OnPayFinishedListener {
        void onPayFinished(boolean isSucceed, int statusCode, String message);
    }

    /**
     * 查询代币余额回调
     */
    public interface YoubiInquiryCallback {
        /**
         * 查询代币余额回调.
         *
         * @param success 获取代币是否成功
         * @param code    成功或失败状态码
         * @param msg     返回的提示信息
         * @param balance 若查询成功，返回代币余额
         */
        void onResult(boolean success, int code, String msg, String balance);
    }
}
