/*
 * Bank-transfer channel that keeps GatewayPayment's result handling and only adds the order's
 * pay_bank value to the request.
 */
package cn.m4399.recharge.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.model.RechargeOrder;
import com.loopj.android.http.RequestParams;

/**
 * 负责处理网银支付渠道.
 */
public class BankPayment extends GatewayPayment {

    public BankPayment(FragmentActivity act, int id) {
        super(act, id);
    }

    @Override
    protected RequestParams buildRequestParams(String stdId, RechargeOrder order) {
        // The parent builds the shared parameters first, and pay_bank is added on top of them.
        RequestParams params = super.buildRequestParams(stdId, order);
        params.put("pay_bank", order.getPayBank());
        return params;
    }


    public static class Creator implements ChannelCallback.ChannelCreator {

        @Override
        public ChannelCallback createChannel(FragmentActivity act, int id) {
            return new BankPayment(act, id);
        }
    }
}
