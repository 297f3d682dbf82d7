/*
 * Posts params to the same api endpoint as PayNotifyRequest and returns only the url field of the
 * response.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UrlRequest extends BaseRequest<String> {

    public UrlRequest(RequestParams params) {
        super("https://recharge.example/pay/sdk_pay_notify.php?ac=api", params);
    }

    public String parseUrl(JSONObject response) {
        String url = null;

        // A missing url field yields an empty string; null comes back only for a null response.
        if (response != null) {
            url = response.optString("url");
        }

        return url;
    }

    @Override
    public void handleError(boolean isUnreachable, int errCode) {
    }

    @Override
    public String parseResponse(JSONObject response) {
        return parseUrl(response);
    }

}
