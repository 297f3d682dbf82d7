/*
 * Waits for an SMS payment by polling its status about once a second until a result arrives or the
 * wait time runs out. loadData sets the wait from the pay type's waitSeconds and reads the order
 * number from the arguments. onStart and onStop start and cancel a timer that resumes from
 * remainingMillis. Each tick sends a query. A success reply, a failed or empty reply, or the end
 * of the timer reports a PayResult to the callback given through setCallback, and finished stops
 * later replies from reporting again. setCallback must be called before the timer starts, since
 * every outcome calls the callback directly.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.core.PayTypeRegistry;
import cn.m4399.recharge.model.PayTypeInfo;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callback.PayCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 短信等待时间页面
 */
public class SmsTimerFragment extends BaseFragment {

  private int channelId;
  private PayTypeInfo channel;

  private String porder;
  private PayCallback callback;

  private PayCountDownTimer countDownTimer;
  private long totalMillis;
  /**
   * Drops by 1000 on each handled tick and survives onStop, so the next onStart resumes from it
   * rather than from totalMillis.
   */
  private long remainingMillis;
  // 已给出结果（成功、失败或超时），之后返回的查询不再上报
  private boolean finished;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(RLayout("m4399_rec_page_duanxin_timer"), container, false);
    initViews();
    return rootView;
  }

  @Override
  protected void loadData() {
    channelId = getChannelId();
    channel = PayTypeRegistry.getPayType(channelId);
    porder = getArguments().getString("porder"); // 获取订单号，用于查询支付状态
    // For example, waitSeconds 60 gives 60000 ms, which is about 60 polls.
    totalMillis = channel.config.waitSeconds * 1000;
    remainingMillis = totalMillis;
  }

  protected void initViews() {
    showTitle();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each onStart builds a new timer for the time that is left, one tick per second; onStop
    // cancels it.
    countDownTimer = new PayCountDownTimer(remainingMillis, 1000);
    countDownTimer.start();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cancelling only stops ticks; requests already sent can still answer and report a result.
    countDownTimer.cancel();
  }

  /**
   * 刷新支付数据，查询短信支付是否成功
   */
  private class PayCountDownTimer extends CountDownTimer {

    public PayCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Once remainingMillis reaches 0, later ticks send no queries and the result comes from
      // onFinish.
      if (remainingMillis > 0) {
        // Every tick sends a new poll, so several requests can be in flight and their replies may
        // arrive in any order; only the first result is reported.
        queryPayStatus();
        remainingMillis -= 1000;
        showLeftTime();
      }
    }

    @Override
    public void onFinish() {
      // 倒计时结束
      finished = true;
      // The timeout result carries code 9002 and the pay type's timeoutTip as its tip.
      PayResult result =
          new PayResult(channelId, 9002, getResultMessage(9002), porder,
              channel.config.timeoutTip, 1);
      callback.onPayResult(result);
    }
  }

  public void setCallback(PayCallback callback) {
    this.callback = callback;
  }

  private void showTitle() {
    TextView title = (TextView) findView("sdk_title");
    if (title != null) {
      title.setText(channel.config.pageTitle);
    }
  }

  /**
   * 展示剩余时间
   */
  private void showLeftTime() {
    // Whole seconds left, for example 59000 ms shows "59".
    String left = String.valueOf(remainingMillis / 1000);
    TextView leftTime = (TextView) findView("left_time_text");
    if (leftTime != null) {
      // One color span is passed to sectionFormat to color the seconds inside the timer text.
      ForegroundColorSpan[] spans =
          new ForegroundColorSpan[] {new ForegroundColorSpan(0xFFFF7F17)};
      leftTime.setText(StringUtils.sectionFormat(left, RStringStr("m4399_rec_duanxin_timer"),
          spans));
    }
  }

  /**
   * 请求查询此时短信是否支付完成
   */
  private void queryPayStatus() {

    String url = "https://m.pay.example/pay/sdk_pay_notify.php?ac=display&porder=" + porder;
    AsyncHttpClient client = new AsyncHttpClient();
    client.get(url, new JsonHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        // An empty body is treated the same as a transport error.
        if (response == null) {
          notifyFailure();
        } else {
          handleSuccess(response);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable,
          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // A failed poll reports 7003 to the callback and ends the polling.
        notifyFailure();
      }
    });
  }

  private void handleSuccess(JSONObject result) {
    // optInt and optString return 0 and an empty string for missing keys, so a partial reply just
    // fails these checks and polling goes on; success needs all three fields to match.
    if (!finished && result.optInt("upstat") == 1) {
      if (result.optString("order_stat").equals("1")) {
        if (result.optString("stat").equals("success")) { // 成功
          // finished is set and the timer cancelled before reporting, so replies that arrive later
          // and the timer's end add no second result.
          finished = true;
          countDownTimer.cancel();
          PayResult payResult =
              new PayResult(channelId, 9000, getResultMessage(9000),
                  porder, null, 1);
          callback.onPayResult(payResult);
        }
      }
    }
  }

  private void notifyFailure() {
    // A failure after any reported result, or a repeated failure, is ignored.
    if (finished) {
      return;
    }
    finished = true;
    countDownTimer.cancel();
    PayResult payResult =
        new PayResult(channelId, 7003, getResultMessage(7003), porder, null, 1);
    callback.onPayResult(payResult);
  }
}
