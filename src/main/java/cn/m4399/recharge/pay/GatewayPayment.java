/*
 * Gateway channel whose only logic maps the server reply to a PayResult shown with
 * ResultMode.SHOW. BankPayment extends it.
 */
package cn.m4399.recharge.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.internal.pay.base.BasePayChannel;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 负责处理网关支付渠道.
 */
public class GatewayPayment extends BasePayChannel {

    public GatewayPayment(FragmentActivity activity, int id) {
        super(activity, id);
    }

    @Override
    protected void onPayResult(String result, JSONObject data) {
        // Null data gives 7001. stat success, order_stat 1 and no msg= give 9000. msg= present
        // gives 7001 with the server msg, or the default text if that msg is empty. Any other
        // reply is sent as code 0 with an empty message.
        int statusCode = 0;
        String msg = "";
        boolean needCheck = StringUtils.hasKeyword(result, "msg=");
        if (data == null) {
            statusCode = 7001;
            msg = messageFor(statusCode);
        } else {
            if (data.optString("stat").equals("success") && data.optString("order_stat").equals("1") && !needCheck) {
                // 支付成功
                statusCode = 9000;
                msg = messageFor(statusCode);
            } else if (needCheck) {
                // 支付失败，判断是否有返回的错误信息
                if (data.opt("msg") == JSONObject.NULL) {
                    statusCode = 7001;
                    msg = messageFor(statusCode);
                } else {
                    statusCode = 7001;
                    msg = data.optString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = messageFor(statusCode);
                    }
                }
            }
        }
        notifyResult(new PayResult(payId, statusCode, msg, orderId, null, 1), ResultMode.SHOW);
    }

    public static class Creator implements ChannelCallback.ChannelCreator {

        @Override
        public ChannelCallback createChannel(FragmentActivity act, int id) {
            return new GatewayPayment(act, id);
        }
    }
}
