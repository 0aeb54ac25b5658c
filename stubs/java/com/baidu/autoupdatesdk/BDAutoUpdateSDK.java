// Stand-in for the Baidu autoupdate SDK (BDAutoUpdateSDK jar) class
// com.baidu.autoupdatesdk.BDAutoUpdateSDK. There is no Baidu update service here: a silent update
// check finds nothing to install. It only counts the checks it was asked for.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

	private static int silenceUpdateCount;

	public static void silenceUpdateAction(Context context) {
		silenceUpdateCount++;
	}

	/** How many silent update checks were asked for (for tests). */
	public static int getSilenceUpdateCount() {
		return silenceUpdateCount;
	}
}
