// Stand-in for the ShareSDK platform class cn.sharesdk.sina.weibo.SinaWeibo (ShareSDK-SinaWeibo jar): its NAME
// and ShareParams.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
