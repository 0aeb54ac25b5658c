// Stand-in for the ShareSDK (ShareSDK-Core jar) class cn.sharesdk.framework.ShareSDK.
// getPlatform gives one Platform per name; the last share asked for is kept for tests
// (getLastSharePlatform, getLastShareParams).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	private static boolean inited;
	private static Platform lastSharePlatform;
	private static Platform.ShareParams lastShareParams;

	/**
	 * Only a flag is set and the context is ignored; the real initSDK sets up the SDK for the app.
	 */
	public static void initSDK(Context context) {
		inited = true;
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	static synchronized void recordShare(Platform platform, Platform.ShareParams params) {
		lastSharePlatform = platform;
		lastShareParams = params;
	}

	/** The platform of the last share, or null (for tests). */
	public static synchronized Platform getLastSharePlatform() {
		return lastSharePlatform;
	}

	/** The params of the last share, or null (for tests). */
	public static synchronized Platform.ShareParams getLastShareParams() {
		return lastShareParams;
	}

	/** Whether initSDK was called (for tests). */
	public static boolean isInited() {
		return inited;
	}
}
