/*
 * Turns a duration in milliseconds into one of the two Toast lengths and shows the text.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示消息，duration 为毫秒，超过 2 秒时显示长提示
 */
public class MessageToast {

    public static void show(Context context, String text, int duration) {
        // Only values above 2000 give the long toast: 2000 itself is short and 2001 is long.
        Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }
}
