/*
 * Reads telephony and display facts: the SMS pay type chosen from the SIM operator code, the line
 * number, and the screen metrics.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class SystemUtils {

    /**
     * SIM 卡运营商对应的短代支付类型：移动为话付宝 82，联通短信 80，电信短信 79，其余 -1
     */
    public static int getSMSType(Context context) {
        // String.valueOf turns a null operator into "null", which matches no pattern and gives -1.
        // matches needs the whole string, so 46000, 46002 and 46007 give 82; 46001 and 46006 give
        // 80; and 46003, 46005 and 46011 give 79.
        String operator = String.valueOf(telephony(context).getSimOperator());
        if (operator.matches("4600[027]")) {
            return 82;
        }
        if (operator.matches("4600[16]")) {
            return 80;
        }
        if (operator.matches("460(03|05|11)")) {
            return 79;
        }
        return -1;
    }

    public static String getTelNum(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (SecurityException e) {
            // 未授予读取手机状态权限
            return null;
        }
    }

    public static DisplayMetrics getResolution(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
