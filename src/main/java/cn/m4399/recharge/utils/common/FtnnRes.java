/*
 * Looks up resource ids and strings by name in the app's own package, using a static application
 * context that init must set before any lookup.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

/**
 * 按名称查找 SDK 资源
 */
public class FtnnRes {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static int R(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so RStringStr then
        // throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int RString(String name) {
        return R(name, "string");
    }

    public static String RStringStr(String name) {
        return context.getString(RString(name));
    }

    public static int RLayout(String name) {
        return R(name, "layout");
    }

    public static int RId(String name) {
        return R(name, "id");
    }

    public static int RDrawable(String name) {
        return R(name, "drawable");
    }
}
