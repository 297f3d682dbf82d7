/*
 * Pays from the youbi balance, held as a static string shared by all instances. RechargeCenter
 * sets this balance, and it is checked against the amount before paying. The exchange request goes
 * to the pay-notify endpoint through PayRequest. A reply is mapped to 9000, 7002 or 7003 and shown
 * with ResultMode.SHOW; a request failure goes to showError.
 */
package cn.m4399.recharge.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.request.PayNotifyRequest;
import cn.m4399.recharge.request.PayRequest;
import cn.m4399.recharge.validate.RangeValidator;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.model.PayTypeInfo;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 代币充值
 */
public class YoubiPayment extends ChannelCallback {
    /* 查询到的代币余额，尚未查询时为 "UninquiryYoubi" */
    protected static String youbiBalance = "UninquiryYoubi";

    public YoubiPayment(FragmentActivity act, int id) {
        super(act, id);
        validator = new RangeValidator();
    }

    @Override
    protected boolean checkInput(String amount) {
        FtnnLog.d("YoubiImpl", amount);
        // The balance is checked only after the base validation passes, so an invalid amount never
        // triggers the balance toast.
        if (super.checkInput(amount)) {
            return checkBalance(amount);
        }

        return false;
    }

    private boolean checkBalance(String amount) {
        // 余额不足时提示
        double balance = StringUtils.str2Double(getYoubiBalance(), 0);
        if (StringUtils.str2Double(amount, 0) > balance) {
            MessageToast.show(activity, FtnnRes.RString("m4399_rec_youbi_not_sufficient"), 2000);

            return false;
        }
        return true;
    }

    @Override
    public boolean sendPayRequest(RechargeOrder order, PayTypeInfo payType) {
        // The exchange is sent only when the base sendPayRequest returns false, and it uses
        // this.order rather than the order argument. The method returns true either way.
        if (!super.sendPayRequest(order, payType)) {
            RequestParams params = buildRequestParams(String.valueOf(payId), this.order);

            new PayRequest<>(activity,
                    new PayNotifyRequest("https://payment.example/pay/sdk_pay_notify.php?ac=exchange", params),
                    new PayRequest.Callback<JSONObject>() {
                        @Override
                        public void onResult(boolean success, int code, String msg, JSONObject data) {
                            FtnnLog.d("YoubiImpl", success + ": " + code + ": " + data);

                            if (success) {
                                handleExchangeResult(data);
                            } else {
                                showError(msg);
                            }
                        }
                    }).sendWithMessage(RStringStr("m4399_rec_exchanging_youbi"));
        }

        return true;
    }

    private void handleExchangeResult(JSONObject ret) {
        int statusCode;
        String msg = null;

        // optString returns an empty string, not null, for a missing key. The default text is
        // therefore used for 7003 and 9000, while 7002 keeps the server's msg even when it is
        // empty. The order number comes from ordernum on success and from order on failure.
        if (ret == null) {
            statusCode = 7003;
            orderId = "";
        } else if (ret.optString("order_stat").equals("1") && ret.optString("stat").equals("success")) {
            statusCode = 9000;
            orderId = ret.optString("ordernum");
        } else {
            statusCode = 7002;
            orderId = ret.optString("order");
            msg = ret.optString("msg");
        }

        if (msg == null) {
            msg = messageFor(statusCode);
        }

        notifyResult(new PayResult(payId, statusCode, msg, orderId, null, 1), ChannelCallback.ResultMode.SHOW);
    }

    public static String getYoubiBalance() {
        return youbiBalance;
    }

    public static void setYoubiBalance(String balance) {
        YoubiPayment.youbiBalance = balance;
    }

    /**
     * Restores the marker meaning no query has succeeded yet. RechargeCenter.pay calls this before
     * each new query.
     */
    public static void resetYoubiBalance() {
        YoubiPayment.youbiBalance = "UninquiryYoubi";
    }

    public static class Creator implements ChannelCreator {

        @Override
        public ChannelCallback createChannel(FragmentActivity act, int id) {
            return new YoubiPayment(act, id);
        }
    }
}
