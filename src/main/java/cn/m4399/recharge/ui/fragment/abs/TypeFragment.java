/*
 * Builds one pay page from the channel id in its arguments. loadData looks up the pay type and
 * creates the channel. onCreateView fills the amount from the shared order and shows only the
 * inputs that the channel's class uses. The pay button copies the inputs into the order before
 * handing it to the channel. The editable argument from newInstance decides whether the amount can
 * change.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.channel.factory.ChannelFactory;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.model.PayTypeInfo;
import cn.m4399.recharge.pay.BankPayment;
import cn.m4399.recharge.pay.CardPayment;
import cn.m4399.recharge.pay.YoubiPayment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 一种支付类型的支付页：标题、金额、该通道从订单读取的输入项和支付按钮
 */
public class TypeFragment extends BaseFragment {
    private PayTypeInfo payType;
    private ChannelCallback channel;
    private EditText amount;

    /**
     * @param editable 金额是否可改
     */
    public static TypeFragment newInstance(boolean editable) {
        TypeFragment page = new TypeFragment();
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        page.setArguments(args);
        return page;
    }

    @Override
    protected void loadData() {
        payType = PayTypeRegistry.getPayType(getChannelId());
        channel = ChannelFactory.create(getActivity(), getChannelId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first: it sets order and calls loadData, which fills payType and channel used
        // below.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(RLayout("m4399_rec_page_pay"), container, false);
        ((TextView) findView("sdk_title")).setText(payType.config.pageTitle);
        amount = (EditText) findView("amount");
        amount.setText(order.getSum());
        // A page created without newInstance gets false here, since getBoolean returns false for a
        // missing key.
        amount.setEnabled(getArguments().getBoolean("editable"));
        // Each input is hidden with GONE unless the channel has the matching class; the Youbi
        // balance text is set even when hidden, and an unparsable balance shows as 0.
        showIf("card_serial", channel instanceof CardPayment);
        showIf("card_password", channel instanceof CardPayment);
        showIf("pay_bank", channel instanceof BankPayment);
        ((TextView) showIf("youbi_balance", channel instanceof YoubiPayment)).setText(String.format(
                RStringStr("m4399_rec_youbi_balance"), StringUtils.str2Double(YoubiPayment.getYoubiBalance(), 0)));
        return rootView;
    }

    @Override
    protected void initListeners() {
        findView("pay_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed amount keeps the order's sum; only an enabled field overwrites it.
                if (amount.isEnabled()) {
                    order.setSum(text("amount"));
                }
                // Card and bank fields are read even when hidden, so the order gets whatever
                // trimmed text those views hold.
                order.setCardSerial(text("card_serial"));
                order.setCardPassword(text("card_password"));
                order.setPayBank(text("pay_bank"));
                // The return value is ignored, since the channel shows any validation failure
                // itself.
                channel.sendPayRequest(order, payType);
                // 通道保存了本次订单，下次支付换一个新的
                channel = ChannelFactory.create(getActivity(), getChannelId());
            }
        });
    }

    private View showIf(String name, boolean shown) {
        View view = findView(name);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Trims surrounding whitespace, so a field of spaces becomes an empty string.
     */
    private String text(String name) {
        return ((TextView) findView(name)).getText().toString().trim();
    }
}
