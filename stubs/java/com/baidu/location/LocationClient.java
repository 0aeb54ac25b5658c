// Stand-in for the Baidu location SDK (locSDK jar) class com.baidu.location.LocationClient.
// Location is a device: this client reports only the fix that a run or a test has set with
// setDeviceFix, and reports nothing while none is set. A started client answers requestLocation
// by handing the current fix to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation deviceFix;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	/** The fix the device reports from now on; null: no fix. For runs and tests. */
	public static void setDeviceFix(BDLocation fix) {
		deviceFix = fix;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is kept but never read, so no periodic fixes follow, whereas the real client
	 * locates every scan span of 1000 ms or more.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix; returns 0 when the request is taken, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation fix = deviceFix;
		if (fix != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!started) {
						return;
					}
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
						listener.onReceiveLocation(fix);
					}
				}
			});
		}
		return 0;
	}
}
