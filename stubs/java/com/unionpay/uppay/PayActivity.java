// Stand-in for the UnionPay payment plugin screen com.unionpay.uppay.PayActivity (shipped in the
// UnionPay SDK and declared in the app's manifest). It shows nothing: it returns RESULT_OK with the
// extra "pay_result" ("cancel", or "success" when a test asked UPPayAssistEx for paid) and finishes.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

/**
 * Finishes inside onCreate, where the real plugin waits for the payer.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", UPPayAssistEx.currentAnswer());
		setResult(RESULT_OK, data);
		finish();
	}
}
