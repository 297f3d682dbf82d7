/*
 * A static logcat wrapper that writes nothing until it is enabled, and tags its lines with the
 * app's package name once init has run.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.util.Log;

/**
 * SDK 日志，调试开关打开时输出到 logcat
 */
public class FtnnLog {
    private static boolean enabled = false;
    private static String prefix = "FtnnLog";

    public static void init(Context context) {
        prefix = context.getPackageName();
    }

    public static void setLogEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void d(String tag, Object msg) {
        if (enabled) {
            // The caller's tag goes into the message text, not into the logcat tag, and a null msg
            // prints as "null".
            Log.d(prefix, tag + ": " + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(prefix, tag + ": " + msg);
        }
    }
}
