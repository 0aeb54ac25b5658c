/*
 * Converts dp to pixels using the display density and truncates the result: 3 dp at density 1.5
 * gives 4.5, returned as 4.
 */
package com.obsalio.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 单位换算
 */
public class DensityUtils {

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, context.getResources().getDisplayMetrics());
	}
}
