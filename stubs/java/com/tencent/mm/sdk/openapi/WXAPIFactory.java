// Stand-in for the WeChat SDK (libammsdk.jar) class com.tencent.mm.sdk.openapi.WXAPIFactory.
// There is no WeChat client here. A pay request is recorded and answered at once the way WeChat
// answers: its response is put in an Intent that starts the app's <package>.wxapi.WXPayEntryActivity,
// whose handleIntent call hands it to onResp. The answer is "cancelled" (errCode -2), so nothing is
// ever paid, unless a test itself calls answerPaidForTest(true) (then errCode 0). App code never
// calls the test hooks.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static boolean answerPaid;
	private static PayReq lastPayReq;
	private static String registeredAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	/** Test hook: makes the next pay requests answer paid (errCode 0), or cancelled again. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** Test hook: the last pay request sent, or null. */
	public static PayReq getLastPayReq() {
		return lastPayReq;
	}

	/** Test hook: the app id last given to registerApp, or null. */
	public static String getRegisteredAppId() {
		return registeredAppId;
	}

	/** Test hook: forgets requests and answers cancelled again. */
	public static void resetForTest() {
		answerPaid = false;
		lastPayReq = null;
		registeredAppId = null;
	}

	private static class StandInApi implements IWXAPI {
		// The context is only used when a request is sent: an activity creates its api in a field
		// initialiser, before it is attached.
		private final Context context;

		StandInApi(Context context, String appId) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			registeredAppId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only pay requests are handled here; the real api also passes other requests, such as
			// shares, to WeChat.
			if (!(req instanceof PayReq)) {
				return false;
			}
			PayReq payReq = (PayReq) req;
			lastPayReq = payReq;
			PayResp resp = new PayResp();
			resp.prepayId = payReq.prepayId;
			resp.transaction = payReq.transaction;
			resp.errCode = answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtras(bundle);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getExtras() == null
					|| !intent.hasExtra("_wxapi_command_type")) {
				return false;
			}
			Bundle bundle = intent.getExtras();
			// Only pay responses reach the handler here; the real api also hands other WeChat
			// responses to onResp and requests to onReq.
			if (bundle.getInt("_wxapi_command_type") == 5) {
				PayResp resp = new PayResp();
				resp.fromBundle(bundle);
				handler.onResp(resp);
				return true;
			}
			return false;
		}
	}
}
