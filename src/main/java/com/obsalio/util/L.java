/*
 * Logs under one tag only while isDebug is true. isDebug is public and mutable, so logging can be
 * switched on or off at runtime.
 */
package com.obsalio.util;

import android.util.Log;

/**
 * 日志, 调试版才输出
 */
public class L {

	private static final String TAG = "obsalio";
	public static boolean isDebug = com.obsalio.activity.BuildConfig.DEBUG;

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}
}
