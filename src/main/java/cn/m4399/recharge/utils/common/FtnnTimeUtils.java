/*
 * Converts between java.sql.Timestamp values, "yyyy-MM-dd HH:mm:ss" strings and Unix seconds, and
 * checks whether the current moment lies inside a window given as two strings. between parses both
 * bounds through stringToTimestamp and compares them with the current time cut to whole seconds;
 * every formatter is created inside its method call, so no formatter state is shared.
 */
package cn.m4399.recharge.utils.common;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间操作工具类
 * 
 */
public class FtnnTimeUtils {

	public static final String TAG = "TimeUtils";

	/**
	 * 将 Timestamp 转为格式化后的时间字符串
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String timestampToString(Timestamp timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(timestamp);
	}

	/**
	 * 将时间格式化字符串转换为 Timestamp
	 * 
	 * @param dateString
	 *            例如: 2014-03-24 10:10:00
	 * @return
	 */
	public static Timestamp stringToTimestamp(String dateString) {
		Timestamp ts = null;
		try {
			ts = Timestamp.valueOf(dateString);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * 检查当前时间是否在给定的时间段之间
	 * 
	 * @param startDate
	 *            2014-01-02 03:04:05
	 * @param endDate
	 *            2014-02-02 03:04:05
	 * @return
	 */
	public static boolean between(String startDate, String endDate) {
		if (null == startDate || startDate.length() == 0) {
			return false;
		}
		if (null == endDate || endDate.length() == 0) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Formatting and then reparsing drops the milliseconds, so the comparison works in whole
		// seconds.
		Timestamp currTs = Timestamp.valueOf(sdf.format(new Date()));
		Timestamp startTs = stringToTimestamp(startDate);
		Timestamp endTs = stringToTimestamp(endDate);

		// Both checks are strict, so a current time equal to either bound gives false, and a start
		// later than the end can never match; with 18:30:24 to 19:30:33 and now 19:00:00 the
		// result is true, but swapped it is false.
		if (currTs.after(startTs) && currTs.before(endTs)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 格式化 timestamp 日期.
	 * @param timestamp 1395397561
	 * @return 2014-03-21
	 */
	public static String formatDate(long timestamp){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The argument is in seconds, hence the conversion to milliseconds, and the calendar day
		// comes from the default time zone.
		return sdf.format(new Date(timestamp*1000));
	}

	/**
	 * 测试
	 */
	public void test() {
		String startTime = "2014-03-03 18:30:24", endTime = "2014-03-03 19:30:33";
		FtnnLog.d(TAG, between(startTime, endTime));
		FtnnLog.d(TAG, between(endTime, startTime));
		FtnnLog.d(TAG, between(startTime, "2014-05-08 20:30:33"));
		FtnnLog.d(TAG, between("2014-05-08 20:30:33", "2014-05-08 21:30:33"));
	}

}
