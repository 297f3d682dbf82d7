/*
 * Decides whether the amount is editable: no excess plus a matching amount gives a fixed amount,
 * and either excess or a mismatch makes it editable.
 */
package cn.m4399.recharge.ui.fragment.abs;

import cn.m4399.recharge.model.exception.FragmentCreateException;

/**
 * 创建支付页。默认：金额可在允许范围内任意填写，支持超额或商品金额不被该类型接受时金额可改。
 */
public abstract class BaseFragmentCreator {

    /**
     * @param hasExcess 是否支持超额充值
     * @param isMatch   该支付类型是否接受商品金额
     */
    public TypeFragment create(boolean hasExcess, boolean isMatch) throws FragmentCreateException {
        return TypeFragment.newInstance(hasExcess || !isMatch);
    }
}
