package cn.m4399.recharge.core;

import android.content.Context;

import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

public class LaunchHistory {
    private static boolean active = false;
    private static PropertyUtils prefs;

    public static void init(Context context) {
        prefs = new PropertyUtils(context, "rec_config", "history");
    }

    public static void setActive(boolean newActive) {
        active = newActive;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Judge whether this app launch for the first time. Returns true If this app
     * launch for the first time.
     *
     * @return true/false
     */
    public static boolean isFirstLaunch() {
        String temp = getProperty("launch", null);
        if (temp == null) {
            return true;
        }

        return StringUtils.str2Int(temp, 0) == 1;
    }

    public static void incrementLaunchCount() {
        String temp = getProperty("launch", "0");
        int launch = StringUtils.str2Int(temp, 0);
        setProperty("launch", String.valueOf(launch + 1));
    }

    /**
     * Increment the SDK's opened times. 
     */
    public static void incrementTimes() {
        setProperty("times", String.valueOf(getTimes() + 1));
    }

    /**
     * Get the SDK's opened times.
     *
     * @return The opened times.
     */
    public static int getTimes() {
        String temp = getProperty("times", null);
        if (temp == null) {
            return 0;
        }
        return StringUtils.str2Int(temp, 0);
    }

    /**
     Save the recommended pay type.
     @param pt pay type
     */
    public static void setType(int pt) {
        setProperty("type", String.valueOf(pt));
    }

    /**
     Get the recommended pay type.
     @return the saved pay type, 68 if none is saved
     */
    public static int getType() {
        String temp = getProperty("type", null);
        if (temp == null) {
            return 68;
        }
        return StringUtils.str2Int(temp, 68);
    }

    private static String getProperty(String key, String defaultValue) {
        return prefs.getProperty(key, defaultValue);
    }

    private static void setProperty(String key, String val) {
        prefs.setProperty(key, val);
    }
}
