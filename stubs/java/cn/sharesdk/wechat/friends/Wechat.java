// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.friends.Wechat (ShareSDK-Wechat jar): its NAME
// and ShareParams.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
