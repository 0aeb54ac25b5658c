// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.moments.WechatMoments (ShareSDK-Wechat-Moments jar): its NAME
// and ShareParams.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
