package org.renvonor.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具: number parsing and relative dates for the lists.
 */
public class StringUtils {

	/**
	 * 转整数: a number or a numeric string; 0 for null or anything else.
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 以友好的方式显示时间, for dates such as "2026-12-14T08:30:00": 刚刚, N分钟前, N小时前, 昨天,
	 * 前天, N天前 (up to 10 days), else yyyy-MM-dd. A value that is not a date is returned unchanged.
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(sdate);
		} catch (ParseException e) {
			return sdate;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		Calendar now = Calendar.getInstance();
		long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / 60000L;
		// calendar days between the two dates
		long days = (now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 86400000L
				- (then.getTimeInMillis() + then.get(Calendar.ZONE_OFFSET) + then.get(Calendar.DST_OFFSET)) / 86400000L;
		if (days == 0) {
			if (minutes < 1)
				return "刚刚";
			if (minutes < 60)
				return minutes + "分钟前";
			return (minutes / 60) + "小时前";
		}
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days > 2 && days <= 10)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
	}
}
