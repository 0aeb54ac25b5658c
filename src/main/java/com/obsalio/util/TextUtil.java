/*
 * Blank check in which whitespace alone counts as empty: " \t" gives true.
 */
package com.obsalio.util;

/**
 * 文本判断
 */
public class TextUtil {

	/**
	 * null 或去掉首尾空白后为空时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
