/*
 * Runs a recharge through the Huafubao library. startPayment copies fields from the params JSON
 * into the library's request map, and the library reports errors back to onError on this same
 * object, which decides whether to show a hint dialog. The constructor installs a SerialValidator
 * as the inherited validator.
 */
package cn.m4399.recharge.channel.impl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.core.channel.base.Channel;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.core.channel.base.ChannelCallback.ChannelCreator;
import cn.m4399.recharge.validate.SerialValidator;
import cn.m4399.recharge.ui.widget.HintDialog;

import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 华夫宝充值通道
 */
public class HuafubaoChannel extends Channel implements HuafubaoListener {

    public static class Creator implements ChannelCreator {
        @Override
        public ChannelCallback createChannel(FragmentActivity activity, int payType) {
            return new HuafubaoChannel(activity, payType);
        }
    }

    public HuafubaoChannel(FragmentActivity activity, int payType) {
        super(activity, payType);

        validator = new SerialValidator();
    }

    // 开始支付
    @Override
    protected void startPayment(JSONObject params) {
        // Registering this object as the listener routes library errors to onError below.
        Huafubao hfb = new Huafubao(activity, this);

        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put("merId", params.optString("merid"));
        inputParams.put("goodsId", params.optString("goodsid"));
        inputParams.put("orderId", params.optString("order"));
        inputParams.put("merDate", params.optString("merdate"));
        // A missing money key gives 0, so the amount is sent as "0"; other missing keys become
        // empty strings.
        inputParams.put("amount", String.valueOf(params.optLong("money")));
        inputParams.put("merPriv", params.optString("merpriv"));
        inputParams.put("expand", params.optString("expand"));
        inputParams.put("goodsInf", params.optString("goodsinf"));
        // The flag read from needolcheck is false when that key is absent.
        hfb.setRequest(inputParams, params.optBoolean("needolcheck"));
    }

    @Override
    public boolean onError(int errCode, String errMsg) {
        boolean needHint;

        // Only codes 5, 6 and 7 show the dialog, with errMsg as its text; every other code shows
        // nothing. The return value is true exactly when the dialog was shown.
        switch (errCode) {
            case 1:
            case 2:
            case 4:
                needHint = false;
                break;
            case 5:
            case 6:
            case 7:
                needHint = true;
                break;
            default:
                needHint = false;
                break;
        }

        if (needHint) {
            // 充值失败写入充值提示框
            HintDialog hintDialog = new HintDialog(activity);
            hintDialog.setTitle(RStringStr("m4399_rec_pay_hint"));
            hintDialog.setMessage(errMsg);
            hintDialog.show();
        }

        return needHint;
    }

}
