/*
 * Card pages always allow the amount to change, whatever the excess setting and whether the goods
 * amount matches.
 */
package cn.m4399.recharge.ui.fragment.creator;

import cn.m4399.recharge.ui.fragment.abs.BaseFragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * 点卡支付页：金额为所用点卡的面额，总是可改
 */
public class CardFragmentCreator extends BaseFragmentCreator {

    @Override
    public TypeFragment create(boolean hasExcess, boolean isMatch) {
        return TypeFragment.newInstance(true);
    }
}
