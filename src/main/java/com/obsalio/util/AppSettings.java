/*
 * Thin wrappers over one private preferences file. Each call looks up the file through the given
 * context. Reads return the default when the key is absent. Every write uses commit, which saves
 * synchronously on the calling thread; the returned success flag is discarded.
 */
package com.obsalio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.config.Config;

/**
 * The app's preferences, kept in the "Setting" file.
 */
public class AppSettings {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Config.Setting, Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setPrefInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/**
	 * After removal, reads of this key return the caller's default.
	 */
	public static void removePreference(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}
}
