// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qzone.QZone (ShareSDK-QZone jar): its NAME
// and ShareParams.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
	}
}
