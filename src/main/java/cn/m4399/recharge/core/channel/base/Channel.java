/*
 * Base for channels where the SDK itself carries out the payment. Once ChannelCallback has
 * validated the amount, it posts an order request built from the shared order. It then stores the
 * order number from the reply and hands the reply data to the subclass's startPayment. A failed
 * request only shows a toast. onTimeout passes the stored order number to the SMS timer page,
 * whose result then replaces the current page.
 */
package cn.m4399.recharge.core.channel.base;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayTypeInfo;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.model.callback.PayCallback;
import cn.m4399.recharge.request.PayNotifyRequest;
import cn.m4399.recharge.request.PayRequest;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import org.json.JSONObject;

/**
 * 由 SDK 自己完成支付的通道（支付宝、短信、话付宝）：先向服务端下单，再用订单数据开始支付
 */
public abstract class Channel extends ChannelCallback {

    public Channel(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    @Override
    public boolean sendPayRequest(RechargeOrder order, PayTypeInfo payType) {
        // super returns false only when both checks passed; on failure it has already prompted the
        // user, so no request goes out.
        if (!super.sendPayRequest(order, payType)) {
            new PayRequest<>(activity,
                    new PayNotifyRequest(buildRequestParams(String.valueOf(payId), this.order)),
                    new PayRequest.Callback<JSONObject>() {
                        @Override
                        public void onResult(boolean success, int code, String msg, JSONObject data) {
                            if (success) {
                                // Kept for onTimeout; until this reply arrives orderId is still
                                // null.
                                orderId = data.optString("order");
                                startPayment(data);
                            } else {
                                showError(msg);
                            }
                        }
                    }).sendWithMessage(RStringStr("m4399_rec_on_processing"));
        }
        // Always true, whether validation failed or the request was sent.
        return true;
    }

    /**
     * Called only after a successful order request, with the reply's JSON.
     */
    protected abstract void startPayment(JSONObject params);

    /**
     * 等待支付确认：打开短信等待页，由它查询订单并给出结果
     */
    protected void onTimeout() {
        ((RechargeActivity) activity).showSmsTimer(payId, orderId, new PayCallback() {
            @Override
            public void onPayResult(PayResult result) {
                // SHOW clears the back stack, so the result page replaces the timer page instead
                // of stacking on it.
                notifyResult(result, ResultMode.SHOW);
            }
        });
    }
}
