/*
 * Prepaid-card channel whose request carries the order's card serial and password. checkAmount and
 * checkInput both ignore the string they receive and have SerialValidator check that pair instead.
 * onPayResult maps the server reply to a status code. The notifyResult override then swaps in
 * card-specific texts before the base class reports the result with ResultMode.SHOW.
 */
package cn.m4399.recharge.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.internal.pay.base.BasePayChannel;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.validate.SerialValidator;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.RechargeOrder;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 负责处理点卡支付渠道.
 */
public class CardPayment extends BasePayChannel {

    public CardPayment(FragmentActivity act, int id) {
        super(act, id);
        validator = new SerialValidator();
    }

    @Override
    protected RequestParams buildRequestParams(String stdId, RechargeOrder order) {
        RequestParams params = super.buildRequestParams(stdId, order);
        params.put("kastr", order.getCardSerial());
        params.put("kapwd", order.getCardPassword());
        return params;
    }

    @Override
    public boolean checkAmount(String amount) {
        return validator.checkAmount(activity, order.getCardSerial(), order.getCardPassword());
    }

    @Override
    protected boolean checkInput(String input) {
        return validator.checkInput(activity, order.getCardSerial(), order.getCardPassword());
    }

    @Override
    protected void onPayResult(String result, JSONObject data) {
        // needCheck is true when the raw result contains msg=. Success needs stat success,
        // order_stat 1 and no msg=. Data that matches no branch is reported as code 0 with an
        // empty message. orderMismatch is 0 only when ordernum equals orderId, and it is forced to
        // 1 for 9001.
        int statusCode = 0;
        int orderMismatch = 1;
        String msg = "";
        boolean needCheck = StringUtils.hasKeyword(result, "msg=");
        if (data == null) {
            statusCode = 7001;
        } else {
            orderMismatch = data.optString("ordernum").equals(orderId) ? 0 : 1;
            if (data.optString("stat").equals("success") && data.optString("order_stat").equals("1") && !needCheck) {
                // 点卡支付成功
                statusCode = 9000;
                msg = messageFor(statusCode);
            } else if (needCheck && StringUtils.hasKeyword(result, "card-99")) {
                // 支付失败，且后台延时处理
                statusCode = 9001;
                msg = messageFor(statusCode);
                orderMismatch = 1;
            } else if (needCheck) {
                statusCode = 7001;
                // 支付失败，判断是否有返回的错误信息
                if (!data.has("msg") || data.isNull("msg")) {
                    msg = messageFor(statusCode);
                } else {
                    msg = data.optString("msg");
                }
            }
        }

        notifyResult(new PayResult(payId, statusCode, msg, orderId, null, orderMismatch), ChannelCallback.ResultMode.SHOW);
    }

    /**
     * For 9001 and 7001 this replaces whatever message onPayResult set, including one copied from
     * the server's msg field.
     */
    @Override
    public void notifyResult(PayResult r, ResultMode mode) {
        // 延时处理或失败时显示点卡专用提示
        if (r.getStatusCode() == 9001) {
            r.setMessage(RStringStr("m4399_rec_card_delay_tips"));
        } else if (r.getStatusCode() == 7001) {
            r.setMessage(RStringStr("m4399_rec_card_error_tips"));
        }

        super.notifyResult(r, mode);
    }

    public static class Creator implements ChannelCallback.ChannelCreator {

        @Override
        public ChannelCallback createChannel(FragmentActivity act, int id) {
            return new CardPayment(act, id);
        }
    }
}
