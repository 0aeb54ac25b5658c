// Stand-in for the Baidu autoupdate SDK (BDAutoUpdateSDK jar) interface
// com.baidu.autoupdatesdk.UICheckUpdateCallback.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
	void onCheckComplete();
}
