/*
 * Checks amounts against an allowed range written as "min-max". When the amount falls outside it,
 * the exceed message with that range is shown as a toast.
 */
package cn.m4399.recharge.validate;

import android.content.Context;

import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class RangeValidator implements AmountValidator {
    @Override
    public boolean checkAmount(Context context, String allowMoney, String inputMoney) {
        /** 请确保 0 开头的是非法的 **/
        if (inputMoney.startsWith("0")) {
            MessageToast.show(context, FtnnRes.RStringStr("m4399_rec_amount_illegal"),
                    1000);
            return false;
        }

        // allowMoney must contain a '-', because both halves are read. With "10-500", input "600"
        // fails and "10" passes.
        String allow[] = allowMoney.split("-");

        long min = StringUtils.str2Long(allow[0], 0L);
        long max = StringUtils.str2Long(allow[1], 0L);
        long input = StringUtils.str2Long(inputMoney, 0L);

        if (input < min || input > max) {
            MessageToast.show(context, String.format(FtnnRes.RStringStr("m4399_rec_amount_exceed"),
                    allowMoney), 1000);
            return false;
        }
        return true;
    }

    @Override
    public boolean checkInput(Context pContext, String allowMoney, String pInputMoney) {
        long inputMoney = StringUtils.str2Long(pInputMoney, 0L);
        String allow[] = allowMoney.split("-");
        long min = StringUtils.str2Long(allow[0], 0L);
        long max = StringUtils.str2Long(allow[1], 0L);
        String msg = String.format(FtnnRes.RStringStr("m4399_rec_amount_exceed"), allowMoney);
        // Unlike checkAmount, this also rejects zero, so non-numeric input (read as 0) fails even
        // when min is 0. Leading zeros are not checked here.
        if (inputMoney > 0 && inputMoney >= min && inputMoney <= max) {
            return true;
        }

        MessageToast.show(pContext, msg, 1000);
        return false;
    }

}
