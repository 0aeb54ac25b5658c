// Stand-in for the Alipay mobile SDK (alipaySdk jar) class com.alipay.sdk.app.PayTask.
// There is no Alipay here. pay() blocks like the real one (call it off the main thread), records
// the order info and answers in Alipay's result format. Payment is billing: the answer is
// "cancelled by the user" (resultStatus 6001) unless a test itself calls answerPaidForTest(true),
// then it is "paid" (resultStatus 9000). App code never calls the test hooks.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean answerPaid;
	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once and shows nothing, while the real pay blocks until the user leaves Alipay's
	 * payment flow.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
		}
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	/** Test hook: makes pay() answer paid (9000), or cancelled (6001) again. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** Test hook: the order info of the last pay() call, or null. */
	public static synchronized String getLastOrderInfo() {
		return lastOrderInfo;
	}

	/** Test hook: forgets the last order and answers cancelled again. */
	public static synchronized void resetForTest() {
		answerPaid = false;
		lastOrderInfo = null;
	}
}
