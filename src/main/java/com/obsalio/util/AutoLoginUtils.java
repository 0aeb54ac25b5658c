/*
 * Starts AutoLoginService from the given context; any exception thrown while starting it is
 * printed and then ignored.
 */
package com.obsalio.util;

import android.content.Context;
import android.content.Intent;

import com.obsalio.service.AutoLoginService;

public class AutoLoginUtils {


	/**
	 * 启动自动登录Service
	 */
	public static void login(Context context) {

		Intent i = null;
		try {
			i = new Intent(context, AutoLoginService.class);
			context.startService(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
