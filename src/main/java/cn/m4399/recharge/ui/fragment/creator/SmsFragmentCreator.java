/*
 * SMS pages keep the goods amount fixed. If the pay type does not accept that amount, creation
 * throws FragmentCreateException instead of returning a page.
 */
package cn.m4399.recharge.ui.fragment.creator;

import cn.m4399.recharge.model.exception.FragmentCreateException;
import cn.m4399.recharge.ui.fragment.abs.BaseFragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 短代支付页：只能按固定金额支付，金额不可改；商品金额不被接受时无法创建
 */
public class SmsFragmentCreator extends BaseFragmentCreator {

    @Override
    public TypeFragment create(boolean hasExcess, boolean isMatch) throws FragmentCreateException {
        if (!isMatch) {
            throw new FragmentCreateException("Amount not allowed for SMS payment");
        }
        return TypeFragment.newInstance(false);
    }
}
