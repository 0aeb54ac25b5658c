/*
 * Pixel sizes taken from the display metrics and the activity window.
 */
package com.obsalio.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

/**
 * 屏幕相关的尺寸
 */
public class ScreenUtils {

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		// Follows the current orientation, so width and height swap on rotation.
		return outMetrics.widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		return outMetrics.heightPixels;
	}

	/**
	 * 状态栏高度, 取不到时为0
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = 0;
		// Looks up the system "status_bar_height" dimen by name; a resource id of 0 means it was
		// not found.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		return statusHeight;
	}

	/**
	 * 标题栏高度: 内容区域在窗口中的上边距, 不是Activity时为0
	 */
	public static int getTilteHeight(Context context) {
		if (context instanceof Activity) {
			View content = ((Activity) context).getWindow().findViewById(
					Window.ID_ANDROID_CONTENT);
			if (content != null) {
				// getTop is 0 until the content view has been laid out, so a call from onCreate
				// returns 0.
				return content.getTop();
			}
		}
		return 0;
	}
}
