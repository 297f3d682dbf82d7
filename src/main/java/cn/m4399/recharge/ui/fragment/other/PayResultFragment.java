/*
 * Shows the outcome of one payment attempt: loadData reads the pay type from the channel id and
 * the PayResult from the arguments under "pay_result". initViews then fills the title, a status
 * line with an inline icon, an optional tip, the order number and a retry button, so loadData has
 * to run first. A help link opens a web help dialog. The retry button appears only for a failed
 * result that allows another try, and it goes back to the main page.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.model.PayTypeInfo;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.RechargeOrder;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnHelpWebDialog;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 支付结果页
 */
public class PayResultFragment extends BaseFragment {

  /** 充值渠道id */
  protected int channelId;

  /** 充值渠道信息 */
  protected PayTypeInfo channel;

  /** 充值结果详情 */
  protected PayResult payResult;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(RLayout("m4399_rec_page_pay_result"), container, false);
    initViews();
    return rootView;
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    // 帮助界面
    TextView htmlHelpLabel = (TextView) findView("sdk_help_link");
    if (htmlHelpLabel != null) {
      htmlHelpLabel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showHelpDialog();
        }
      });
    }
  }

  @Override
  protected void loadData() {
    channelId = getChannelId();
    channel = PayTypeRegistry.getPayType(channelId);
    // 获取支付结果
    payResult = getArguments().getParcelable("pay_result");
    // 当前充值订单
    order = RechargeOrder.getInstance();
  }

  protected void initViews() {
    showTitle();
    showResultIcon();
    // 提示语
    showWarmTip();
    // 订单号
    showOrderNumber();
    // 去试试其他支付按钮
    showGotoButton();
  }

  protected void showTitle() {
    TextView title = (TextView) findView("sdk_title");
    if (title != null) {
      title.setText(channel.config.pageTitle);
    }
  }

  private void showResultIcon() {
    // 0 is only the start value; one of the two branches always replaces it with the success or
    // failure icon.
    int drawableRid = 0;
    if (payResult.isSuccess()) {
      drawableRid = RDrawable("m4399_rec_pay_success");
    } else {
      drawableRid = RDrawable("m4399_rec_pay_failed");
    }
    TextView result = (TextView) findView("pay_result");
    if (result != null) {
      Drawable drawable = getResources().getDrawable(drawableRid);
      // For example, a text size of 42 px gives bounds 0,0,42,42, so the icon is as tall as the
      // text.
      int iconSize = (int) result.getTextSize(); // 图标大小跟随主文本区字体调整
      drawable.setBounds(0, 0, iconSize, iconSize);
      // The span covers the seven characters of the placeholder and draws the icon in their place,
      // so only the icon and the message are seen.
      SpannableStringBuilder builder =
          new SpannableStringBuilder(IMAGE_SPAN_PLACEHOLDER + payResult.getMessage());
      // 填入图标代替 [image]
      builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0,
          IMAGE_SPAN_PLACEHOLDER.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      result.setText(builder);
    }
  }

  private void showWarmTip() {
    TextView tip = (TextView) findView("warm_tip");
    String msg = payResult.getWarmTip();
    // The tip is made visible only when non-empty; otherwise it keeps the visibility set in the
    // layout.
    if (tip != null && !StringUtils.isEmpty(msg)) {
      tip.setVisibility(View.VISIBLE);
      tip.setText(msg);
    }
  }

  private void showOrderNumber() {
    TextView orderNumber = (TextView) findView("pay_eorder");
    String eorder = payResult.getOrderNumber();
    // The layout text of pay_eorder serves as the format pattern that the order number fills; this
    // view is not null-checked, so the layout must contain it.
    String pattern = orderNumber.getText().toString();
    if (!StringUtils.isEmpty(eorder)) {
      orderNumber.setVisibility(View.VISIBLE);
      orderNumber.setText(String.format(pattern, eorder));
    } else {
      // 前缀
      TextView prefix = (TextView) findView("pay_order_prefix");
      if (prefix != null) prefix.setVisibility(View.GONE);
      orderNumber.setVisibility(View.GONE);
    }
  }

  /**
   * 显示去其他支付方式试试吧的按钮
   */
  private void showGotoButton() {
    Button gotoPay = (Button) findView("goto_pay");
    boolean toTry = payResult.canTryOther();
    if (gotoPay != null) {
      // A successful result hides the button even when canTryOther is true.
      if (toTry && !payResult.isSuccess()) {
        gotoPay.setVisibility(View.VISIBLE);
        gotoPay.setText(RString("m4399_rec_try_other_payment"));
        gotoPay.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            navigator.showMainPage();
          }
        });
      } else {
        gotoPay.setVisibility(View.GONE);
      }
    }
  }

  /**
   * 打开帮助
   */
  public void showHelpDialog() {
    // The dialog is shown through the activity's support fragment manager under the tag
    // "HelpWebDialog".
    FtnnHelpWebDialog.newInstance().show(getActivity().getSupportFragmentManager(), "HelpWebDialog");
  }

  /** 占位 */
  protected static final String IMAGE_SPAN_PLACEHOLDER = "[image]";

}
