/*
 * Alipay channel that adds the game name as the body parameter, turns the server reply into a
 * signed order string, and runs the blocking PayTask.pay call on a new thread. The raw result
 * returns through mHandler as message 1 and is parsed into a PayResult. It is reported with
 * ResultMode.ADD unless the status is 6001. RangeValidator checks amounts.
 */
package cn.m4399.recharge.pay;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.core.channel.base.Channel;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.validate.RangeValidator;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.RechargeOrder;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 负责处理支付宝支付渠道.
 */
public class AlipayPayment extends Channel {

    /**
     * Maps status codes to string resource names. parseResult uses it only when the result has no
     * memo text, and codes not listed fall back to result_failed_pay_online.
     */
    static SparseArray<String> resultMessages = new SparseArray<>();
    /**
     * 根据结果码获取结果提示
     */
    static {
        resultMessages.put(9000, "m4399_rec_result_success");
        resultMessages.put(8000, "m4399_rec_result_inquriying_result");
        resultMessages.put(4000, "m4399_rec_result_system_abnormal");
        resultMessages.put(4001, "m4399_rec_result_error_data");
        resultMessages.put(6001, "m4399_rec_result_user_canclled");
    }

    /**
     * Created at construction, so it is bound to the Looper of the thread that builds the channel.
     * This carries the result from the pay thread back to that thread before notifyResult runs.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                handlePayResult((String) msg.obj);
                break;
            }
            return false;
        }

        private void handlePayResult(String payInfo) {
            PayResult result = parseResult(payInfo);
            // 用户取消时不通知结果
            if (result.getStatusCode() != 6001) {
                notifyResult(result, ChannelCallback.ResultMode.ADD);
            }
        }
    });

    public AlipayPayment(FragmentActivity act, int id) {
        super(act, id);
        validator = new RangeValidator();
    }

    @Override
    protected RequestParams buildRequestParams(String stdId, RechargeOrder order) {
        RequestParams params = super.buildRequestParams(stdId, order);
        params.put("body", RechargeSettings.getSettings().getGameName());
        return params;
    }

    @Override
    protected void startPayment(JSONObject data) {
        // PayTask.pay blocks until the payment flow ends, so it runs on its own thread instead of
        // the caller's.
        String info = buildPayParams(data);
        Runnable payRunnable = new PayRunnable(info);
        new Thread(payRunnable).start();
    }

    /**
     * Example: params a=1 and sign x+y/z give a=1&sign="x%2By%2Fz"&sign_type="RSA". Only the sign
     * is URL-encoded; params is appended as given, and a missing key becomes an empty string
     * through optString.
     */
    private String buildPayParams(JSONObject data) {
        String params = data.optString("params");
        String sign = data.optString("sign");
        try {
            sign = URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
    }

    /**
     * Reads the text between resultStatus={ and }, and between };memo={ and }. Example:
     * resultStatus={4001};memo={} gives code 4001 and, with the memo empty, the
     * m4399_rec_result_error_data text. 7020 is passed as the default code when the status is not
     * an int.
     */
    private PayResult parseResult(String payInfo) {
        String status = StringUtils.extractSubstring(payInfo, "resultStatus=\\{", "\\}");
        int statusCode = StringUtils.str2Int(status, 7020);
        String msg = StringUtils.extractSubstring(payInfo, "\\};memo=\\{", "\\}");

        if (StringUtils.isEmpty(msg)) {
            msg = RStringStr(resultMessages.get(statusCode, "result_failed_pay_online"));
        }
        return new PayResult(payId, statusCode, msg, orderId, null, 1);
    }

    private class PayRunnable implements Runnable {
        private String payInfo;

        public PayRunnable(String payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(payInfo);

            Message msg = mHandler.obtainMessage(1);
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    public static class Creator implements ChannelCallback.ChannelCreator {

        @Override
        public ChannelCallback createChannel(FragmentActivity act, int id) {
            return new AlipayPayment(act, id);
        }
    }
}
