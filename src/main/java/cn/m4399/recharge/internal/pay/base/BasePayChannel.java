/*
 * Base for channels paid on a web page. After validation it requests a pay-page address built from
 * the shared order and opens it in a WebView inside a full-window dialog, watching the page's
 * navigation. When the page heads for RESULT_URL, the dialog closes and the order status is
 * queried with the order number taken from the pay-page address. The subclass's onPayResult then
 * gets the result address and the status, or null when the query failed.
 */
package cn.m4399.recharge.internal.pay.base;

import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.model.PayTypeInfo;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.request.PayNotifyRequest;
import cn.m4399.recharge.request.PayRequest;
import cn.m4399.recharge.request.UrlRequest;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 在网页中完成支付的通道（点卡、网银、网关）：下单得到支付页地址，在 WebView 中打开，
 * 支付页回到结果地址后向服务端查询订单状态。
 */
public abstract class BasePayChannel extends ChannelCallback {
    public static final String RESULT_URL = "http://recharge.example/pay/sdk_pay_result.php";
    private static final String STATUS_URL = "https://m.pay.example/pay/sdk_pay_notify.php?ac=display";

    public BasePayChannel(FragmentActivity activity, int payId) {
        super(activity, payId);
    }

    @Override
    public boolean sendPayRequest(RechargeOrder order, PayTypeInfo payType) {
        // super returns false only when the amount and input both passed; otherwise it has already
        // prompted and nothing is requested.
        if (!super.sendPayRequest(order, payType)) {
            new PayRequest<>(activity,
                    new UrlRequest(buildRequestParams(String.valueOf(payId), this.order)),
                    new PayRequest.Callback<String>() {
                        @Override
                        public void onResult(boolean success, int code, String msg, String url) {
                            if (success) {
                                showPayPage(url);
                            } else {
                                showError(msg);
                            }
                        }
                    }).sendWithMessage(RStringStr("m4399_rec_on_processing"));
        }
        // Always true, whether validation failed or the request was sent.
        return true;
    }

    private void showPayPage(String url) {
        // 支付页地址带着订单号
        orderId = Uri.parse(url).getQueryParameter("order");
        // A no-title, non-floating theme, so the dialog fills the window.
        final Dialog page = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        WebView web = new WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                // Any other address loads normally; only the result address is intercepted, and
                // returning true keeps the WebView from loading it.
                if (!address.startsWith(RESULT_URL)) {
                    return false;
                }
                page.dismiss();
                // The full result address, query included, is passed on to onPayResult.
                queryStatus(address);
                return true;
            }
        });
        // The client is set before loadUrl, so navigation away from the pay page is watched from
        // the first load on.
        page.setContentView(web);
        page.show();
        web.loadUrl(url);
    }

    private void queryStatus(final String result) {
        RequestParams params = new RequestParams();
        // Uses the number parsed in showPayPage; it is null if the pay-page address had no order
        // parameter.
        params.put("porder", orderId);
        new PayRequest<>(activity, new PayNotifyRequest(STATUS_URL, params),
                new PayRequest.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int code, String msg, JSONObject data) {
                        // Any failure reaches the subclass only as null data; its code and message
                        // are dropped.
                        onPayResult(result, success ? data : null);
                    }
                }).sendWithMessage(RStringStr("m4399_rec_on_querying"));
    }

    /**
     * @param result 支付页回到的结果地址
     * @param data   服务端的订单状态，查询失败时为 null
     */
    protected abstract void onPayResult(String result, JSONObject data);
}
