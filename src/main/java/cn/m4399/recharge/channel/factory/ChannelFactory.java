/*
 * Builds the recharge channel for a numeric pay type from a table of creators filled once in the
 * static initializer. create passes the type on to the creator, so one creator class can serve
 * several types, as the card creator does for five keys.
 */
package cn.m4399.recharge.channel.factory;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.pay.AlipayPayment;
import cn.m4399.recharge.pay.BankPayment;
import cn.m4399.recharge.pay.CardPayment;
import cn.m4399.recharge.pay.GatewayPayment;
import cn.m4399.recharge.pay.YoubiPayment;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.core.channel.base.ChannelCallback.ChannelCreator;
import cn.m4399.recharge.channel.impl.HuafubaoChannel;
import cn.m4399.recharge.channel.impl.SmsChannel;

public class ChannelFactory {

    // 支付类型 -> 充值通道创建器
    private static SparseArray<ChannelCreator> creators = new SparseArray<ChannelCreator>();

    static {
        creators.put(0, new YoubiPayment.Creator());
        creators.put(71, new AlipayPayment.Creator());
        creators.put(72, new CardPayment.Creator());
        creators.put(73, new CardPayment.Creator());
        creators.put(74, new CardPayment.Creator());
        creators.put(75, new CardPayment.Creator());
        creators.put(76, new BankPayment.Creator());
        creators.put(77, new AlipayPayment.Creator());
        creators.put(79, new SmsChannel.Creator());
        creators.put(80, new SmsChannel.Creator());
        creators.put(82, new HuafubaoChannel.Creator());
        creators.put(222, new CardPayment.Creator());
        creators.put(710, new GatewayPayment.Creator());
    }

	/**
	 * An unregistered type gets null from SparseArray.get, and the call then throws
	 * NullPointerException.
	 */
	public static ChannelCallback create(FragmentActivity activity, int type) {
		return creators.get(type).createChannel(activity, type);
	}

}
