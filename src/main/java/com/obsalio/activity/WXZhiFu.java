/*
 * sendPayReq registers the app with the WeChat API, then fills a PayReq with fixed app and partner
 * ids, the fixed package value, and the server-supplied prepay id, nonce, timestamp and signature.
 * It logs the request and sends it to the WeChat client.
 */
package com.obsalio.activity;

import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WXZhiFu {
	private IWXAPI api;
	private String timeStamp = "";
	private String nonceStr = "";
	public String prepay_id = "";
	public String sign = "";

	public static void sendPayReq(IWXAPI api,String prepay_id, String nonceStr, String sign,String timeStamp) {
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		PayReq req = new PayReq();
		req.appId = "WX_APP_ID_PLACEHOLDER";
		req.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		Log.e("orion", req.toString());
		System.out.println(req.toString());
		api.sendReq(req);

	}
}
