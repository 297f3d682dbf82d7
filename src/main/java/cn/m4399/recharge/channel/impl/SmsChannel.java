/*
 * Pays by sending an SMS and tracking whether it was sent. startPayment registers a sent-status
 * receiver, shows a progress dialog and sends the text; the receiver posts the result code to
 * mHandler, which unregisters the receiver and either fails at once or starts a 3000 ms timer
 * whose task posts a timeout back. The dialog, receiver and timer are shared by these steps.
 */
package cn.m4399.recharge.channel.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

import cn.m4399.recharge.core.channel.base.Channel;
import cn.m4399.recharge.core.channel.base.ChannelCallback;
import cn.m4399.recharge.core.channel.base.ChannelCallback.ChannelCreator;
import cn.m4399.recharge.validate.SerialValidator;
import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.ui.widget.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 短信充值通道
 */
public class SmsChannel extends Channel {

    public static class Creator implements ChannelCreator {
        @Override
        public ChannelCallback createChannel(FragmentActivity activity, int payType) {
            return new SmsChannel(activity, payType);
        }
    }

    private MyProgressDialog progressDialog;
    private Timer timer;

    // 监听短信发送状态
    private PendingIntent sentIntent;

    private BroadcastReceiver sentReceiver;

    // 超时任务
    private TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(HANDLER_TIMEOUT);
            timer.cancel();
        }
    };

    private static final int HANDLER_SMS = 1;
    private static final int HANDLER_TIMEOUT = 2;

    /**
     * Bound to the looper of the thread that constructs the channel, so receiver and timer results
     * are handled there; returning false also lets Handler.handleMessage run afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SMS:
                    // 接收到短信发送结果，取消短信监听（防止重复提示结果）
                    unregisterSentReceiver();

                    // A successful send does not end the flow: the dialog stays up and, since
                    // nothing in this class cancels the private timer early, the timeout path runs
                    // 3000 ms later.
                    if (msg.arg1 == Activity.RESULT_OK) {
                        // 发送成功
                        // 发送完成，设置超时时间，如果超时，则认为充值失败
                        timer = new Timer();
                        timer.schedule(timeoutTask, 3000L);
                    } else {
                        // 发送失败
                        progressDialog.hideDialog();
                        MessageToast.show(activity, RStringStr("m4399_rec_sms_send_error"), 2000);
                    }

                    break;
                case HANDLER_TIMEOUT:
                    progressDialog.hideDialog();
                    onTimeout();

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public SmsChannel(FragmentActivity activity, int payType) {
        super(activity, payType);

        validator = new SerialValidator();
    }

    // 开始支付
    @Override
    protected void startPayment(JSONObject params) {
        // The receiver is registered before sendTextMessage so that the sent broadcast built from
        // sentIntent cannot be missed.
        registerSentReceiver();

        SmsManager smsManager = SmsManager.getDefault();

        progressDialog = MyProgressDialog.create(activity, RStringStr("m4399_rec_on_recharging"));

        progressDialog.showDialog();

        // If sending throws, the receiver and dialog set up above are undone here, since no
        // broadcast will arrive to do it.
        try {
            smsManager.sendTextMessage(params.optString("phone_num"), null,
                    params.optString("order_msg"), sentIntent, null);
        } catch (Exception e) {
            unregisterSentReceiver();
            progressDialog.hideDialog();

            e.printStackTrace();

            Toast.makeText(activity, RStringStr("m4399_rec_result_send_sms_failed"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // 注册短信发送结果接收器
    private void registerSentReceiver() {
        // SENT_SMS_ACTION 是自定义广播，指示短信是否发送成功
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        this.sentIntent = PendingIntent.getBroadcast(activity, 0, sentIntent, 0);

        // 接收广播
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultCode carries the result SmsManager set for the sent broadcast;
                // Activity.RESULT_OK means sent, and anything else takes the failure branch.
                mHandler.obtainMessage(HANDLER_SMS, getResultCode(), 0).sendToTarget();
            }
        };

        IntentFilter sentFilter = new IntentFilter("SENT_SMS_ACTION");
        activity.registerReceiver(sentReceiver, sentFilter);
    }

    // 删除短信发送结果接收器
    private void unregisterSentReceiver() {
        // Does nothing if no receiver was ever registered.
        if (sentReceiver != null) {
            activity.unregisterReceiver(sentReceiver);
        }
    }

}
