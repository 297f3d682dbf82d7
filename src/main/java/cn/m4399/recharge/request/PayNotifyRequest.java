/*
 * Posts params to the api endpoint, or to a caller-given URL, and hands back the whole JSON
 * response unchanged.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PayNotifyRequest extends BaseRequest<JSONObject> {

    public PayNotifyRequest(RequestParams params) {
        super("https://recharge.example/pay/sdk_pay_notify.php?ac=api", params);
    }

    public PayNotifyRequest(String url, RequestParams params) {
        super(url, params);
    }

    public JSONObject parse(JSONObject response) {
        return response;
    }

    /**
     * Empty, so this request adds nothing when PayRequest dispatches a failure.
     */
    @Override
    public void handleError(boolean isUnreachable, int errCode) {

    }

    @Override
    public JSONObject parseResponse(JSONObject response) {
        return parse(response);
    }

}
