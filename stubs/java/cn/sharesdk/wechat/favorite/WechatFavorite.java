// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.favorite.WechatFavorite (ShareSDK-Wechat-Favorite jar): its NAME
// and ShareParams.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";

	public static class ShareParams extends Platform.ShareParams {
	}
}
