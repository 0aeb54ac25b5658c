// Stand-in for the WeChat SDK (libammsdk.jar) class com.tencent.mm.sdk.modelbase.BaseReq:
// only the members the app uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
