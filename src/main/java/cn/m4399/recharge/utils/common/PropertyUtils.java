/*
 * Wraps one private SharedPreferences file, named from the folder and the name, to read and write
 * string values.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的键值存储，每个 (目录, 名称) 一份
 */
public class PropertyUtils {
    private SharedPreferences prefs;

    public PropertyUtils(Context context, String folder, String name) {
        // For example, folder rec_sdk and name pay_config open the file rec_sdk_pay_config.
        prefs = context.getSharedPreferences(folder + "_" + name, Context.MODE_PRIVATE);
    }

    public String getProperty(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setProperty(String key, String value) {
        // commit writes synchronously, so the value is stored by the time setProperty returns.
        prefs.edit().putString(key, value).commit();
    }
}
