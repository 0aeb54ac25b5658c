/*
 * Keeps a static list of activities in the order they were added. getLastActivity walks it from
 * the newest end and drops finishing or destroyed entries as it goes. tuichu finishes every entry
 * and empties the list.
 */
package com.obsalio.base;

import java.util.ArrayList;

/**
 * The app's open activities, oldest first.
 */
public class ActivityList {
	private static final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

	public static void addActiviy(BaseActivity activity) {
		activities.add(activity);
	}

	/** The newest activity that is not finishing or destroyed: the one a reply is for. */
	public static BaseActivity getLastActivity() {
		// Walking backward lets remove(i) drop a stale entry without shifting the entries still to
		// be visited.
		for (int i = activities.size() - 1; i >= 0; i--) {
			BaseActivity activity = activities.get(i);
			if (activity.isFinishing() || activity.isDestroyed()) {
				activities.remove(i);
			} else {
				return activity;
			}
		}
		return null;
	}

	/** Finishes every open activity. */
	public static void tuichu() {
		for (BaseActivity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
