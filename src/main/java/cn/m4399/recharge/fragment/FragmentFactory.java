/*
 * Chooses the payment-type screen: createFragment looks up the creator registered for a pay type
 * and asks it for a fragment built from two flags read on each call, whether the settings support
 * excess and whether the pay type matches the current order's goods.
 */
package cn.m4399.recharge.fragment;

import android.content.Context;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.model.exception.FragmentCreateException;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.ui.fragment.abs.BaseFragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.creator.AlipayFragmentCreator;
import cn.m4399.recharge.ui.fragment.creator.BankFragmentCreator;
import cn.m4399.recharge.ui.fragment.creator.CardFragmentCreator;
import cn.m4399.recharge.ui.fragment.creator.GatewayFragmentCreator;
import cn.m4399.recharge.ui.fragment.creator.SmsFragmentCreator;
import cn.m4399.recharge.ui.fragment.creator.YoubiFragmentCreator;

public class FragmentFactory {

    /**
     * Public and non-final, so the table can be read or extended from outside; its keys are the
     * same as those used by ChannelFactory.
     */
    public static SparseArray<BaseFragmentCreator> fragmentCreators = new SparseArray<BaseFragmentCreator>();

    static {
        fragmentCreators.put(0, new YoubiFragmentCreator());
        fragmentCreators.put(71, new AlipayFragmentCreator());
        fragmentCreators.put(72, new BankFragmentCreator());
        fragmentCreators.put(73, new CardFragmentCreator());
        fragmentCreators.put(74, new CardFragmentCreator());
        fragmentCreators.put(75, new CardFragmentCreator());
        fragmentCreators.put(76, new AlipayFragmentCreator());
        fragmentCreators.put(77, new AlipayFragmentCreator());
        fragmentCreators.put(79, new SmsFragmentCreator());
        fragmentCreators.put(80, new SmsFragmentCreator());
        fragmentCreators.put(82, new SmsFragmentCreator());
        fragmentCreators.put(222, new BankFragmentCreator());
        fragmentCreators.put(710, new GatewayFragmentCreator());
    }

    public static TypeFragment createFragment(int type, Context context) {
        TypeFragment fragment = null;

        boolean hasExcess = RechargeSettings.getSettings().isSupportExcess();
        String goods = RechargeOrder.getInstance().getGoods();
        boolean isMatch = PayTypeRegistry.getPayType(type).matches(goods);

        // For an unregistered type this is null, and calling create on it throws
        // NullPointerException, which the catch below does not handle.
        BaseFragmentCreator creator = fragmentCreators.get(type);

        // A FragmentCreateException is printed and swallowed, so callers receive null and must
        // check for it.
        try {
            fragment = creator.create(hasExcess, isMatch);
        } catch (FragmentCreateException e) {
            e.printStackTrace();
        }

        return fragment;
    }
}
