/*
 * Fetches the available balance from the amount endpoint and returns it as a string.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取可用余额
 * 
 */
public class AmountRequest extends BaseRequest<String> {

    public AmountRequest(RequestParams params) {
        super("https://recharge.example/pay/sdk_pay_notify.php?ac=amount", params);
    }

    /**
     * Reads u_avallable_amount inside the nested amount object; "0.00" is returned when either is
     * missing.
     */
    public String parseAmount(JSONObject response) {
        String amount = "0.00";

        JSONObject json = response.optJSONObject("amount");
        if (json != null) {
            amount = json.optString("u_avallable_amount", "0.00");
        }

        return amount;
    }

    /**
     * Left empty, so failures reach callers only through PayRequest's callback.
     */
    @Override
    public void handleError(boolean isUnreachable, int errCode) {

    }

    @Override
    public String parseResponse(JSONObject response) {
        return parseAmount(response);
    }

}
