/*
 * Drives the courier side of the shop app end to end under Robolectric. Each test logs courier 2
 * in, opens screens by clicking rows on the home screen, and then checks two things: what the
 * views show and what the stub server's tables hold afterwards. Every test starts from a fresh
 * stub server and is wrapped by the rule from Shop.quietAtEnd. tearDown clears the faked device
 * location fix so one test's fix cannot leak into the next. Private helpers stand in for gestures
 * Robolectric lacks, such as pulls, footer taps, focus and date picks. Server replies arrive
 * asynchronously, so every check on loaded data first waits through Shop.waitFor.
 */
package com.obsalio;

import static com.obsalio.Shop.open;
import static com.obsalio.Shop.own;
import static com.obsalio.Shop.popup;
import static com.obsalio.Shop.row;
import static com.obsalio.Shop.text;
import static com.obsalio.Shop.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsalio.activity.CourierActivity;
import com.obsalio.activity.DeliveryActivity;
import com.obsalio.activity.DeliveryDetailActivity;
import com.obsalio.activity.DelivryAbnormalOrderActivity;
import com.obsalio.activity.JoabnomalActivity;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.R;
import com.obsalio.activity.SearchOrderActivity;
import com.obsalio.activity.YiChanDingDanActivity;
import com.obsalio.stub.ShopServer;
import com.obsalio.util.AppSettings;
import com.obsalio.xlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CourierJobsTest {
	/**
	 * The stub server's state, replaced before each test. Tests seed or change its tables before
	 * logIn so the app sees the change on its first load, and they read it back to see what the
	 * app wrote.
	 */
	private ShopServer shop;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
	}

	@After
	public void tearDown() {
		// Removes the fix the home test sets, so every other test starts with no device location.
		LocationClient.setDeviceFix(null);
	}

	/** Logs the courier in on LoginActivity; returns the home screen it opens. */
	private CourierActivity logIn() {
		Shop.logIn(null, "13900000002", "123456");
		// Builds the home screen from the intent Shop.started gives for CourierActivity, then runs
		// it through setup so its first requests begin.
		return Robolectric.buildActivity(CourierActivity.class, Shop.started(CourierActivity.class)).setup().get();
	}

	private JsonObject order(String id) {
		// Looks an order up by order_id in the stub's courier_orders table. The returned object is
		// the table's own row, so tests both seed data and read back what the app changed through
		// it.
		return shop.state.find("courier_orders", "order_id", id);
	}

	private static int count(ListView list) {
		// Returns -1 while own(list) is null. A wait for zero rows therefore cannot pass before
		// the first load has set an adapter.
		return own(list) == null ? -1 : own(list).getCount();
	}

	/**
	 * The last position of the wrapping HeaderViewListAdapter is the footer. A click on its
	 * content view is how the list asks for its next page.
	 */
	private static void loadMore(ListView list) {
		((HeaderViewListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Puts the cursor in {@code field}, as a tap does (Robolectric keeps the activity's focus apart). */
	private static void tapInto(Activity a, EditText field) {
		field.requestFocus();
		// requestFocus alone does not set the activity's current focus under Robolectric, so the
		// shadow is told as well.
		shadowOf(a).setCurrentFocus(field);
	}

	private static void pullToRefresh(XListView list) {
		// All three events share the down time t. The move and the up land at y 1000, 990 pixels
		// below the down at y 10. That is a long enough drag that the release is expected to
		// refresh the list.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** Picks {@code value} in the date popup a tap on {@code id} opens. */
	private static void pickDate(Activity a, int id, String value) {
		a.findViewById(id).performClick();
		ListView list = popup().getContentView().findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared with equals against the string, so the popup must hold values
			// like "2026" as strings.
			if (list.getAdapter().getItem(i).equals(value)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Fails the test when the popup lacks the value, instead of leaving the previous date
		// silently in place.
		throw new AssertionError("no " + value);
	}

	@Test
	public void courierHomeOpensListsSearchesUploadsAvatarAndFixAndLogsOut() throws Exception {
		// The fix is faked before the home screen starts, so its first upload carries
		// 22.54,113.93. The server stores this as "lat,lng" in courier_gps for user 2.
		LocationClient.setDeviceFix(new BDLocation(BDLocation.TypeNetWorkLocation, 22.54, 113.93, "深圳市南山区"));
		CourierActivity home = logIn();
		assertEquals("配送员：王师傅", text(home, R.id.courier_name));
		// The upload is asynchronous, so the row may appear only after the screen is up.
		Shop.waitFor(() -> shop.state.find("courier_gps", "user_id", "2") != null);
		assertEquals("22.54,113.93", shop.state.find("courier_gps", "user_id", "2").get("gps").getAsString());
		// A wifi-only tablet, with no mobile network, comes on line: the new fix is sent.
		ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Setting a different fix before the broadcast lets the wait below tell the second upload
		// from the first by its value.
		LocationClient.setDeviceFix(new BDLocation(BDLocation.TypeNetWorkLocation, 22.55, 113.94, "深圳市南山区"));
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shop.waitFor(() -> shop.state.find("courier_gps", "user_id", "2").get("gps").getAsString().equals("22.55,113.94"));

		// The rows map by index to the state extra 1 to 4. The fourth row (bad) opens
		// YiChanDingDanActivity and the others open DeliveryActivity.
		int[] rows = { R.id.shipping, R.id.finish, R.id.history, R.id.bad };
		int[] states = { 1, 2, 3, 4 };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each step of the loop sees
			// only its own click's intent.
			Intent list = shadowOf(home).getNextStartedActivity();
			assertEquals(i == 3 ? YiChanDingDanActivity.class.getName() : DeliveryActivity.class.getName(),
					list.getComponent().getClassName());
			assertEquals(states[i], list.getIntExtra("state", 0));
		}

		// The left title icon reveals the search bar, which the search field sits in.
		home.findViewById(R.id.title_img_left).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.search).getVisibility());
		EditText search = home.findViewById(R.id.search_orderet);
		tapInto(home, search);
		search.setText("芒果");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent found = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchOrderActivity.class.getName(), found.getComponent().getClassName());
		assertEquals("芒果", found.getStringExtra("keywords"));

		// Avatar: the popup's album pick, then the crop, whose picture is uploaded and shown.
		String avatar = shop.state.find("users", "id", "2").get("avatar").getAsString();
		home.findViewById(R.id.courier_head).performClick();
		PopupWindow popup = popup();
		// Picks the album option, which starts an ACTION_GET_CONTENT request.
		popup.getContentView().findViewById(R.id.xiangche).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning a content URI as the album's result makes the screen start a crop request
		// next.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(home).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The 50x50 bitmap returned under the data extra is what gets uploaded. After the success
		// toast, the user's avatar value must differ from the one read before.
		Bitmap picture = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitToast("修改成功");
		assertNotEquals(avatar, shop.state.find("users", "id", "2").get("avatar").getAsString());

		home.findViewById(R.id.exit).performClick();
		// Logout clears uid_key at once, before the login screen is started.
		assertEquals("", AppSettings.getPrefString(home, "uid_key", ""));
		// Lets 2000 ms pass before the login intent is looked for.
		Shop.pass(2000);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The liulang extra tells LoginActivity it was reached from CourierActivity, and the home
		// screen itself finishes.
		assertEquals("CourierActivity", login.getStringExtra("liulang"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void deliveryListsPageFilterByDaySignOffAndDial() {
		// Twelve orders to deliver: ten a page.
		for (int i = 0; i < 9; i++) {
			// Copies of 5003 get order_ids 6000 to 6008 and order_sn values ending 0 to 8.
			// Together with the three seeded orders they make twelve distinct rows.
			JsonObject copy = order("5003").deepCopy();
			copy.addProperty("order_id", String.valueOf(6000 + i));
			copy.addProperty("order_sn", "20261215200" + i);
			shop.state.table("courier_orders").add(copy);
		}
		// 5004 was finished yesterday; 5005 on 12-10 and 5006 on 12-03.
		order("5004").addProperty("finish_date", LocalDate.now().minusDays(1).toString());
		CourierActivity home = logIn();
		DeliveryActivity shipping = open(home, R.id.shipping, DeliveryActivity.class);
		assertEquals("待配送的订单", text(shipping, R.id.title_txt_center));
		XListView list = shipping.findViewById(R.id.delivery_listView);
		// The first load shows ten rows, the footer tap appends the last two (12), and a pull
		// reloads from page one (10).
		Shop.waitFor(() -> count(list) == 10);
		loadMore(list);
		Shop.waitFor(() -> count(list) == 12);
		pullToRefresh(list);
		Shop.waitFor(() -> count(list) == 10);

		View first = row(list, 0);
		assertEquals("2026121510001", text(first, R.id.ordernum_text));
		first.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(shipping).getNextStartedActivity();
		// The phone button dials directly with ACTION_CALL, and the URI carries the customer's
		// number.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertTrue(dial.getData().toString().contains("13700000011"));
		// bt3 signs the order off. The row is dropped from the ten loaded, leaving 9, and 5001
		// becomes finished on the server.
		first.findViewById(R.id.bt3).performClick();
		Shop.waitFor(() -> count(list) == 9);
		assertNotEquals("2026121510001", text(row(list, 0), R.id.ordernum_text));
		assertEquals("finished", order("5001").get("state").getAsString());

		DeliveryActivity finished = open(home, R.id.finish, DeliveryActivity.class);
		XListView done = finished.findViewById(R.id.delivery_listView);
		// The finish list then holds only 5001, the order just signed off.
		Shop.waitFor(() -> count(done) == 1);
		assertEquals("2026121510001", text(row(done, 0), R.id.ordernum_text));

		// History: every finished order, then those of the chosen day (today at first).
		DeliveryActivity history = open(home, R.id.history, DeliveryActivity.class);
		assertEquals(View.VISIBLE, history.findViewById(R.id.shuaixuan).getVisibility());
		XListView past = history.findViewById(R.id.delivery_listView);
		// History lists all four finished orders: 5001, 5004, 5005 and 5006.
		Shop.waitFor(() -> count(past) == 4);
		// shuai applies the day filter, which starts at today. Only 5001 matches, because 5004 was
		// moved to yesterday above.
		history.findViewById(R.id.shuai).performClick();
		Shop.waitFor(() -> count(past) == 1);
		assertEquals("2026121510001", text(row(past, 0), R.id.ordernum_text));
		// Year, month and day are picked through one popup each. The day label then reads "10  日",
		// with two spaces.
		pickDate(history, R.id.re_year, "2026");
		pickDate(history, R.id.re_month, "12");
		pickDate(history, R.id.re_day, "10");
		assertEquals("10  日", text(history, R.id.day));
		history.findViewById(R.id.shuai).performClick();
		// Filtering on the 10th leaves 5005 alone.
		Shop.waitFor(() -> text(row(past, 0), R.id.ordernum_text).equals("2026121010005"));
		assertEquals(1, count(past));
	}

	@Test
	public void deliveryDetailShowsOrderGoodsExtrasAndPacks() {
		CourierActivity home = logIn();
		DeliveryActivity shipping = open(home, R.id.shipping, DeliveryActivity.class);
		XListView list = shipping.findViewById(R.id.delivery_listView);
		Shop.waitFor(() -> count(list) == 3);
		// bt1 opens the detail screen with the order's id as the order_id extra.
		row(list, 0).findViewById(R.id.bt1).performClick();
		Intent next = shadowOf(shipping).getNextStartedActivity();
		assertEquals("5001", next.getStringExtra("order_id"));
		DeliveryDetailActivity detail = Robolectric.buildActivity(DeliveryDetailActivity.class, next).setup().get();
		// The detail fields fill only after the server replies, so the order number is waited for
		// first.
		Shop.waitFor(() -> text(detail, R.id.order_id_tv).equals("2026121510001"));
		assertEquals("李女士", text(detail, R.id.addres_name_txt));
		assertEquals("13700000011", text(detail, R.id.phone_tv));
		assertEquals("深圳市南山区科技园路1号", text(detail, R.id.address_tv));
		assertEquals("未付款", text(detail, R.id.state_tv));
		assertEquals("请准时送达", text(detail, R.id.context_tv));
		assertEquals("不开发票", text(detail, R.id.fapiao_tv));
		assertEquals("货到付款", text(detail, R.id.payment_tv));
		assertEquals("198.00", text(detail, R.id.money_tv));
		// money_tv shows the bare amount, while total_tv carries a currency sign and a space.
		assertEquals("￥ 218.00", text(detail, R.id.total_tv));
		ListView goods = detail.findViewById(R.id.cakeListView);
		// Goods, paid extras and free packs are three separate lists, each checked through its
		// first row's name.
		assertEquals("黑森林蛋糕", text(goods.getAdapter().getView(0, null, goods), R.id.my_shopping_cart_item_tv_name));
		ListView extras = detail.findViewById(R.id.order_paygoods_list);
		assertEquals("生日蜡烛", text(extras.getAdapter().getView(0, null, extras), R.id.my_shopping_cart_item_tv_name));
		ListView packs = detail.findViewById(R.id.order_freegoods_list);
		assertEquals("礼品包装", text(packs.getAdapter().getView(0, null, packs), R.id.my_shopping_cart_item_tv_name));
	}

	@Test
	public void abnormalReportKeepsChineseNoteAndLeavesTheList() {
		CourierActivity home = logIn();
		DeliveryActivity shipping = open(home, R.id.shipping, DeliveryActivity.class);
		XListView list = shipping.findViewById(R.id.delivery_listView);
		Shop.waitFor(() -> count(list) == 3);
		// bt2 on a row opens the abnormal report for that order.
		row(list, 0).findViewById(R.id.bt2).performClick();
		Intent report = shadowOf(shipping).getNextStartedActivity();
		JoabnomalActivity abnormal = Robolectric.buildActivity(JoabnomalActivity.class, report).setup().get();

		// The pop view opens the reason popup. Choosing cake_lost writes that reason's label into
		// abnomal.
		abnormal.findViewById(R.id.pop).performClick();
		popup().getContentView().findViewById(R.id.cake_lost).performClick();
		assertEquals("客户失联", text(abnormal, R.id.abnomal));
		((EditText) abnormal.findViewById(R.id.abnol_et)).setText("客户电话打不通");
		// The counter runs down from 500. The seven-character note leaves 493, each Chinese
		// character counting as one.
		assertEquals("还有493个字可以输入", text(abnormal, R.id.er_num));
		abnormal.findViewById(R.id.confirm).performClick();
		Shop.waitFor(abnormal::isFinishing);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		// The server records state abnormal, error code "8" for the chosen reason, and the note
		// unchanged.
		assertEquals("abnormal", order("5001").get("state").getAsString());
		assertEquals("8", order("5001").get("error").getAsString());
		assertEquals("客户电话打不通", order("5001").get("error_note").getAsString());

		// Hands the report's own result code and intent back to the list. The list then drops
		// 5001, leaving two rows with 5002 first.
		shadowOf(shipping).receiveResult(report, shadowOf(abnormal).getResultCode(), shadowOf(abnormal).getResultIntent());
		assertEquals(2, count(list));
		assertEquals("2026121510002", text(row(list, 0), R.id.ordernum_text));
	}

	/** The list of abnormal-order tab {@code tab}, once loaded. */
	private static XListView tab(YiChanDingDanActivity a, int tab) {
		ViewPager pages = a.findViewById(R.id.myorder_viewPager);
		// Reads the fragment at index tab from the pager's adapter and finds its list. It then
		// waits until the list has its own adapter, meaning its first load has finished.
		Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(tab);
		XListView list = page.getView().findViewById(R.id.xListView);
		Shop.waitFor(() -> own(list) != null);
		return list;
	}

	@Test
	public void abnormalTabsListEachTypeRefreshAndSignOff() {
		CourierActivity home = logIn();
		YiChanDingDanActivity abnormal = open(home, R.id.bad, YiChanDingDanActivity.class);
		ViewPager pages = abnormal.findViewById(R.id.myorder_viewPager);
		// Tab 0 holds all three abnormal orders.
		XListView all = tab(abnormal, 0);
		assertEquals(3, count(all));
		// Tabs 1 to 3 each hold one abnormal type, in the order of 5007, 5008 and 5009.
		String[] types = { "2026121410007", "2026121410008", "2026121410009" };
		int[] tabs = { R.id.waiting_send_goods, R.id.waiting_get_goods, R.id.waiting_comments };
		for (int i = 0; i < 3; i++) {
			abnormal.findViewById(tabs[i]).performClick();
			// Clicking a tab header moves the pager to page i + 1.
			assertEquals(i + 1, pages.getCurrentItem());
			XListView list = tab(abnormal, i + 1);
			assertEquals(1, count(list));
			assertEquals(types[i], text(row(list, 0), R.id.ordernum_text));
		}
		// 5008's row shows its note with a prefix, and 5009's bt3 shows the cancelled label
		// instead of a sign-off.
		assertEquals("备注：电话无人接听", text(row(tab(abnormal, 2), 0), R.id.beizhu));
		assertEquals("已取消", text(row(tab(abnormal, 3), 0), R.id.bt3));

		XListView lost = tab(abnormal, 2);
		// Signing off from tab 2 empties that tab and marks 5008 finished.
		row(lost, 0).findViewById(R.id.bt3).performClick();
		Shop.waitFor(() -> count(lost) == 0);
		assertEquals("finished", order("5008").get("state").getAsString());

		abnormal.findViewById(R.id.waiting_money).performClick();
		// Each load sets a new adapter, which leaves Robolectric's list (never in touch mode)
		// scrolled past its pull header: the test makes the call a pull ends in.
		Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(0);
		((XListView.IXListViewListener) page).onRefresh();
		// Lets a second pass before the reload is awaited. Tab 0 then holds 5007 and 5009.
		Shop.pass(1000);
		Shop.waitFor(() -> count(all) == 2);

		// A sign-off refused for an ended session closes its progress dialog.
		shop.state.expireSessions();
		row(all, 0).findViewById(R.id.bt3).performClick();
		// The wait passes only once the progress dialog is dismissed. The order stays abnormal
		// because the server refused.
		Shop.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("abnormal", order("5007").get("state").getAsString());
	}

	@Test
	public void abnormalTabsPageAgainFromTheFirstAfterARefresh() {
		// Brings each abnormal type to eleven orders, so every type tab has a second page of one.
		elevenAbnormalOfEachType();
		CourierActivity home = logIn();
		YiChanDingDanActivity abnormal = open(home, R.id.bad, YiChanDingDanActivity.class);
		ViewPager pages = abnormal.findViewById(R.id.myorder_viewPager);
		int[] tabs = { R.id.waiting_money, R.id.waiting_send_goods, R.id.waiting_get_goods, R.id.waiting_comments };
		for (int i = 0; i < 4; i++) {
			abnormal.findViewById(tabs[i]).performClick();
			// For each tab: load ten, then more, and remember row 10, the first row of page two.
			// Then refresh back to ten and load more again. The same row count and the same row 10
			// are only reached if the refresh reset paging to the first page.
			XListView list = tab(abnormal, i);
			XListView.IXListViewListener page = (XListView.IXListViewListener) ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(i);
			Shop.waitFor(() -> count(list) == 10);
			page.onLoadMore();
			Shop.pass(1000);
			Shop.waitFor(() -> count(list) > 10);
			int rows = count(list);
			String pageTwo = text(row(list, 10), R.id.ordernum_text);
			page.onRefresh();
			Shop.pass(1000);
			Shop.waitFor(() -> count(list) == 10);
			page.onLoadMore();
			Shop.pass(1000);
			Shop.waitFor(() -> count(list) == rows);
			assertEquals(pageTwo, text(row(list, 10), R.id.ordernum_text));
		}
	}

	@Test
	public void abnormalRowReusedKeepsItsOwnSignOffNotePoundsAndPictures() {
		// An empty note for 5007 must hide its note row.
		order("5007").addProperty("error_note", "");
		// 5008 gets a second cake, and a copy of it, 50080, a third.
		JsonArray goods = order("5008").getAsJsonArray("goods");
		// 5008 now has two goods. The copy 50080 gets a third, so the rows differ in goods count.
		goods.add(goods.get(0).deepCopy());
		JsonObject three = order("5008").deepCopy();
		three.addProperty("order_id", "50080");
		three.getAsJsonArray("goods").add(goods.get(0).deepCopy());
		shop.state.table("courier_orders").add(three);
		CourierActivity home = logIn();
		YiChanDingDanActivity abnormal = open(home, R.id.bad, YiChanDingDanActivity.class);
		XListView all = tab(abnormal, 0);
		// Four rows in tab 0: 5007, 5008, 5009 and 50080 at positions 0 to 3.
		Shop.waitFor(() -> count(all) == 4);
		// The list hands 5007's view on to 5009's row, as it does while scrolling.
		View view = own(all).getView(0, null, all);
		assertEquals(View.GONE, view.findViewById(R.id.beizhu).getVisibility());
		// Rebinding 5007's hidden-note view for 5009 must show 5009's note and cancelled label.
		own(all).getView(2, view, all);
		assertEquals(View.VISIBLE, view.findViewById(R.id.beizhu).getVisibility());
		assertEquals("备注：客户要求取消", text(view, R.id.beizhu));
		assertEquals("已取消", text(view, R.id.bt3));
		// Clicking the reused view's button must act for 5009, not for 5007 whose view it first
		// was. 5007 must stay abnormal.
		view.findViewById(R.id.bt3).performClick();
		Shop.pass(500);
		// The pass and quiet let any request the click sent reach the stub before the state is
		// read.
		Shop.quiet();
		assertEquals("abnormal", order("5007").get("state").getAsString());
		// The bread's view goes back to 5007's 1磅 cake, then to two goods (5008) and three (50080).
		own(all).getView(0, view, all);
		// Rebinding to 5007 must show the weight line again for its one-pound cake.
		assertEquals(View.VISIBLE, view.findViewById(R.id.weight_num).getVisibility());
		assertEquals("磅数x1", text(view, R.id.weight_num));
		own(all).getView(1, view, all);
		own(all).getView(3, view, all);
		// After rebinding from 5008 to 50080 the goods container holds 4 children. The count is
		// pinned so a rebind neither keeps nor loses rows from the previous order.
		assertEquals(4, ((ViewGroup) view.findViewById(R.id.linear)).getChildCount());
	}

	@Test
	public void emptyAbnormalListShowsEmptyTabs() {
		// Turns every abnormal order into a finished one, so no tab has data.
		for (JsonElement e : shop.state.table("courier_orders")) {
			if (e.getAsJsonObject().get("state").getAsString().equals("abnormal")) {
				e.getAsJsonObject().addProperty("state", "finished");
			}
		}
		CourierActivity home = logIn();
		YiChanDingDanActivity abnormal = open(home, R.id.bad, YiChanDingDanActivity.class);
		for (int i = 0; i < 4; i++) {
			// Zero, not -1: an empty reply still sets an adapter on every tab.
			assertEquals(0, count(tab(abnormal, i)));
		}
		// An empty result must leave the screen open.
		assertFalse(abnormal.isFinishing());
	}

	/** Eleven abnormal orders of each type: 33 in all. */
	private void elevenAbnormalOfEachType() {
		// Ten copies of each of 5007, 5008 and 5009 get ids like 50070 and an order_sn with the
		// digit appended. That gives eleven distinct orders per type.
		for (String id : new String[] { "5007", "5008", "5009" }) {
			for (int i = 0; i < 10; i++) {
				JsonObject copy = order(id).deepCopy();
				copy.addProperty("order_id", id + i);
				copy.addProperty("order_sn", copy.get("order_sn").getAsString() + i);
				shop.state.table("courier_orders").add(copy);
			}
		}
	}

	/** The distinct orders a list shows. */
	private static int distinct(ListView list) {
		// Binds every position through one reused view and collects the order numbers. A
		// duplicated or stale row lowers the result below the row count.
		Set<String> orders = new HashSet<String>();
		View view = null;
		for (int i = 0; i < count(list); i++) {
			view = own(list).getView(i, view, list);
			orders.add(text(view, R.id.ordernum_text));
		}
		return orders.size();
	}

	@Test
	public void abnormalTypeTabsPageOnAndCloseBeforeTheirReplies() {
		elevenAbnormalOfEachType();
		logIn();
		// Opens the abnormal-order screen directly after login, without going through the home
		// screen.
		ActivityController<DelivryAbnormalOrderActivity> screen = Robolectric.buildActivity(DelivryAbnormalOrderActivity.class).setup();
		ViewPager pages = screen.get().findViewById(R.id.delivery_viewpager);
		// Expected distinct orders after one load-more: the first tab reaches 10 + 10 = 20 of the
		// 33, and each type tab has all 11 of its type.
		int[] rows = { 20, 11, 11, 11 };
		XListView.IXListViewListener[] tabs = new XListView.IXListViewListener[4];
		for (int i = 0; i < 4; i++) {
			Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(i);
			tabs[i] = (XListView.IXListViewListener) page;
			// The fragment's view exists only once the pager has created it, so it is waited for
			// before the list is read.
			Shop.waitFor(() -> page.getView() != null);
			XListView list = page.getView().findViewById(R.id.delivery_xListView);
			Shop.waitFor(() -> count(list) == 10);
			tabs[i].onLoadMore();
			Shop.waitFor(() -> count(list) > 10);
			assertEquals(rows[i], distinct(list));
			// A refresh followed by load-more must give the same distinct count again, with no
			// rows repeated across pages.
			tabs[i].onRefresh();
			Shop.waitFor(() -> count(list) == 10);
			tabs[i].onLoadMore();
			Shop.waitFor(() -> count(list) > 10);
			assertEquals(rows[i], distinct(list));
		}

		// The session ends, and the screen closes before the lists' refusals land.
		shop.state.expireSessions();
		for (XListView.IXListViewListener tab : tabs) {
			tab.onRefresh();
		}
		// Destroys the screen before the refused replies arrive. Shop.quiet then lets those
		// replies finish against the destroyed screen.
		screen.pause().stop().destroy();
		Shop.quiet();
	}

	@Test
	public void searchListsMatchingOrdersOrNoGoods() {
		CourierActivity home = logIn();
		home.findViewById(R.id.title_img_left).performClick();
		EditText search = home.findViewById(R.id.search_orderet);
		tapInto(home, search);
		search.setText("芒果");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchOrderActivity found = Robolectric.buildActivity(SearchOrderActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		XListView list = found.findViewById(R.id.order_listview);
		// Two orders match the keyword: 5002 first, then the abnormal order with order_sn
		// 2026121410008.
		Shop.waitFor(() -> count(list) == 2);
		assertEquals("2026121510002", text(row(list, 0), R.id.ordernum_text));
		assertEquals("2026121410008", text(row(list, 1), R.id.ordernum_text));
		// A copy of 5002 under order_id 6100 also matches. A pull must reload and show three.
		JsonObject another = order("5002").deepCopy();
		another.addProperty("order_id", "6100");
		shop.state.table("courier_orders").add(another);
		pullToRefresh(list);
		Shop.waitFor(() -> count(list) == 3);
		assertEquals(View.GONE, found.findViewById(R.id.no_goods).getVisibility());

		// A keyword with no match shows no_goods and hides the list.
		search.setText("蛋挞");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchOrderActivity none = Robolectric.buildActivity(SearchOrderActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		Shop.waitFor(() -> none.findViewById(R.id.no_goods).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.order_listview).getVisibility());

		// The list hands 5001's view (to sign off) and 5004's (finished) on to 5009's (cancelled),
		// then the first back to 5001's, as it does while scrolling.
		search.setText("深圳");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchOrderActivity all = Robolectric.buildActivity(SearchOrderActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		XListView rows = all.findViewById(R.id.order_listview);
		// All nine seeded orders match the city. Positions 0, 2 and 7 are 5001, 5004 and 5009.
		Shop.waitFor(() -> count(rows) == 9);
		View view = own(rows).getView(0, null, rows);
		own(rows).getView(7, view, rows);
		assertEquals("已取消", text(view, R.id.bt3));
		// The click on the reused view's button must not sign off 5001, whose view it first was.
		view.findViewById(R.id.bt3).performClick();
		Shop.pass(500);
		Shop.quiet();
		assertEquals("shipping", order("5001").get("state").getAsString());
		View finished = own(rows).getView(2, null, rows);
		// Finished orders hide bt3. Rebinding that view for 5009 must make it visible again.
		assertEquals(View.GONE, finished.findViewById(R.id.bt3).getVisibility());
		own(rows).getView(7, finished, rows);
		assertEquals(View.VISIBLE, finished.findViewById(R.id.bt3).getVisibility());
		own(rows).getView(0, view, rows);
		// Rebinding back to 5001 must restore the sign-off label.
		assertEquals("确认签收", text(view, R.id.bt3));
	}
}
