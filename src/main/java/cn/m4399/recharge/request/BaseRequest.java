/*
 * Describes one server call for PayRequest: a URL and params to post, parseResponse for a success
 * body, and handleError, which PayRequest calls before reporting a failure.
 */
package cn.m4399.recharge.request;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 基础请求类型。
 * 
 */
public abstract class BaseRequest<Type> {

    protected String url;
    protected RequestParams params;

    public BaseRequest(String url, RequestParams params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }

    public abstract Type parseResponse(JSONObject response);

    public abstract void handleError(boolean isUnreachable, int errCode);

}
