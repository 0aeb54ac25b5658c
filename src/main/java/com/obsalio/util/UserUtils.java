/*
 * Checks that a string is eleven digits starting with 1; null is rejected.
 */
package com.obsalio.util;

import java.util.regex.Pattern;

/**
 * 用户输入校验
 */
public class UserUtils {

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null)
			return false;
		return Pattern.matches("^1\\d{10}$", mobiles);
	}
}
