/*
 * On each broadcast it receives, creates a WeChat API instance for the context and registers the
 * app id with it.
 */
package com.obsalio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/***
 * 
 * 该类内的onReceive方法作为广播的接收器，接收到广播时
 * 
 * 向微信tencent注册
 * 
 */
public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

	}
}
