/*
 * Ignores the amount and always shows the current order's subject.
 */
package cn.m4399.recharge.format;

import cn.m4399.recharge.model.RechargeOrder;

public class SubjectFormatter implements FormatterFactory.Formatter {

    @Override
    public String format(String originValue) {
        return RechargeOrder.getInstance().getSubject();
    }
}
