/*
 * Lets a page such as the SMS timer hand back a PayResult.
 */
package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.model.PayResult;

public interface PayCallback {
    void onPayResult(PayResult result);
}
