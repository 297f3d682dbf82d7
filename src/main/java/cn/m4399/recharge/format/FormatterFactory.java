package cn.m4399.recharge.format;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.utils.common.StringUtils;

public class FormatterFactory {
    public interface Formatter {
        /**
         * Format the input string to the expected string.
         * 
         * @param originValue The origin value.
         * @return The expected string.
         */
        String format(String originValue);
    }

    /**
     * Create a formatter by subject status.
     * 
     * @return The specific formatter instance.
     */
    public static Formatter create() {

        if (hasSubject()) {
            if (RechargeSettings.getSettings().isSupportExcess()) {
                return new ExcessSubjectFormatter();
            }

            return new SubjectFormatter();
        }

        return new CurrencyFormatter();
    }

    private static boolean hasSubject() {
        return !StringUtils.isEmpty(RechargeOrder.getInstance().getSubject());
    }
}
