/*
 * Date helpers that create a new SimpleDateFormat on each call and use the default-zone Calendar.
 * Parsing picks its pattern by text length, and day differences compare both dates cut back to
 * local midnight.
 */
package cn.obdebex.framework.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static DateFormat getFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	/**
	 * 解析 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss, 空串或格式不对返回 null
	 */
	public static Date getDate(String date) {
		if (CheckUtils.isEmpty(date)) {
			return null;
		}
		String s = date.trim();
		try {
			// More than 10 characters after trimming selects the date-time pattern; the exactly 10
			// characters of the yyyy-MM-dd form select the date-only one.
			return getFormat(s.length() > 10 ? DATETIME_FORMAT : DATE_FORMAT).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getDate(Date date, String pattern) {
		return date == null ? "" : getFormat(pattern).format(date);
	}

	/**
	 * 两个日期相差的天数(按日历日计算, end 在前为负数)
	 */
	public static int daysBetween(Date start, Date end) {
		long s = dayStart(start).getTimeInMillis();
		long e = dayStart(end).getTimeInMillis();
		// Rounding rather than truncating absorbs a daylight-saving day of 23 or 25 hours: a
		// 23-hour gap gives about 0.958, which rounds to 1.
		return (int) Math.round((e - s) / 86400000.0D);
	}

	/**
	 * 日期前后移动 days 天
	 */
	public static Date goDay(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	private static Calendar dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
