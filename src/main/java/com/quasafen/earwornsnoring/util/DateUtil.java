/*
 * Static date helpers. Days are yyyy-MM-dd strings that pass through toDate, addDays and format.
 * Clock times are HH:mm or HH:mm:ss strings, which toSeconds turns into seconds of the day for the
 * interval arithmetic, wrapping across midnight. Durations are formatted from plain minute or
 * second counts.
 */
package com.quasafen.earwornsnoring.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 * 日期一律为 "yyyy-MM-dd"（与数据库 date 列一致，可直接 compareTo 比较）；
 * 时刻为 "HH:mm:ss" 或 "HH:mm"；时长以分钟（睡眠）或秒（实时监测）计。
 */
public class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/** 一天的分钟数，跨零点时加上 */
	private static final int DAY_MINUTES = 24 * 60;

	/** 睡眠柱状图每列代表的分钟数 */
	private static final int COLUMN_MINUTES = 4;

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getCurrentDates() {
		return format(new Date());
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getCurrentDateymd() {
		return format(new Date());
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getCurrentDateyyyymmdd() {
		return format(new Date());
	}

	/**
	 * 日期加减天数，返回 yyyy-MM-dd
	 */
	public static String getAddDate(String date, int days) {
		// Negative days go back, and months and years roll over, so the first of a month minus 1
		// gives the last day of the previous month.
		return format(addDays(date, days));
	}

	/**
	 * 日期加减天数后的日（两位，如 "06"）
	 */
	public static String getAddDateDay(String date, int days) {
		return new SimpleDateFormat("dd", Locale.US).format(addDays(date, days));
	}

	/**
	 * yyyy-MM-dd 转为 Date，格式不对返回 null
	 */
	public static Date toDate(String date) {
		try {
			// Locale.US keeps parsing independent of the device language; a string that does not
			// match is logged and gives null.
			return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 月份简称，按语言（如 "Mar"、"3月"）
	 */
	public static String getMonth(Date date, Locale locale) {
		return new SimpleDateFormat("MMM", locale).format(date);
	}

	/**
	 * 星期名称，按当前界面语言
	 */
	public static String getWeek(Date date, Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return new SimpleDateFormat("EEEE", locale).format(date);
	}

	/**
	 * 从时刻 start 到时刻 end 的分钟数（HH:mm:ss），end 早于 start 时视为次日
	 */
	public static long getsub(String start, String end) {
		// Example: 23:30:00 to 01:15:00 gives 4500 - 84600 = -80100 s, and adding 86400 makes 6300
		// s, which is 105 min; leftover seconds are dropped.
		long seconds = toSeconds(end) - toSeconds(start);
		if (seconds < 0) {
			seconds += DAY_MINUTES * 60;
		}
		return seconds / 60;
	}

	/**
	 * 从时刻 start 到时刻 end 之间的柱数（每柱 4 分钟）
	 */
	public static long getCount(String start, String end) {
		// Integer division drops a partial column, so 105 minutes give 26.
		return getsub(start, end) / COLUMN_MINUTES;
	}

	/**
	 * 时刻 time（HH:mm 或 HH:mm:ss）加上若干分钟，返回 HH:mm
	 */
	public static String getAddHMTime(long minutes, String time) {
		// The seconds in time are dropped. 23:50 plus 20 gives 1450 % 1440 = 10, which is 00:10.
		long total = (toSeconds(time) / 60 + minutes) % DAY_MINUTES;
		if (total < 0) {
			// Java's % keeps the sign, so 00:10 minus 20 gives -10, and adding a day makes 1430,
			// which is 23:50.
			total += DAY_MINUTES;
		}
		return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
	}

	/**
	 * 分钟数转为 "Xh Ymin"
	 */
	public static String getHMTime(long minutes) {
		return minutes / 60 + "h " + minutes % 60 + "min";
	}

	/**
	 * 监测计时：秒数转为 mm:ss，满一小时为 HH:mm:ss
	 */
	public static String getTime(long seconds) {
		// 3725 s gives 01:02:05; anything under an hour, such as 125 s, goes to getMSTime and
		// gives 02:05.
		long hour = seconds / 3600;
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour,
					seconds % 3600 / 60, seconds % 60);
		}
		return getMSTime(seconds);
	}

	/**
	 * 秒数转为 mm:ss（分钟不进位到小时）
	 */
	public static String getMSTime(long seconds) {
		// Minutes grow past 59, so 3900 s gives 65:00.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private static String format(Date date) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
	}

	private static Date addDays(String date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(toDate(date));
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** HH:mm 或 HH:mm:ss 转为当日秒数 */
	private static long toSeconds(String time) {
		// Needs at least hours and minutes; a part that is not a number throws
		// NumberFormatException.
		String[] parts = time.trim().split(":");
		long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60;
		if (parts.length > 2) {
			seconds += Long.parseLong(parts[2]);
		}
		return seconds;
	}
}
