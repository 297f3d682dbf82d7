package cn.m4399.recharge.ui.fragment.creator;

import cn.m4399.recharge.ui.fragment.abs.BaseFragmentCreator;

/**
 * 金额按范围校验的支付页，规则同基类
 */
public class AlipayFragmentCreator extends BaseFragmentCreator {
}
