// Stand-in for the UnionPay control SDK (UPPayAssistEx jar) class com.unionpay.UPPayAssistEx.
// startPay opens the payment plugin (the stand-in com.unionpay.uppay.PayActivity) for a result,
// request code 10, as the real SDK does; the plugin returns Intent extra "pay_result". Payment is
// billing: the plugin answers "cancel" unless a test itself calls answerPaidForTest(true), then
// "success". App code never calls the test hooks.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;

	private static boolean answerPaid;
	private static String lastTn;
	private static String lastMode;

	/**
	 * Starts paying transaction number tn; mode "00" is production, "01" the test environment.
	 * context must be the Activity that takes the result in onActivityResult.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String tn,
			String mode) {
		lastTn = tn;
		lastMode = mode;
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, 10);
		// Always PLUGIN_VALID here; the real SDK reports PLUGIN_NOT_FOUND when the UnionPay plugin
		// is missing.
		return PLUGIN_VALID;
	}

	/** Test hook: makes the plugin answer "success", or "cancel" again. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** What the plugin answers now: "success" or "cancel". */
	public static String currentAnswer() {
		return answerPaid ? "success" : "cancel";
	}

	/** Test hook: the last transaction number passed to startPay, or null. */
	public static String getLastTn() {
		return lastTn;
	}

	/** Test hook: the last mode passed to startPay, or null. */
	public static String getLastMode() {
		return lastMode;
	}

	/** Test hook: forgets the last payment and answers "cancel" again. */
	public static void resetForTest() {
		answerPaid = false;
		lastTn = null;
		lastMode = null;
	}
}
