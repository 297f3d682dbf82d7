/*
 * Builds the recharge main page: it reads the current order, keeps the pay channels filtered by
 * the order sum, and shows the sum, the goods subject, the unit, the role info and a grid of
 * channels. The adapter and the click listener both read paymentItems by position through valueAt,
 * so a click maps to the same channel its cell shows. Tapping a cell opens the first pay type of
 * that channel whose autoPay flag is set. Channel icons load asynchronously and may get a
 * subscript layer drawn on top.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.format.FormatterFactory;
import cn.m4399.recharge.core.LaunchHistory;
import cn.m4399.recharge.core.PayChannelList;
import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.core.SdkEnvironment;
import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.model.RechargeOrder;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * 充值主页面。
 */
public class MainFragment extends BaseFragment {

  /**
   * 支付方式的宫格视图。
   */
  private GridView paymentGrid;

  /**
   * 当前充值订单
   */
  private RechargeOrder session;

  /**
   * 按充值金额筛选出的支付方式列表。
   */
  private SparseArray<PayChannel> paymentItems;

  /**
   * 生成商品描述中的金额文本
   */
  private FormatterFactory.Formatter subjectProvider;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // R.layout.m4399_rec_page_main
    rootView = inflater.inflate(RLayout("m4399_rec_page_main"), container, false);
    // initViews reads session, paymentItems and subjectProvider, so loadData must already have
    // filled them when this runs.
    initViews();
    // Each creation of the page raises the launch count that grid cells later consult through
    // isFirstLaunch.
    LaunchHistory.incrementLaunchCount();
    return rootView;
  }

  @Override
  protected void loadData() {
    session = RechargeOrder.getInstance();
    // The grid shows exactly this array, so the channels kept for the current sum decide the
    // cells, and an empty array gives an empty grid.
    paymentItems = PayChannelList.filterChannels(session.getSum());
    subjectProvider = FormatterFactory.create();
  }

  protected void initViews() {
    initPaymentGrid();
    showSum();
    showSubject();
    showUnit();
    showRoleInfo();
  }

  private void showSum() {
    TextView sum = (TextView) findView("sum");
    if (sum != null) {
      sum.setText(session.getSum());
    }
  }

  private void showSubject() {
    String amountText = subjectProvider.format(session.getSum());
    // The formatted amount fills the placeholder of the subject string resource, while showSum
    // puts the raw sum in its own view.
    String subjectText = String.format(RStringStr("m4399_rec_good_subject"), amountText);
    TextView subject = (TextView) findView("subject");
    if (subject != null) {
      subject.setText(subjectText);
    }
  }

  private void showUnit() {
    TextView unit = (TextView) findView("unit");
    if (unit != null) {
      unit.setText(RString("m4399_rec_unit_yuan"));
    }
  }

  private void showRoleInfo() {
    TextView roleInfo = (TextView) findView("role_info");
    if (roleInfo != null) {
      roleInfo.setText(session.getRoleInfo());
    }
  }

  private void initPaymentGrid() {
    // Unlike the text views, the grid is not null-checked, so the layout must contain
    // payment_gridview.
    paymentGrid = (GridView) findView("payment_gridview");
    paymentGrid.setAdapter(new PaymentAdapter());
    paymentGrid.setOnItemClickListener(new PaymentClickListener());
  }

  // 充值页，选择支付方式后，打开支付界面进行充值。
  private class PaymentClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // valueAt takes an index, not a key, which matches how the adapter fills cell positions.
      PayChannel payChannel = paymentItems.valueAt(position);
      // Only the first auto-pay type is opened; if the channel has none, the click does nothing.
      for (Integer payTypeId : payChannel.payTypeIds) {
        if (PayTypeRegistry.getPayType(payTypeId).autoPay) {
          navigator.openPayType(payTypeId);
          break;
        }
      }
    }
  }

  private class PaymentAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return paymentItems.size();
    }

    @Override
    public Object getItem(int position) {
      return paymentItems.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      final PayChannel channel = paymentItems.valueAt(position);

      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_payment"), null);
      }
      // Visibility is set on every call, both ways, so a recycled cell never keeps the state of
      // the channel it showed before; INVISIBLE keeps the cell's slot so the other cells do not
      // shift.
      view.setVisibility(
          channel.hideWhenFirstLaunch && LaunchHistory.isFirstLaunch() ? View.INVISIBLE : View.VISIBLE);
      final ImageView itemImage = (ImageView) view.findViewById(RId("item_image"));
      itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // The image loads asynchronously. A null bitmap leaves whatever the ImageView already
      // showed, and nothing is drawn once the page has left the activity.
      SdkEnvironment.getImageLoader().loadImage(channel.imageUrl, SdkEnvironment.getImageOptions(),
          new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              if (loadedImage != null && isAdded()) {
                Drawable drawable = buildItemIcon(channel.hasSubscript(), loadedImage);
                itemImage.setImageDrawable(drawable);
              }
            }
          });

      TextView tv = (TextView) view.findViewById(RId("item_text"));
      tv.setText(channel.name);
      return view;
    }
  }

  /**
   * 构建图+角标
   * 
   * @param isSubscript 是否带角标
   * @param bitmap 图片
   */
  private Drawable buildItemIcon(boolean isSubscript, Bitmap bitmap) {
    // Without a subscript the bitmap is returned alone.
    Drawable mainDrawable = new BitmapDrawable(getResources(), bitmap);
    if (!isSubscript) {
      return mainDrawable;
    }

    Drawable iconDrawable = getResources().getDrawable(RDrawable("m4399_rec_mt_subscript"));

    // LayerDrawable draws its layers in array order, so the subscript is painted over the bitmap.
    return new LayerDrawable(new Drawable[] {mainDrawable, iconDrawable});
  }

}
