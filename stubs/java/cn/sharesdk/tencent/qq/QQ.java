// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qq.QQ (ShareSDK-QQ jar): its NAME
// and ShareParams.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
	}
}
