/*
 * Robolectric tests that drive the order-list tabs, the order detail and the comment screens
 * against the ShopServer held in shop, whose in-memory tables the tests both seed and read back.
 * Each test logs in, reaches screens through helpers that copy a user's steps (openMyOrders,
 * detailOf, act, pullToRefresh, rate), and then uses Shop.waitFor to poll until the asynchronous
 * replies have reached the views. Results are checked on the views and on the server's order rows,
 * which order() looks up. The pager tabs are indexed 0 unpaid, 1 paid and awaiting shipping, 2
 * shipped, 3 received, as the tab-button assertions below show.
 */
package com.obsalio;

import static com.obsalio.Shop.row;
import static com.obsalio.Shop.rows;
import static com.obsalio.Shop.text;
import static com.obsalio.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.obsalio.activity.CommentActivity;
import com.obsalio.activity.GoodsCommentActivity;
import com.obsalio.activity.GoodsPaySelectActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.MyOrderActivity;
import com.obsalio.activity.MyOrderDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.adapter.OrderViewPagerAdapter;
import com.obsalio.stub.ShopServer;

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

@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {
	/**
	 * Set before every test; order() and the direct edits of shop.state go through it, so tests
	 * can change an order behind the app's back.
	 */
	private ShopServer shop;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		// Fetched again before each test, so the helpers read the server of the test that is
		// running.
		shop = Shop.server();
	}

	@Test
	public void fourTabsListOrdersWithRefreshAndMore() {
		// Logging in comes before any screen is opened; every list and detail below is loaded
		// after it.
		Shop.logIn(null, "13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		ListView unpaid = tabList(orders, 0);
		// The first page of the unpaid tab arrives asynchronously; five rows, newest first, so row
		// 0 is the order numbered ending 5006.
		Shop.waitFor(() -> rows(unpaid) == 5);
		assertEquals("订单编号：202612065006", text(row(unpaid, 0), R.id.order_id_tv));

		// Cancel the newest from its row: it leaves the list, so the second page comes back empty.
		row(unpaid, 0).findViewById(R.id.cannelOrder_btn).performClick();
		Shop.waitFor(() -> rows(unpaid) == 4);
		// The server row itself must change, not only the list.
		assertEquals("cancelled", order("5006").get("status").getAsString());
		// The footer is the adapter's last item, and clicking it asks for the next page.
		footer(unpaid).performClick();
		Shop.pass(1000);
		Shop.quiet();
		// Waiting for the loading dialog to close shows that the page reply was handled; the list
		// must then keep its four rows and stay visible rather than being blanked by the empty
		// page.
		Shop.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, rows(unpaid));
		assertEquals(View.VISIBLE, unpaid.getVisibility());

		// A refresh reloads the first page, which fills back to five rows from the remaining
		// unpaid orders.
		pullToRefresh(unpaid);
		Shop.pass(2000);
		Shop.waitFor(() -> rows(unpaid) == 5);

		ViewPager pager = orders.findViewById(R.id.myorder_viewPager);
		// Each tab button moves the pager: waiting_send_goods to page 1, waiting_comments to 3,
		// waiting_get_goods to 2.
		orders.findViewById(R.id.waiting_send_goods).performClick();
		assertEquals(1, pager.getCurrentItem());
		ListView paid = tabList(orders, 1);
		Shop.waitFor(() -> rows(paid) == 2);
		assertEquals("实付：￥168.00", text(row(paid, 0), R.id.shouldPaly_tv));
		orders.findViewById(R.id.waiting_comments).performClick();
		assertEquals(3, pager.getCurrentItem());
		Shop.waitFor(() -> rows(tabList(orders, 3)) == 2);

		// The shipped tab: confirm its only order from the row; refreshed, the tab is empty.
		orders.findViewById(R.id.waiting_get_goods).performClick();
		assertEquals(2, pager.getCurrentItem());
		ListView shipped = tabList(orders, 2);
		Shop.waitFor(() -> rows(shipped) == 1);
		// On the shipped tab the same row button confirms receipt instead of cancelling.
		row(shipped, 0).findViewById(R.id.cannelOrder_btn).performClick();
		Shop.waitFor(() -> rows(shipped) == 0);
		assertTrue(ShadowToast.showedToast("成功确认订单！"));
		assertEquals("received", order("5009").get("status").getAsString());
		pullToRefresh(shipped);
		Shop.pass(2000);
		// ll is the empty-tab placeholder of page 2; after the refresh finds no shipped orders it
		// shows and the list itself is GONE.
		View empty = tabView(orders, 2).findViewById(R.id.ll);
		Shop.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shipped.getVisibility());
		// Earlier screens started by this activity are dropped, so the next started activity is
		// the one guangguang_btn opens.
		shadowOf(orders).clearNextStartedActivities();
		empty.findViewById(R.id.guangguang_btn).performClick();
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is opened on its tab 1.
		assertEquals(1, next.getIntExtra("id", 0));
	}

	@Test
	public void orderDetailShowsTheOrderAndItsActionsMoveIt() {
		Shop.logIn(null, "13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		ListView unpaid = tabList(orders, 0);
		Shop.waitFor(() -> rows(unpaid) == 5);

		// From the row, paying opens the pay choice with that order.
		row(unpaid, 3).findViewById(R.id.nowPlay_btn).performClick();
		// Row 3 of the unpaid tab is order 5003; the pay screen gets its id and amount as string
		// extras.
		Intent pay = shadowOf(orders).getNextStartedActivity();
		assertEquals(GoodsPaySelectActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("5003", pay.getStringExtra("order_id"));
		assertEquals("168.00", pay.getStringExtra("money"));

		// The detail, from a row.
		row(unpaid, 3).performClick();
		Intent open = shadowOf(orders).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail is built from the very intent the row started.
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, open).setup().get();
		// The pay label on the main button is the sign that the detail's reply has been applied.
		Shop.waitFor(() -> "立即支付".equals(text(detail, R.id.btn_make_sure)));
		assertEquals("202612035003", text(detail, R.id.order_id_tv));
		assertEquals("待付款", text(detail, R.id.state_tv));
		assertEquals("小林", text(detail, R.id.addres_name_txt));
		assertEquals("广东省深圳市南山区科技园路1号", text(detail, R.id.address_tv));
		// 商品金额 + 运费 = 实付款.
		assertEquals("￥158.00", text(detail, R.id.money_tv));
		assertEquals("￥168.00", text(detail, R.id.total_tv));
		assertEquals("+ ￥10.00", text(detail, R.id.yunfei_tv));
		assertEquals("2026-11-04 14:00-16:00", text(detail, R.id.peisongshijian_tv));
		assertEquals("下单时间：2026-11-03 10:03:00", text(detail, R.id.time_tv));
		assertEquals(1, ((ListView) detail.findViewById(R.id.cakeListView)).getAdapter().getCount());
		assertEquals("取消订单", text(detail, R.id.btn_make_sure2));

		detail.findViewById(R.id.btn_make_sure).performClick();
		pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoodsPaySelectActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("5003", pay.getStringExtra("order_id"));
		assertEquals("168.00", pay.getStringExtra("money"));
		// Opening the pay screen alone leaves the server's order unpaid.
		assertEquals("unpaid", order("5003").get("status").getAsString());

		// The second button cancels; the status, then the toast, are waited for, and the detail
		// returns to the order list.
		detail.findViewById(R.id.btn_make_sure2).performClick();
		Shop.waitFor(() -> "cancelled".equals(order("5003").get("status").getAsString()));
		Shop.waitFor(() -> ShadowToast.showedToast("操作成功了！"));
		assertEquals(MyOrderActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// Confirm receipt of the shipped order, delete the commented one.
		act(detailOf("5009"), "确认收货");
		Shop.waitFor(() -> "received".equals(order("5009").get("status").getAsString()));
		// Confirming receipt also opens the order for comment on the server.
		assertEquals("1", order("5009").get("allow_comment").getAsString());
		act(detailOf("5011"), "删除订单");
		// Deleting removes the row from the orders table, so the lookup finds nothing.
		Shop.waitFor(() -> order("5011") == null);

		// Each is in its new tab.
		MyOrderActivity again = openMyOrders();
		// A new list screen reloads all four tabs: unpaid still fills a page, received now holds
		// two orders, and shipped shows its empty placeholder.
		Shop.waitFor(() -> rows(tabList(again, 0)) == 5 && rows(tabList(again, 3)) == 2
				&& tabView(again, 2).findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		// The newly received 5009 is row 1 of the received tab and offers a comment.
		assertEquals("订单编号：202612095009", text(row(tabList(again, 3), 1), R.id.order_id_tv));
		assertEquals("去评价", text(row(tabList(again, 3), 1), R.id.nowPlay_btn));
	}

	@Test
	public void commentAnOrderClosesItsComment() {
		Shop.logIn(null, "13800000001", "123456");
		// From a message the detail opens with no list behind it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class);
		open.putExtra("order_id", "5010");
		open.putExtra("msgType", "message");
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, open).setup().get();
		// The comment label on the main button is the sign that order 5010 has loaded.
		Shop.waitFor(() -> "去评价".equals(text(detail, R.id.btn_make_sure)));
		detail.findViewById(R.id.btn_make_sure).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());

		CommentActivity comment;
		// A slow server: submit tapped before the goods have come sends nothing.
		synchronized (shop.state) {
			comment = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
			comment.findViewById(R.id.btn_sure_comment_rl).performClick();
		}
		ListView goods = comment.findViewById(R.id.comment_xListView);
		Shop.waitFor(() -> rows(goods) == 2);
		assertEquals("黑森林蛋糕", text(row(goods, 0), R.id.name_goods));
		View cake = row(goods, 0);
		rate((RatingBar) cake.findViewById(R.id.goods_rb), 5);
		// The text holds "+", "=" and "&", which must reach the server unchanged, as asserted
		// below.
		type(cake, R.id.comment_content, "奶油+芒果=好吃&不腻");
		// The macarons get words and no stars.
		View macaron = row(goods, 1);
		type(macaron, R.id.comment_content, "有点甜");
		// send_rb becomes the order's shippingrank (4) and buy_rb its servicerank (5).
		rate((RatingBar) comment.findViewById(R.id.send_rb), 4);
		rate((RatingBar) comment.findViewById(R.id.buy_rb), 5);
		comment.findViewById(R.id.btn_sure_comment_rl).performClick();
		Shop.waitFor(() -> comment.isFinishing());
		assertTrue(ShadowToast.showedToast("评论成功！"));

		JsonObject o = order("5010");
		// Once commented, the order no longer allows a comment.
		assertEquals("0", o.get("allow_comment").getAsString());
		assertEquals("4", o.getAsJsonObject("comment").get("shippingrank").getAsString());
		assertEquals("5", o.getAsJsonObject("comment").get("servicerank").getAsString());
		JsonObject first = shop.state.table("comments").get(0).getAsJsonObject();
		JsonObject second = shop.state.table("comments").get(1).getAsJsonObject();
		assertEquals("101", first.get("goods_id").getAsString());
		assertEquals("奶油+芒果=好吃&不腻", first.get("content").getAsString());
		assertEquals("5", first.get("rank").getAsString());
		assertEquals("有点甜", second.get("content").getAsString());
		// A goods row left without stars is stored with rank "0", not skipped.
		assertEquals("0", second.get("rank").getAsString());
		// The goods comment screen for the macaron's goods_id must show the stored text and a zero
		// rating.
		Intent macaronComments = new Intent(RuntimeEnvironment.getApplication(), GoodsCommentActivity.class)
				.putExtra("goods_id", second.get("goods_id").getAsString());
		GoodsCommentActivity shown = Robolectric.buildActivity(GoodsCommentActivity.class, macaronComments).setup().get();
		ListView shownList = shown.findViewById(R.id.goods_comment_components_lv);
		Shop.waitFor(() -> rows(shownList) > 0);
		assertEquals("有点甜", text(row(shownList, 0), R.id.comments_content));
		assertEquals(0f, ((RatingBar) row(shownList, 0).findViewById(R.id.goods_comment_rb)).getRating(), 0f);

		// The orders screen opens after the comment's news, and the order offers no comment.
		MyOrderActivity orders = openMyOrders();
		ListView received = tabList(orders, 3);
		Shop.waitFor(() -> rows(received) == 2);
		// The commented order is row 1 of the received tab, and its button shows it as already
		// commented.
		assertEquals("订单编号：202612005010", text(row(received, 1), R.id.order_id_tv2));
		assertEquals("已评价", text(row(received, 1), R.id.nowPlay_btn2));
		assertEquals("删除订单", text(detailOf("5010"), R.id.btn_make_sure));
	}

	@Test
	public void confirmingReceiptIsRefusedBeforeShipping() {
		Shop.logIn(null, "13800000001", "123456");
		MyOrderDetailActivity detail = detailOf("5007");
		assertEquals("已付款，待发货", text(detail, R.id.state_tv));
		// Paid from the balance: its lines add up, 198.00 + 10.00 − 208.00.
		assertEquals("- ￥208.00", text(detail, R.id.yue_tv));
		assertEquals("￥0.00", text(detail, R.id.total_tv));
		// A paid order awaiting shipping has no second action.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_make_sure2).getVisibility());
		detail.findViewById(R.id.btn_make_sure).performClick();
		assertTrue(ShadowToast.showedToast("西伦正在为您安排发货..."));
		// After a second, still no screen has opened and the server status is unchanged.
		Shop.pass(1000);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("paid", order("5007").get("status").getAsString());
	}

	@Test
	public void cancellingAnOrderPaidMeanwhileKeepsItsRow() {
		Shop.logIn(null, "13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		ListView unpaid = tabList(orders, 0);
		Shop.waitFor(() -> rows(unpaid) == 5);
		// Paid on another device while the list was open: the stand-in refuses the cancel.
		order("5006").addProperty("status", "paid");
		row(unpaid, 0).findViewById(R.id.cannelOrder_btn).performClick();
		// The server refuses, the toast is shown, and the row stays in the list.
		Shop.waitToast("该订单不能取消");
		assertEquals(5, rows(unpaid));
		assertEquals("paid", order("5006").get("status").getAsString());
	}

	/** Four more cash-on-delivery orders awaiting shipping, the newest with two goods; four more received ones. */
	@Test
	public void paidAndReceivedTabsKeepTheirRowsWhenAPageComesBackEmpty() throws Exception {
		// Eight copies: i 0 to 3 copy 5008 into ids 5013 to 5016, i 4 to 7 copy 5011 into ids 5017
		// to 5020, each with its own order_sn.
		for (int i = 0; i < 8; i++) {
			JsonObject copy = order(i < 4 ? "5008" : "5011").deepCopy();
			copy.addProperty("order_id", String.valueOf(5013 + i));
			copy.addProperty("order_sn", "20261213" + (5013 + i));
			shop.state.table("orders").add(copy);
		}
		// Order 5016 gets the second goods line of 5010 appended, giving it two goods.
		order("5016").getAsJsonArray("goods").add(order("5010").getAsJsonArray("goods").get(1).deepCopy());
		Shop.logIn(null, "13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		ListView paid = tabList(orders, 1);
		Shop.waitFor(() -> rows(paid) == 5);

		// Cancelled from its row, an order leaves the list; the next page then comes back empty.
		row(paid, 1).findViewById(R.id.delete_btn).performClick();
		Shop.waitFor(() -> rows(paid) == 4);
		assertEquals("cancelled", order("5015").get("status").getAsString());
		footer(paid).performClick();
		Shop.pass(1000);
		Shop.quiet();
		assertEquals(4, rows(paid));
		assertEquals(View.VISIBLE, paid.getVisibility());

		// With the server out of reach, cancelling the two-goods order closes its dialog.
		int port = Integer.parseInt(shop.baseUrl().replaceAll(".*:", ""));
		shop.stop();
		try {
			// The two-goods row uses its own cancel button; its dialog must open and then close
			// when the request fails.
			row(paid, 0).findViewById(R.id.delete_btn2).performClick();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			Shop.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restarted in finally, so later steps, and a failing assertion above, still leave the
			// server running.
			shop.start(port);
		}
		assertEquals(4, rows(paid));
		// With the server down, the order stays paid and its row stays listed.
		assertEquals("paid", order("5016").get("status").getAsString());
		pullToRefresh(paid);
		Shop.pass(2100);
		// Refreshing after the restart brings the paid tab back to a full page.
		Shop.waitFor(() -> rows(paid) == 5);

		// A received order deleted from its detail: the received tab's next page is empty.
		ListView received = tabList(orders, 3);
		Shop.waitFor(() -> rows(received) == 5);
		// The received order 5020 is deleted from its detail, outside the list.
		act(detailOf("5020"), "删除订单");
		Shop.waitFor(() -> order("5020") == null);
		footer(received).performClick();
		Shop.pass(1000);
		Shop.quiet();
		assertEquals(5, rows(received));
		assertEquals(View.VISIBLE, received.getVisibility());
	}

	@Test
	public void leavingTheOrdersWhileARefreshWaits() {
		Shop.logIn(null, "13800000001", "123456");
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		ListView received = tabList(screen.get(), 3);
		Shop.waitFor(() -> rows(received) == 2);
		Shop.quiet();
		pullToRefresh(received);
		screen.pause().stop().destroy();
		Shop.pass(2500);
		Shop.quiet();

		// Left before the first pages have come: their replies find no screen.
		synchronized (shop.state) {
			Robolectric.buildActivity(MyOrderActivity.class).setup().pause().stop().destroy();
		}
		Shop.quiet();
	}

	// A user's steps.

	/** "我的订单" on the "me" tab. */
	private MyOrderActivity openMyOrders() {
		Intent me = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		me.putExtra("id", 4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, me).setup().get();
		return Shop.open(main, R.id.personal_myorder, MyOrderActivity.class);
	}

	private MyOrderDetailActivity detailOf(String orderId) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class);
		open.putExtra("order_id", orderId);
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, open).setup().get();
		Shop.waitFor(() -> !text(detail, R.id.time_tv).isEmpty());
		return detail;
	}

	private void act(MyOrderDetailActivity detail, String action) {
		assertEquals(action, text(detail, R.id.btn_make_sure));
		detail.findViewById(R.id.btn_make_sure).performClick();
	}

	/**
	 * One finger drag: down at y 10, ten moves in 60 px steps with rising event times, up at y 610
	 * after 700 ms, which reads as a pull of the list's top downwards.
	 */
	private static void pullToRefresh(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 600; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 610, 0));
	}

	/** Stars given by the arrow key, as a user does. */
	private static void rate(RatingBar bar, int stars) {
		// One right-arrow key press per star, so stars presses move the bar's rating up from where
		// it is.
		for (int i = 0; i < stars; i++) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	// Reading the screens.

	private static View tabView(MyOrderActivity orders, int tab) {
		ViewPager pager = orders.findViewById(R.id.myorder_viewPager);
		// Each pager page is a fragment the adapter returns by index, and its view holds the tab's
		// list or placeholder.
		return ((OrderViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	private static ListView tabList(MyOrderActivity orders, int tab) {
		return (ListView) tabView(orders, tab).findViewById(R.id.xListView);
	}

	private static View footer(ListView list) {
		// The last adapter position is the load-more footer, built fresh for clicking.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private JsonObject order(String id) {
		// Returns null once the order has been deleted from the table, which the tests rely on.
		return shop.state.find("orders", "order_id", id);
	}
}
