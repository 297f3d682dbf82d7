/*
 * Wraps a BaseRequest with a loading dialog and an optional captcha step. send posts the request's
 * URL and params, and handleResponse sorts the JSON by its stat field: success is parsed by the
 * request and reported through the callback, other outcomes go through dispatchFailure. With the
 * retry flag set, a request_unusual reply opens a captcha dialog whose image and check share one
 * cookie store; a passed check resends with the stored message and mode.
 */
package cn.m4399.recharge.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.CaptchaDialog;
import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 支持带输入验证码的网络请求类型。
 * 
 */
public class PayRequest<Type> {

    /**
     * Mode bits are tested with a mask, so they combine: with mode 0x30 both hasCaptchaFlag and
     * hasRetryFlag are true. The show-captcha bit only stops send from showing and hiding the
     * loading dialog.
     */
    public static int FLAG_SHOW_CAPTCHA = 0x10;
    public static int FLAG_RETRY_CAPTCHA = 0x20;

    /**
     * RESULT_SUCCESS is the statusCode passed on success; failures pass 3002 or 3009.
     */
    public static int RESULT_SUCCESS = 0;
    public static int RESULT_FAILURE = 1;

    /**
     * Kept so retryRequest can resend with the same loading text; mode stays 0, no flags, until
     * sendWithModeAndMessage sets it.
     */
    private String message;
    private int mode;

    private BaseRequest<Type> request;

    private PersistentCookieStore cookieStore;
    private CaptchaDialog captchaDialog;
    private MyProgressDialog loadingDialog;
    private Context mContext;

    private Callback<Type> callback;

    public static interface Callback<Type> {
        void onResult(boolean success, int statusCode, String msg, Type response);
    }

    public PayRequest(Context context, BaseRequest<Type> request, Callback<Type> callback) {
        this.mContext = context;
        this.request = request;
        this.callback = callback;

        // Only the captcha load and check use this store; the client in send is not given it.
        cookieStore = new PersistentCookieStore(mContext);
        loadingDialog = MyProgressDialog
                .create(mContext, FtnnRes.RStringStr("m4399_rec_on_loading"));
    }

    /**
     * 正常请求
     */
    public void sendWithMessage(String message) {
        // Leaves mode as it was, so a retry through this method keeps the flags of the first send.
        this.message = message;
        loadingDialog.setMessage(message);
        send();
    }

    /**
     * 带有重试或者键入验证码功能的请求
     */
    public void sendWithModeAndMessage(int mode, String message) {
        this.message = message;
        loadingDialog.setMessage(message);
        this.mode = mode;
        send();
    }

    /**
     * Calling send directly reuses the message and mode left by construction or earlier calls.
     */
    public void send() {
        // 网络请求，callback拿数据
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(request.getUrl(), request.getParams(), new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // onStart and onFinish bracket the request whatever its outcome, so the dialog
                // shown here is hidden in onFinish under the same flag test.
                if (!hasCaptchaFlag(mode)) {
                    loadingDialog.showDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                if (!hasCaptchaFlag(mode)) {
                    loadingDialog.hideDialog();
                }
            }

            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("PayRequest", "requestImp" + ", onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                // A success with no JSON object body is reported as failure 3002 with an empty
                // message.
                if (response != null) {
                    handleResponse(response);
                } else {
                    // 服务器异常
                    dispatchFailure(false, 3002, "");

                }
            }

            // Both failure overloads report 3002 with the throwable's message, which may be null.
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                FtnnLog.v("PayRequest", "requestImp" + ", onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                // 网络不可达
                dispatchFailure(false, 3002, throwable.getMessage());
            }

            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                FtnnLog.v("PayRequest", "requestImp" + ", onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");

                dispatchFailure(false, 3002, throwable.getMessage());
            }

        });
    }

    // 处理返回值。根据Response做分发，回调给业务层或提示验证码
    private void handleResponse(JSONObject response) {
        // A missing stat reads as an empty string and falls to the final else, so it is treated
        // like any unknown status.
        String status = response.optString("stat");
        if ("success".equals(status)) {
            // 请求成功
            callback.onResult(true, RESULT_SUCCESS, null, request.parseResponse(response));
        } else {
            String msg = response.optString("msg");

            FtnnLog.d("PayRequest", "onRequestSuccess, order error: " + msg);

            // 错误关键字为error
            if ("error".equals(status)) {
                // error, unknown statuses and request_unusual without the retry flag all become
                // failure 3009 with the server's msg.
                dispatchFailure(false, 3009, msg);
            }
            // 如果错误关键字为request_unusual
            // 验证码界面
            else if ("request_unusual".equals(status)) {
                // With the retry flag no callback is made yet; the caller hears only after the
                // captcha flow resends and that request finishes.
                if (!hasRetryFlag(mode)) {
                    // 不需要重试的，直接分发失败消息
                    dispatchFailure(false, 3009, msg);
                } else {
                    // 需要重试的，直接弹窗重试
                    showCaptchaDialog();
                }
            } else {
                // 操作失败
                dispatchFailure(false, 3009, msg);
            }
        }
    }

    // 分发失败
    private void dispatchFailure(boolean isUnreachable, int statusCode, String message) {
        // Every call site passes false for isUnreachable, and that value also fills the callback's
        // success argument, so failures report success as false.
        request.handleError(isUnreachable, statusCode);
        callback.onResult(isUnreachable, statusCode, message, null);
    }

    // 展示验证码对话框
    private void showCaptchaDialog() {
        // The dialog is created once and reused across captcha rounds; its listeners are set again
        // on each call.
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(mContext);
        }

        captchaDialog.setOnRefreshListener(new View.OnClickListener() {
            public void onClick(View v) {
                captchaDialog.resetCaptcha();
                loadCaptcha();
            }
        });

        captchaDialog.setOnConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkCaptcha(captchaDialog.getCaptchaInput());
            }
        });

        // The image is requested after show, so the dialog is already up when the load handler
        // fills it in.
        captchaDialog.show();

        loadCaptcha();
    }

    // 加载验证码
    private void loadCaptcha() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);

        // BinaryHttpResponseHandler sends replies of other content types to onFailure, which only
        // shows a toast.
        String[] allowedTypes = new String[] {
                "image/png", "image/jpeg"
        };
        client.post("https://recharge.example/pay/sdk_pay_notify.php?ac=captcha",
                new BinaryHttpResponseHandler(allowedTypes) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        Bitmap captcha = null;
                        // A body that does not decode yields a null bitmap, which is still passed
                        // to the dialog; a loaded image also hides any earlier error label.
                        if (binaryData != null) {
                            captcha = BitmapFactory.decodeByteArray(binaryData, 0,
                                    binaryData.length);
                        }

                        if (captchaDialog != null) {
                            captchaDialog.setCaptchaImage(captcha);
                            captchaDialog.setErrorVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                            Throwable error) {
                        // 加载验证码失败，可能是网络异常或者服务器异常。给用户提示
                        showToast(getString("m4399_rec_id_refresh_no_network"));
                    }

                });
    }

    // 检查验证码
    private void checkCaptcha(String captcha) {
        AsyncHttpClient client = new AsyncHttpClient();
        // This is the request's own params object, so the captcha value stays in it and is posted
        // again by the retried request.
        RequestParams params = request.getParams();
        params.put("captcha", captcha);
        // Sharing cookieStore with loadCaptcha sends the cookies set by the image response along
        // with this check.
        client.setCookieStore(cookieStore);

        client.post("https://recharge.example/pay/sdk_pay_notify.php?ac=checkcap", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        if (response != null) {
                            // stat success dismisses the dialog and resends; any other stat only
                            // shows the error label so the user can try again. Null-body and
                            // network failures show a toast and also leave the dialog open without
                            // a callback.
                            if (response.optString("stat").equals("success")) {
                                // 验证通过、重试
                                retryRequest();
                            } else {
                                onCaptchaWrong();
                            }

                        } else {
                            // 返回值异常，给用户提示
                            showToast(getString("m4399_rec_id_fail_no_network"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // 网络不可达，给用户提示
                        showToast(getString("m4399_rec_id_fail_no_network"));

                        FtnnLog.v("PayRequest", "checkIdCode" + ", onFailure: [ statusCode="
                                + statusCode + ", errorResponse=" + errorResponse + "]");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        showToast(getString("m4399_rec_id_fail_no_network"));

                        FtnnLog.v("PayRequest", "checkIdCode" + ", onFailure: [ statusCode="
                                + statusCode + ", responseString=" + responseString + "]");
                    }

                });

    }

    // 重试
    private void retryRequest() {
        // The dialog is dismissed before resending; sendWithMessage keeps mode, so another
        // request_unusual opens it again.
        captchaDialog.dismiss();
        sendWithMessage(message);
    }

    // 验证码错误
    private void onCaptchaWrong() {
        captchaDialog.setErrorVisibility(View.VISIBLE);
    }

    // Toast
    private void showToast(String message) {
        MessageToast.show(mContext, message, 2000);
    }

    // 获取模式标志位，支持比较
    private boolean hasCaptchaFlag(final int mode) {
        // Requires all bits of the flag: for mode 0x20, 0x20 & 0x10 is 0, so this is false.
        if ((mode & FLAG_SHOW_CAPTCHA) == FLAG_SHOW_CAPTCHA) {
            return true;
        }
        return false;
    }

    // 是否支持验证码重试
    private boolean hasRetryFlag(final int mode) {
        if ((mode & FLAG_RETRY_CAPTCHA) == FLAG_RETRY_CAPTCHA) {
            return true;
        }
        return false;
    }

    private String getString(String resName) {
        return FtnnRes.RStringStr(resName);
    }
}
