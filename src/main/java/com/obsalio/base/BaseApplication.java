/*
 * When the process starts, creates the shared event helper, restores the chosen city from the
 * "userselectcity" preference and sets up the image loader with default settings. The city fields
 * are static, so code can read them without the application object.
 */
package com.obsalio.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obsalio.message.BaseEventUtils;
import com.obsalio.util.AppSettings;

public class BaseApplication extends Application {
	/** The city the user chose: the saved one from start, "" until one is chosen. */
	public static String selectcity = "";
	/** The city the location reported, "" until one is known. */
	public static String mapcity = "";

	public BaseEventUtils events;
	private boolean download;

	@Override
	public void onCreate() {
		super.onCreate();
		events = new BaseEventUtils();
		selectcity = AppSettings.getPrefString(this, "userselectcity", "");
		// The check keeps init from running a second time on the same loader instance.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
