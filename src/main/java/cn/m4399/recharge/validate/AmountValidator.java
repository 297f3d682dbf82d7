/*
 * Checks a pay form's amount and inputs; the implementations show their own toast before returning
 * false.
 */
package cn.m4399.recharge.validate;

import android.content.Context;

public interface AmountValidator {
    boolean checkAmount(Context context, String config, String pInputMoney);

    boolean checkInput(Context context, String cardNo, String cardPwd);
}
