/*
 * Runs the app and prints what it shows instead of asserting anything. Shop.pass(3000) gives
 * WelcomeActivity time to start its next screen. Every step that depends on loaded data polls with
 * Shop.waitFor. The next screen is rebuilt from the Intent WelcomeActivity started, and the city
 * popup of a first start is answered. Each bottom tab is then tapped in turn, and its visible text
 * is collected by walking the view tree in texts().
 */
package com.obsalio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: the README's "run the app" command. Starts the shop stand-in, opens the app at
 * WelcomeActivity, follows it to the main screen and prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		System.out.println("Shop stand-in at " + Shop.server().baseUrl());
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Shop.pass(3000);
		Shop.waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		System.out.println("WelcomeActivity opened " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView home = main.findViewById(R.id.home_xListView);
		// More than two rows means real content, since the list's header and footer count as
		// adapter rows.
		Shop.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
		// The first start asks for a city: choose 深圳 in the popup, as a user would.
		Shop.waitFor(() -> popup() != null && popup().isShowing());
		ViewPager pages = popup().getContentView().findViewById(R.id.home_select_vp);
		Shop.waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
		// Page 0 of the popup's pager is a GridView of city buttons, and child 0 is the first of
		// them.
		GridView grid = (GridView) pages.getChildAt(0);
		grid.getChildAt(0).findViewById(R.id.home_select_city_btn).performClick();
		Shop.waitFor(() -> !popup().isShowing());
		System.out.println("City chosen: " + ((TextView) grid.getChildAt(0).findViewById(R.id.home_select_city_btn)).getText());
		Shop.pass(2500);
		int[] tabs = { R.id.home_img, R.id.home_class_img, R.id.home_point_shoping_img, R.id.home_cart_img, R.id.home_personal_img };
		String[] names = { "home", "categories", "points shop", "cart", "me" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Each pass of 2500 ms gives the tab time to load before its text is read.
			Shop.pass(2500);
			StringBuilder shown = new StringBuilder();
			texts(main.getWindow().getDecorView(), shown);
			System.out.println("[" + names[i] + "] " + shown);
		}
	}

	/**
	 * Returns the latest popup of the whole app, which the run takes to be the city chooser.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A ListView adds its row count, header and footer included, before its children's text.
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			out.append("(list of ").append(((ListView) view).getAdapter().getCount()).append(" rows) ");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Of a pager's pages, only the one on screen.
				if (!(group instanceof ViewPager) || child.getLeft() == ((ViewPager) group).getCurrentItem() * group.getWidth()) {
					texts(child, out);
				}
			}
		}
	}
}
