// Stand-in for the WeChat SDK (libammsdk.jar) class com.tencent.mm.sdk.modelpay.PayResp:
// the response WeChat hands back to the app's .wxapi.WXPayEntryActivity after a pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;

	/** 5: a WeChat Pay response (COMMAND_PAY_BY_WX). */
	@Override
	public int getType() {
		return 5;
	}
}
