// Stand-in for the WeChat SDK (libammsdk.jar) class com.tencent.mm.sdk.modelpay.PayReq:
// the fields the app fills in for a WeChat Pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public String toString() {
		return "PayReq{appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId
				+ ", nonceStr=" + nonceStr + ", timeStamp=" + timeStamp + ", packageValue="
				+ packageValue + ", sign=" + sign + "}";
	}
}
