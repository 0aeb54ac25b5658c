/*
 * Formats the current moment with a new SimpleDateFormat on each call, using the default locale.
 */
package com.obsalio.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当前时间的各种格式(设备时区), 月和日补零到两位
 */
public class TimeUtils {

	private static String format(String pattern) {
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
		// shared across threads.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 当前时间, 如 2015-06-08 14:05:09
	 */
	public static String getDate() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 当前日期, 如 2015-06-08
	 */
	public static String getYMD() {
		return format("yyyy-MM-dd");
	}

	/** 年, 如 2015 */
	public static String getYear() {
		return format("yyyy");
	}

	/** 月, 如 06 */
	public static String getMonth() {
		return format("MM");
	}

	/** 日, 如 08 */
	public static String getDay() {
		return format("dd");
	}
}
