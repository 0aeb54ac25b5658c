/*
 * Drives the app's main screen under Robolectric against a local ShopServer. It checks the
 * first-start city popup, how every list reloads when a city is chosen, the home feed's paging,
 * refresh and offline cache, theme and banner pages, category and points lists, and how spinners
 * close when replies can't be read. Each test gets a new server in setUp and resets the app's
 * static city fields. shenzhen() saves the city in preferences and reruns the application's
 * onCreate before building MainActivity. The helpers reach rows through the list adapter with
 * headers counted, page through the XListView footer, and pull to refresh with synthesized
 * touches; Shop.waitFor and Shop.pass then give the asynchronous replies time to land before the
 * asserts.
 */
package com.obsalio;

import static com.obsalio.Shop.popup;
import static com.obsalio.Shop.rows;
import static com.obsalio.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.GoodsDetailMoneyActivity;
import com.obsalio.activity.HomeDescActivity;
import com.obsalio.activity.HomeWebviewActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.base.BaseApplication;
import com.obsalio.model.HomePojo;
import com.obsalio.stub.ShopServer;
import com.obsalio.stub.ShopState;
import com.obsalio.util.AppSettings;
import com.obsalio.xlistview.XListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * The server for the current test: replaced in every setUp, and stopped and restarted on the
	 * same port by the offline tests.
	 */
	private ShopServer shop;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
		// The app's static state lives on between tests of one run.
		BaseApplication.selectcity = "";
		MainActivity.isflag = false;
	}

	/** The main screen of a shopper who chose 深圳 before the app started again: lists show 深圳's rows only. */
	private MainActivity mainInShenzhen() {
		return shenzhen().get();
	}

	/**
	 * Both preferences are written before the application's onCreate runs again, so whatever it
	 * reads at start already sees 深圳. The controller is returned rather than the activity, so a
	 * caller can pause and stop it later; setup() runs create, start and resume.
	 */
	private ActivityController<MainActivity> shenzhen() {
		AppSettings.setPrefString(RuntimeEnvironment.getApplication(), "userselectcity", "深圳");
		AppSettings.setPrefString(RuntimeEnvironment.getApplication(), "address", "深圳");
		RuntimeEnvironment.getApplication().onCreate();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Row {@code position} of the list's data, as shown (or as the list would show it). */
	private static View row(ListView list, int position) {
		// Header views sit ahead of the data in adapter positions: with one header, data row 1 is
		// adapter position 2.
		int p = position + list.getHeaderViewsCount();
		// getChildAt counts only attached children, so the first visible position is subtracted.
		// It yields null for a row scrolled out of view, and then a fresh unattached view is bound
		// from the adapter instead.
		View shown = list.getChildAt(p - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(p, null, list);
	}

	private static View footer(ListView list) {
		// The XListView footer is the adapter's last position, because getCount() includes headers
		// and footers. HeaderViewListAdapter hands back the footer's own view object, so clicks
		// and visibility checks act on the real footer; the cast fails on a list that has no
		// header or footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	private static void loadMore(ListView list) {
		// A tap on the footer content asks for the next page; the pass then gives the reply time
		// to arrive.
		footer(list).performClick();
		Shop.pass(2000);
	}

	/** Drags the list down from its top and lets go. */
	private static void pullToRefresh(XListView list) {
		// Every event shares down time t. The press is at y 10, the moves run from 60 to 960 in
		// steps of 50 (19 moves), and the release is at 1000, so the drag is about 990px downward
		// from the top.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1000; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
		Shop.pass(2000);
	}

	/** The view of the main screen's tab {@code i}. */
	private static View tab(int i) {
		// Reads the static MainActivity.viewPager, so it sees whichever main screen set that field
		// last.
		return ((android.support.v4.app.FragmentPagerAdapter) MainActivity.viewPager.getAdapter()).getItem(i).getView();
	}

	private static Intent next(android.app.Activity a) {
		// Robolectric removes each started intent from its queue as it is read, so every call
		// returns the next one, or null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the city {@code name} in the open city popup. */
	private static void tapCity(String name) {
		// Only the pager pages and grid cells that already exist as children are searched, so a
		// city on a page that hasn't been built yet ends in the AssertionError below. Waiting for
		// the success toast makes sure the switch is done before returning.
		PopupWindow popup = popup();
		ViewPager pages = popup.getContentView().findViewById(R.id.home_select_vp);
		Shop.waitFor(() -> pages.getAdapter() != null);
		for (int i = 0; i < pages.getChildCount(); i++) {
			GridView grid = (GridView) pages.getChildAt(i);
			for (int j = 0; j < grid.getChildCount(); j++) {
				View city = grid.getChildAt(j).findViewById(R.id.home_select_city_btn);
				if (((TextView) city).getText().toString().equals(name)) {
					city.performClick();
					Shop.waitFor(() -> ShadowToast.showedToast("切换城市成功！"));
					return;
				}
			}
		}
		throw new AssertionError("no city " + name);
	}

	@Test
	public void firstStartAsksForACityAndEveryListReloadsForIt() {
		// No city is saved and setUp cleared selectcity, so the city popup opens by itself.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Shop.waitFor(() -> popup() != null
				&& popup().isShowing());
		PopupWindow popup = popup();
		ViewPager cityPages = popup.getContentView().findViewById(R.id.home_select_vp);
		Shop.waitFor(() -> cityPages.getAdapter() != null);
		assertEquals(2, cityPages.getAdapter().getCount()); // 13 cities, 12 a page

		tapCity("北京");
		assertFalse(popup.isShowing());
		// The choice is saved to preferences and shown in the title.
		assertEquals("北京", AppSettings.getPrefString(main, "userselectcity", ""));
		TextView title = main.findViewById(R.id.title_location);
		assertEquals("北京", title.getText().toString());
		ListView home = main.findViewById(R.id.home_xListView);
		ListView points = main.findViewById(R.id.mylistviews);
		Shop.waitFor(() -> rows(home) == 2 && rows(points) == 1);
		// Adapter positions count the header first, so home's first theme sits at position 2,
		// after the banner row, and the points list's first goods sits at position 1.
		assertEquals("7", ((HomePojo) home.getAdapter().getItem(2)).getId());
		assertEquals("207", ((java.util.Map<?, ?>) points.getAdapter().getItem(1)).get("goods_id"));
	}

	@Test
	public void choosingACityAgainDoesNotRepeatRows() {
		MainActivity main = mainInShenzhen();
		XListView home = main.findViewById(R.id.home_xListView);
		XListView points = main.findViewById(R.id.mylistviews);
		Shop.waitFor(() -> rows(home) == 5 && rows(points) == 5);
		// Home goes from 5 rows to 7 with its second page, so the reload after the city change has
		// to drop that page.
		loadMore(home);
		Shop.waitFor(() -> rows(home) == 7);

		main.findViewById(R.id.home_class_img).performClick();
		// Opens the categories tab and pages its "all" list from 6 rows up to 8.
		XListView all = pageList(main.findViewById(R.id.clazz_viewPager), 0);
		Shop.waitFor(() -> rows(all) == 6);
		loadMore(all);
		Shop.waitFor(() -> rows(all) == 8);
		tab(1).findViewById(R.id.title_left_txt).performClick(); // the categories title
		// Choosing the city that is already set must still reload each list from its first page.
		tapCity("深圳");
		Shop.pass(500);
		Shop.waitFor(() -> rows(home) == 5 && rows(points) == 5 && rows(all) == 6);
		// A second pause lets a late or duplicate reply land, so rows added twice would show in
		// the asserts below.
		Shop.pass(500);
		assertEquals(5, rows(home));
		assertEquals(5, rows(points));
		assertEquals(6, rows(all));
	}

	@Test
	public void tabsWorkAfterTheCityPopupCloses() {
		// With a logged-in user, the city switch is also sent to the server; the server's record
		// for that mobile is checked below.
		Shop.session("13800000001");
		MainActivity main = mainInShenzhen();
		main.findViewById(R.id.title_location).performClick();
		assertTrue(popup().isShowing());
		tapCity("广州");
		assertEquals("广州", ShopState.s(shop.state.find("users", "mobile", "13800000001"), "city"));
		// After the popup closes, the bottom tab buttons still move the pager: the points tab is 2
		// and home is 0.
		main.findViewById(R.id.home_point_shoping_img).performClick();
		assertEquals(2, MainActivity.viewPager.getCurrentItem());
		main.findViewById(R.id.home_img).performClick();
		assertEquals(0, MainActivity.viewPager.getCurrentItem());
	}

	@Test
	public void homeFeedRefreshesLoadsMoreAndShowsItsCacheOffline() throws Exception {
		MainActivity main = mainInShenzhen();
		XListView home = main.findViewById(R.id.home_xListView);
		Shop.waitFor(() -> rows(home) == 5); // the banner row, then 4 themes
		// The static bannerList holds the two banners served for 深圳.
		assertEquals(2, com.obsalio.fragment.HomeFragment.bannerList.size());
		loadMore(home);
		Shop.waitFor(() -> rows(home) == 7);
		// After paging, theme ids 1 to 6 sit at adapter positions 2 to 7.
		for (int i = 1; i < 7; i++) {
			assertEquals(String.valueOf(i), ((HomePojo) home.getAdapter().getItem(i + 1)).getId());
		}
		// A refresh drops the second page and goes back to the first 5 rows.
		pullToRefresh(home);
		Shop.waitFor(() -> rows(home) == 5);

		int port = Integer.parseInt(shop.baseUrl().replaceAll(".*:", ""));
		shop.stop();
		try {
			// With the server down, a new main screen still shows the 5 rows from the cache that
			// the earlier loads left.
			MainActivity offline = mainInShenzhen();
			XListView cached = offline.findViewById(R.id.home_xListView);
			Shop.waitFor(() -> rows(cached) == 5);
			// The server is restarted on the same port so that the app's requests reach it again;
			// only the second page then comes over the network.
			shop.start(port);
			loadMore(cached);
			Shop.waitFor(() -> rows(cached) == 7);
			assertEquals("5", ((HomePojo) cached.getAdapter().getItem(6)).getId());
		} finally {
			// Restarts the server if an assert failed while it was down; an IOException means the
			// try body already restarted it and is ignored.
			try {
				shop.start(port);
			} catch (java.io.IOException alreadyStarted) {
			}
		}
	}

	@Test
	public void themePageShowsItsIntroThenOnePagePerGoods() {
		MainActivity main = mainInShenzhen();
		ListView home = main.findViewById(R.id.home_xListView);
		Shop.waitFor(() -> rows(home) == 5);
		// Data row 1 is the first theme, because row 0 is the banner row.
		row(home, 1).performClick();
		Intent intent = next(main);
		assertEquals(HomeDescActivity.class.getName(), intent.getComponent().getClassName());

		// Robolectric doesn't launch the captured intent, so the activity is built from it here.
		HomeDescActivity desc = Robolectric.buildActivity(HomeDescActivity.class, intent).setup().get();
		ViewPager pages = desc.findViewById(R.id.home_desc_vp);
		Shop.waitFor(() -> pages.getAdapter() != null);
		// One intro page, then one page for each of the theme's two goods.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals("春  日  限  定  ", text(desc, R.id.tv_title));
		View nextArrow = desc.findViewById(R.id.home_desc_next_txt);
		assertTrue(nextArrow.getBackground() instanceof AnimationDrawable);
		nextArrow.performClick();
		assertEquals(1, pages.getCurrentItem());
		// Pages are found by tag; tapping page 1 opens its goods' detail.
		pages.findViewWithTag(1).performClick();
		Intent goods = next(desc);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("goods_id"));
	}

	@Test
	public void bannersOpenTheirPageOrTheirProduct() throws Exception {
		MainActivity main = mainInShenzhen();
		ListView home = main.findViewById(R.id.home_xListView);
		Shop.waitFor(() -> rows(home) == 5);
		// The banner pager lives in row 0 and fills as its two banner pages are added.
		ViewPager banners = row(home, 0).findViewById(R.id.home_ad_vp);
		Shop.waitFor(() -> banners.getChildCount() == 2);

		banners.getChildAt(0).performClick();
		Intent link = next(main);
		assertEquals(HomeWebviewActivity.class.getName(), link.getComponent().getClassName());
		String url = link.getStringExtra("url");
		// The link banner's URL is built from the server's base URL.
		assertEquals(shop.baseUrl() + "/pages/activity", url);
		HomeWebviewActivity web = Robolectric.buildActivity(HomeWebviewActivity.class, link).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.home_webview)).getLastLoadedUrl());
		// Fetches the same URL directly to check that the server serves a real HTML page there.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<body>"));
		}

		// The second banner links to a product rather than a page.
		banners.getChildAt(1).performClick();
		Intent product = next(main);
		assertEquals(GoodsDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("101", product.getStringExtra("goods_id"));
	}

	@Test
	public void categoryTabsShowTheirGoods() {
		MainActivity main = mainInShenzhen();
		main.findViewById(R.id.home_class_img).performClick();
		RadioGroup tabs = main.findViewById(R.id.clazz_rg_content);
		// The category radio group fills from the server: "全部" comes first, then each category.
		Shop.waitFor(() -> tabs.getChildCount() == 4);
		assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("蛋糕", ((TextView) tabs.getChildAt(1)).getText().toString());

		ViewPager pages = main.findViewById(R.id.clazz_viewPager);
		ListView all = pageList(pages, 0);
		Shop.waitFor(() -> rows(all) == 6);
		loadMore(all);
		Shop.waitFor(() -> rows(all) == 8); // 深圳 sells 8 of the 9 goods

		// Tapping a category button moves the pager to that page.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pages.getCurrentItem());
		XListView cakes = pageList(pages, 1);
		Shop.waitFor(() -> rows(cakes) == 3);
		// A refresh must leave the 3 cake rows as they were, not doubled.
		pullToRefresh(cakes);
		Shop.pass(500);
		assertEquals(3, rows(cakes));
		row(cakes, 0).performClick();
		Intent goods = next(main);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("101", goods.getStringExtra("goods_id"));
	}

	private static XListView pageList(ViewPager pages, int page) {
		// Waits until the fragment for that page has built its view, because its list is inside
		// that view.
		android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(page);
		Shop.waitFor(() -> f.getView() != null);
		return f.getView().findViewById(R.id.clazz_xListView);
	}

	/** Has the stand-in answer {@code route} with {@code reply}; the returned step puts its own answer back. */
	@SuppressWarnings("unchecked")
	private Runnable answer(String route, Object reply) throws Exception {
		// The routes map is private to ShopServer, so it is reached by reflection. put returns the
		// handler it replaced, and the undo step puts that handler back.
		Field f = ShopServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		Map<String, ShopServer.Route> routes = (Map<String, ShopServer.Route>) f.get(shop);
		ShopServer.Route own = routes.put(route, req -> reply);
		return () -> routes.put(route, own);
	}

	private static void noSpinnerShowing() {
		// ShadowDialog lists every dialog ever shown, so a spinner that was shown and then
		// dismissed passes, one still showing fails, and no dialogs at all also passes.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void listsCloseTheirSpinnerWhenTheShopCannotServeThem() throws Exception {
		// An HTML body where the app expects JSON.
		String unreadable = "<html><body>502 Bad Gateway</body></html>";
		Runnable[] undo = { answer("/home/theme", unreadable), answer("/search", unreadable),
				answer("/credit#list", unreadable) };
		ActivityController<MainActivity> unreadableStart = null;
		ActivityController<MainActivity> refusedStart = null;
		try {
			unreadableStart = shenzhen();
			// Every list's request has been answered with the unreadable body before the spinners
			// are checked.
			Shop.quiet();
			noSpinnerShowing();

			// The three routes are restored before the second start, and undo then holds only the
			// new override.
			for (Runnable r : undo) {
				r.run();
			}
			// A well-formed failure reply, only for the home themes.
			undo = new Runnable[] { answer("/home/theme", ShopState.fail("系统维护中")) };
			refusedStart = shenzhen();
			Shop.waitFor(() -> ShadowToast.showedToast("系统维护中"));
			// The other lists' replies land too before the spinners are read.
			Shop.quiet();
			noSpinnerShowing();
		} finally {
			for (Runnable r : undo) {
				r.run();
			}
			// Stopped, as a user leaving them would: their banners turn no more.
			for (ActivityController<MainActivity> c : new ActivityController[] { unreadableStart, refusedStart }) {
				if (c != null) {
					c.pause().stop();
				}
			}
		}
	}

	@Test
	public void backFromPointsGoodsOpensTheCategoriesOnAFreshStart() {
		// A fresh start: the points goods detail is opened directly, with no main screen behind
		// it; goods_type 2 is passed as an int.
		AppSettings.setPrefString(RuntimeEnvironment.getApplication(), "userselectcity", "深圳");
		AppSettings.setPrefString(RuntimeEnvironment.getApplication(), "address", "深圳");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailMoneyActivity.class);
		intent.putExtra("goods_id", "202");
		intent.putExtra("goods_type", 2);
		GoodsDetailMoneyActivity goods = Robolectric.buildActivity(GoodsDetailMoneyActivity.class, intent).setup().get();
		MainActivity main = Shop.open(goods, R.id.title_img_left, MainActivity.class);
		// Going back from the points goods opens the main screen on pager item 1, the categories
		// tab.
		assertEquals(1, MainActivity.viewPager.getCurrentItem());
		RadioGroup tabs = main.findViewById(R.id.clazz_rg_content);
		Shop.waitFor(() -> tabs.getChildCount() == 4);
	}

	@Test
	public void pointsShopListsPagesAndOpensItsGoods() {
		MainActivity main = mainInShenzhen();
		main.findViewById(R.id.home_point_shoping_img).performClick();
		XListView points = main.findViewById(R.id.mylistviews);
		Shop.waitFor(() -> rows(points) == 5);
		// The footer stays visible while the server reports another page.
		assertEquals(View.VISIBLE, footer(points).getVisibility());
		loadMore(points);
		Shop.waitFor(() -> rows(points) == 6);
		assertEquals(View.GONE, footer(points).getVisibility()); // no page after this one
		pullToRefresh(points);
		Shop.waitFor(() -> rows(points) == 5);

		row(points, 2).performClick(); // 限量帆布袋, not exchangeable
		// A goods that can't be exchanged only shows a toast and starts nothing.
		assertEquals("此商品暂时不能兑换", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));
		row(points, 0).performClick();
		Intent goods = next(main);
		assertNotNull(goods);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		// Data row 0 of the refreshed points list is goods 201.
		assertEquals("201", goods.getStringExtra("goods_id"));
	}
}
