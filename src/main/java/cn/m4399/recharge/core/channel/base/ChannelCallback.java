/*
 * Holds the state that one payment attempt shares between validation, request building and result
 * display. sendPayRequest stores the order and pay type, then runs the amount and input checks
 * against the pay type's allowed money. Subclasses build their server request with
 * buildRequestParams and report back through notifyResult or showError. A static table turns
 * result codes into localized messages.
 */
package cn.m4399.recharge.core.channel.base;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayTypeInfo;
import cn.m4399.recharge.model.RechargeOrder;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.validate.AmountValidator;
import cn.m4399.recharge.validate.RangeValidator;

/**
 * 充值通道的基类：校验订单、组装请求参数、把结果交给界面
 */
public abstract class ChannelCallback {

    public interface ChannelCreator {
        ChannelCallback createChannel(FragmentActivity activity, int payType);
    }

    /** ADD：结果页压在支付页之上；SHOW：结果页替换支付页 */
    public enum ResultMode {
        ADD, SHOW
    }

    /** 结果码 -> 提示语的字符串名 */
    private static SparseArray<String> messages = new SparseArray<String>();

    static {
        // Codes without an entry get the same message as 7001, through the default in messageFor.
        messages.put(9000, "m4399_rec_result_success");
        messages.put(9001, "m4399_rec_card_delay_tips");
        messages.put(9002, "m4399_rec_result_sms_timeout");
        messages.put(7001, "result_failed_pay_online");
        messages.put(7002, "m4399_rec_result_exchange_failed");
        messages.put(7003, "m4399_rec_result_query_failed");
        messages.put(3002, "m4399_rec_result_error_network");
        messages.put(3008, "m4399_rec_result_config_failed");
        messages.put(3009, "m4399_rec_result_server_error");
        messages.put(6001, "m4399_rec_result_user_canclled");
    }

    /**
     * notifyResult casts this to RechargeActivity, so any other activity throws ClassCastException
     * there.
     */
    protected FragmentActivity activity;
    protected int payId;
    protected String orderId;
    /**
     * order and payType stay null until sendPayRequest runs; checkAmount and checkInput
     * dereference payType, so calling them first throws NullPointerException.
     */
    protected RechargeOrder order;
    protected PayTypeInfo payType;
    protected AmountValidator validator = new RangeValidator();

    public ChannelCallback(FragmentActivity activity, int payId) {
        this.activity = activity;
        this.payId = payId;
    }

    public static String messageFor(int code) {
        return FtnnRes.RStringStr(messages.get(code, "result_failed_pay_online"));
    }

    /**
     * stdId is sent as pay_type and the order's sum as money; game_union is read from
     * RechargeSettings.getSettings() each time a request is built.
     */
    protected RequestParams buildRequestParams(String stdId, RechargeOrder order) {
        RequestParams params = new RequestParams();
        params.put("uid", order.getUid());
        params.put("token", order.getToken());
        params.put("money", order.getSum());
        params.put("pay_type", stdId);
        params.put("subject", order.getSubject());
        params.put("role_info", order.getRoleInfo());
        params.put("game_union", RechargeSettings.getSettings().getGameUnion());
        return params;
    }

    /**
     * 校验订单金额与输入。返回 true 表示请求已在此处理完（校验失败并已提示），false 表示继续下单。
     */
    public boolean sendPayRequest(RechargeOrder order, PayTypeInfo payType) {
        this.order = order;
        this.payType = payType;
        String sum = order.getSum();
        // checkInput runs only if checkAmount passes; e.g. a failing amount returns true at once
        // and the input is never checked.
        return !(checkAmount(sum) && checkInput(sum));
    }

    public boolean checkAmount(String amount) {
        return validator.checkAmount(activity, payType.config.allowMoney, amount);
    }

    protected boolean checkInput(String input) {
        return validator.checkInput(activity, payType.config.allowMoney, input);
    }

    public void notifyResult(PayResult result, ResultMode mode) {
        ((RechargeActivity) activity).showPayResult(result, mode == ResultMode.ADD);
    }

    protected void showError(String msg) {
        // An empty or null message falls back to the network-error text of code 3002.
        MessageToast.show(activity, StringUtils.isEmpty(msg) ? messageFor(3002) : msg, 2000);
    }

    protected String RStringStr(String name) {
        return FtnnRes.RStringStr(name);
    }
}
