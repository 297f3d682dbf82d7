/*
 * Checks prepaid-card input. checkAmount accepts every amount, while checkInput passes only when
 * both card number and password are non-empty; otherwise it shows the empty-serial message for
 * 2000 ms.
 */
package cn.m4399.recharge.validate;

import android.content.Context;

import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class SerialValidator implements AmountValidator {

    @Override
    public boolean checkAmount(Context context, String allowMoney, String inputMoney) {
        /** 点卡金额不校验 **/
        return true;
    }

    @Override
    public boolean checkInput(Context context, String pCardNo, String pCardPwd) {
        if (!StringUtils.isEmpty(pCardNo) && !StringUtils.isEmpty(pCardPwd)) {
            return true;
        } else {
            MessageToast.show(context, FtnnRes.RStringStr("m4399_rec_empty_serial_passwd"),
                    2000);
        }
        return false;
    }
}
