/*
 * Robolectric tests of placing and paying for an order. They cover the buy-now sheet, every option
 * screen the order screen opens (address, send way, pay way, send time, invoice, message, paid and
 * free extras, coupons), submission, and the WeChat, Alipay and UnionPay pay paths. An option
 * screen is reached by open(), which taps a row and builds the activity the order screen started
 * for a result; back() then hands that screen's result code and intent to the order screen, so the
 * two are always called in that order. Submissions are checked in shop.state's tables, and the pay
 * SDK classes are reset in setUp so the values they record (last tn, last order info, last pay
 * request) belong to the current test.
 */
package com.obsalio;

import static com.obsalio.Shop.own;
import static com.obsalio.Shop.text;
import static com.obsalio.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsalio.activity.AddCouponActivity;
import com.obsalio.activity.AddressManager;
import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.GoodsPaySelectActivity;
import com.obsalio.activity.MyOrderActivity;
import com.obsalio.activity.MyOrderDetailActivity;
import com.obsalio.activity.OrderCouponActivity;
import com.obsalio.activity.OrderDetailActivity;
import com.obsalio.activity.OrderGoodsFreeActivity;
import com.obsalio.activity.OrderGoodsPayActivity;
import com.obsalio.activity.OrderInvoiceActivity;
import com.obsalio.activity.OrderPayWayActivity;
import com.obsalio.activity.OrderSendWayActivity;
import com.obsalio.activity.OrderWriteMessagectivity;
import com.obsalio.activity.R;
import com.obsalio.activity.SelectSendTimeActivity;
import com.obsalio.activity.wxapi.WXPayEntryActivity;
import com.obsalio.model.CouponPojo;
import com.obsalio.stub.ShopServer;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.PickerView;
import com.obsalio.xlistview.XListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	private ShopServer shop;
	/**
	 * The application context that every hand-built intent is made with.
	 */
	private Application app;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
		app = RuntimeEnvironment.getApplication();
		// The pay SDK hooks are cleared before each test, so waits on their last request see only
		// this test's calls.
		WXAPIFactory.resetForTest();
		PayTask.resetForTest();
		UPPayAssistEx.resetForTest();
		// The shop takes orders for every slot of today too, whatever the hour the test runs at.
		shop.state.data.getAsJsonObject("shipping_times").addProperty("lead_hours", -24);
		Shop.logIn(null, "13800000001", "123456");
	}

	/** The order screen as the buy-now sheet opens it, its goods loaded. */
	private OrderDetailActivity buyNow(String goodsId, String spec, String number) {
		// type "1" is how the buy-now sheet opens the order screen, with goods, spec and number as
		// string extras.
		Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("type", "1")
				.putExtra("goods_id", goodsId).putExtra("spec", spec).putExtra("number", number);
		return loaded(intent);
	}

	private OrderDetailActivity loaded(Intent intent) {
		return loaded(Robolectric.buildActivity(OrderDetailActivity.class, intent));
	}

	private OrderDetailActivity loaded(ActivityController<OrderDetailActivity> controller) {
		OrderDetailActivity order = controller.setup().get();
		ListView goods = order.findViewById(R.id.order_goods_list);
		// Both the goods list and the default address name must have arrived before a test touches
		// the screen.
		Shop.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0
				&& "小林".equals(text(order, R.id.addres_name_txt)));
		return order;
	}

	/** Taps {@code row} of the order screen and builds the option screen it opens for a result. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(OrderDetailActivity order, int row, Class<T> screen) {
		order.findViewById(row).performClick();
		// Only peeked, so the for-result start stays queued for back() to take.
		Intent intent = shadowOf(order).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The option screen, closed, hands its result back to the order screen. */
	/** The extras list of an extras screen, once its three rows have come. */
	private static ListView extras(Activity screen) {
		ListView list = screen.findViewById(R.id.order_money_components_lv);
		Shop.waitFor(() -> own(list).getCount() == 3);
		return list;
	}

	private void back(OrderDetailActivity order, Activity option) {
		// The option screen must already have finished; then the pending for-result start is taken
		// and its result delivered, as the system does on return.
		assertTrue(option.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		shadowOf(order).receiveResult(asked.intent, shadowOf(option).getResultCode(),
				shadowOf(option).getResultIntent());
	}

	/** Opens the paid extras, ticks or unticks the first one, and saves them into the order. */
	private void tickFirstAccessory(OrderDetailActivity order, boolean ticked) {
		OrderGoodsPayActivity paid = open(order, R.id.order_pay_relative, OrderGoodsPayActivity.class);
		ListView paidList = extras(paid);
		((CheckBox) own(paidList).getView(0, null, paidList).findViewById(R.id.my_shopping_cart_item_cb_select))
				.setChecked(ticked);
		paid.findViewById(R.id.title_txt_right).performClick();
		back(order, paid);
	}

	private void chooseDoor(OrderDetailActivity order) {
		OrderSendWayActivity way = open(order, R.id.order_send_way_relative, OrderSendWayActivity.class);
		// The filled range text is the sign that the send-way reply has loaded.
		Shop.waitFor(() -> !text(way, R.id.order_send_way_range).isEmpty());
		way.findViewById(R.id.send_way_door_txt).performClick();
		way.findViewById(R.id.save).performClick();
		back(order, way);
	}

	private void chooseSendTime(OrderDetailActivity order) {
		SelectSendTimeActivity time = open(order, R.id.order_send_time_relative, SelectSendTimeActivity.class);
		PickerView hours = time.findViewById(R.id.hour_pv);
		Shop.waitFor(() -> hours.getData().size() > 0);
		// Opening the hour picker shows the slot it would pick; here 14:00-16:00 must be offered.
		time.findViewById(R.id.time_ll).performClick();
		assertEquals("14:00-16:00", text(time, R.id.hour_tv));
		time.findViewById(R.id.save).performClick();
		Shop.waitFor(time::isFinishing);
		back(order, time);
	}

	/** The send time screen as the order screen first opens it, its slots loaded. */
	private SelectSendTimeActivity sendTime() {
		SelectSendTimeActivity time = Robolectric.buildActivity(SelectSendTimeActivity.class,
				new Intent(app, SelectSendTimeActivity.class).putExtra("type", "")).setup().get();
		PickerView hours = time.findViewById(R.id.hour_pv);
		Shop.waitFor(() -> hours.getData().size() > 0);
		// The date picker is opened, and 100 ms pass so it settles before scrolling.
		time.findViewById(R.id.date_ll).performClick();
		Shop.pass(100);
		return time;
	}

	/** Scrolls {@code picker} a row at a time, as a finger does, to the nearest row reading {@code text}. */
	private static void scroll(PickerView picker, String text) {
		// When several rows share the text, the one nearest the current index wins.
		int at = picker.getmCurrentSelected(), to = -1;
		for (int i = 0; i < picker.getData().size(); i++) {
			if (text.equals(picker.getData().get(i).getTimechar()) && (to < 0 || Math.abs(i - at) < Math.abs(to - at))) {
				to = i;
			}
		}
		// Each swipe drags a quarter of the picker's height and moves it one row; a target below
		// the current row drags up, for example at 2 and target 5 gives three upward swipes.
		float y = picker.getHeight() / 2f, dy = (to > at ? -1 : 1) * picker.getHeight() / 4f;
		for (int n = Math.abs(to - at); n > 0; n--) {
			long t = SystemClock.uptimeMillis();
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
			picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
		}
	}

	/** Opens the hour picker of {@code time}: the slot it shows. */
	private static String hourOffered(SelectSendTimeActivity time) {
		time.findViewById(R.id.time_ll).performClick();
		return text(time, R.id.hour_tv);
	}

	private JsonObject newestOrder() {
		JsonArray orders = shop.state.table("orders");
		// New orders are appended, so the last row of the table is the one just submitted.
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	private int orderCount() {
		return shop.state.table("orders").size();
	}

	private void submitted(OrderDetailActivity order) {
		order.findViewById(R.id.my_shopping_btn_commit).performClick();
		// The order screen finishes once the server has accepted the submission.
		Shop.waitFor(order::isFinishing);
	}

	/** Submits an order paid at once (cash on delivery or balance): the paid tab of my orders opens; the new order. */
	private JsonObject paidAtOnce(OrderDetailActivity order) {
		submitted(order);
		// Paying at once ends in the success toast and opens the order list on its paid tab (index
		// 1).
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(order).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", 0));
		JsonObject o = newestOrder();
		assertEquals("paid", o.get("status").getAsString());
		return o;
	}

	/** An order of one 2磅 black forest cake, door delivery, paid online: the pay screen it opens. */
	private GoodsPaySelectActivity payScreen() {
		OrderDetailActivity order = buyNow("101", "1012", "1");
		chooseSendTime(order);
		submitted(order);
		Intent next = shadowOf(order).getNextStartedActivity();
		assertEquals(GoodsPaySelectActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GoodsPaySelectActivity.class, next).setup().get();
	}

	@Test
	public void j22BuyNowSheetOpensTheOrderWithGoodsBalanceAddressAndInvoice() {
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(app, GoodsDetailActivity.class).putExtra("goods_id", "101")).setup().get();
		Shop.waitFor(() -> {
			TextView name = detail.findViewById(R.id.goods_detail_name_txt);
			return name != null && "黑森林蛋糕".equals(name.getText().toString());
		});
		detail.findViewById(R.id.goods_detail_buy_go_txt).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertNotNull(sheet);
		RadioGroup specs = sheet.findViewById(R.id.cart_buy_go_rg);
		assertEquals(4, specs.getChildCount());
		// The third spec is 268.0; the add button then raises the number to 2.
		specs.getChildAt(2).performClick();
		assertEquals("￥268.0", ((TextView) sheet.findViewById(R.id.cart_txt_goods_price)).getText().toString());
		sheet.findViewById(R.id.my_shopping_cart_item_btn_add).performClick();
		sheet.findViewById(R.id.cart_makesure_btn).performClick();

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));
		OrderDetailActivity order = loaded(next);
		TextView line = ((ListView) order.findViewById(R.id.order_goods_list)).getAdapter().getView(0, null, null)
				.findViewById(R.id.my_shopping_cart_item_tv_name);
		assertEquals("黑森林蛋糕", line.getText().toString());
		// 2 × 268.00 and the door delivery fee of the default address.
		assertEquals("合计:￥546.00", text(order, R.id.my_shopping_tv_total_money));
		// The account balance offered for paying.
		assertEquals("500.00", text(order, R.id.order_goods_user_price_txt));
		assertEquals("送货上门", text(order, R.id.order_send_way_txt));
		assertEquals("开发票", text(order, R.id.order_invoice_way_txt));
	}

	@Test
	public void j23EveryOptionReturnsIntoTheOrderAndReachesTheShop() {
		OrderDetailActivity order = buyNow("104", "", "1");
		assertEquals("合计:￥28.00", text(order, R.id.my_shopping_tv_total_money));

		AddressManager addresses = open(order, R.id.addres_relative, AddressManager.class);
		ListView list = addresses.findViewById(R.id.address_listview);
		Shop.waitFor(() -> list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The address rows are HashMaps keyed by field; the one with this consignee is tapped.
			if ("林先生".equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("consignee"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		back(order, addresses);
		assertEquals("林先生", text(order, R.id.addres_name_txt));

		chooseDoor(order);
		assertEquals("送货上门", text(order, R.id.order_send_way_txt));

		OrderPayWayActivity pay = open(order, R.id.order_pay_way_relative, OrderPayWayActivity.class);
		Shop.waitFor(() -> !text(pay, R.id.order_pay_accept_txt).isEmpty());
		pay.findViewById(R.id.pay_way_offline_txt).performClick();
		pay.findViewById(R.id.save).performClick();
		back(order, pay);
		assertEquals("货到付款", text(order, R.id.order_pay_way_txt));

		chooseSendTime(order);
		assertTrue(text(order, R.id.order_send_time_txt).endsWith(",14:00-16:00"));

		OrderInvoiceActivity invoice = open(order, R.id.order_invoice_way_relative, OrderInvoiceActivity.class);
		invoice.findViewById(R.id.invoice_have_txt).performClick();
		type(invoice, R.id.order_invoice_value_edit, "深圳某某科技有限公司");
		invoice.findViewById(R.id.save).performClick();
		back(order, invoice);
		assertEquals("深圳某某科技有限公司", text(order, R.id.order_invoice_way_txt));

		OrderWriteMessagectivity note = open(order, R.id.order_leave_mesagme_relative, OrderWriteMessagectivity.class);
		type(note, R.id.order_message_value_edit, "请下午送达");
		note.findViewById(R.id.save).performClick();
		back(order, note);
		assertEquals("请下午送达", text(order, R.id.order_leave_mesagme_txt));

		tickFirstAccessory(order, true);
		// One paid accessory at 5.0 raises the 28.00 total to 33.00.
		assertEquals("共1件配件,金额5.0", text(order, R.id.order_pay_value_txt));
		assertEquals("合计：￥33.00", text(order, R.id.my_shopping_tv_total_money));

		OrderGoodsFreeActivity free = open(order, R.id.order_free_relative, OrderGoodsFreeActivity.class);
		ListView freeList = extras(free);
		((EditText) own(freeList).getView(1, null, freeList).findViewById(R.id.order_birth_flag_other_edit))
				.setText("祝你生日快乐");
		free.findViewById(R.id.title_txt_right).performClick();
		back(order, free);
		assertEquals(1, ((ListView) order.findViewById(R.id.order_freegoods_list)).getAdapter().getCount());

		// Cash on delivery is paid at once, and each option chosen above must be found on the
		// server's new order.
		JsonObject o = paidAtOnce(order);
		assertEquals("cod", o.get("pay_code").getAsString());
		assertEquals("林先生", o.get("consignee").getAsString());
		assertEquals("33.00", o.get("order_amount").getAsString());
		assertEquals("深圳某某科技有限公司", o.get("inv_payee").getAsString());
		assertEquals("请下午送达", o.get("postscript").getAsString());
		assertTrue(o.get("best_time").getAsString().endsWith(" 14:00-16:00"));
		// The ticked paid accessory is sent as a group and the free extra with its greeting as a
		// pack.
		assertEquals("生日蜡烛", o.getAsJsonArray("groups").get(0).getAsJsonObject().get("goods_name").getAsString());
		assertEquals("祝你生日快乐", o.getAsJsonArray("packs").get(0).getAsJsonObject().get("message").getAsString());
	}

	@Test
	public void j23PaidExtrasRowsReusedOrUntickedReturnOnlyTheTickedItems() {
		OrderDetailActivity order = buyNow("104", "", "1");
		OrderGoodsPayActivity paid = open(order, R.id.order_pay_relative, OrderGoodsPayActivity.class);
		ListView paidList = extras(paid);
		View first = own(paidList).getView(0, null, paidList);
		// Rows 0 and 1 are built fresh, and row 1 is ticked.
		View second = own(paidList).getView(1, null, paidList);
		((CheckBox) second.findViewById(R.id.my_shopping_cart_item_cb_select)).setChecked(true);
		// The list scrolls: it draws the ticked 派对帽 on the first row's view, 数字蜡烛 on the second's.
		own(paidList).getView(1, first, paidList);
		own(paidList).getView(2, second, paidList);
		// The reused view shows the tick of the item it now draws, not of its old one.
		assertTrue(((CheckBox) first.findViewById(R.id.my_shopping_cart_item_cb_select)).isChecked());
		assertTrue(!((CheckBox) second.findViewById(R.id.my_shopping_cart_item_cb_select)).isChecked());
		// Row 2 drawn on the ticked row's view shows unticked with a quantity of 1.
		assertEquals("1", text(second, R.id.my_shopping_cart_item_text_value));
		paid.findViewById(R.id.title_txt_right).performClick();
		back(order, paid);
		// Only the item on row 1, at 16.0, comes back.
		assertEquals("共1件配件,金额16.0", text(order, R.id.order_pay_value_txt));

		// Opened again with that pick, a row ticked and unticked is not returned.
		OrderGoodsPayActivity again = open(order, R.id.order_pay_relative, OrderGoodsPayActivity.class);
		ListView againList = extras(again);
		CheckBox third = own(againList).getView(2, null, againList).findViewById(R.id.my_shopping_cart_item_cb_select);
		third.setChecked(true);
		// Ticked and unticked before saving, row 2 must leave the earlier pick as it was.
		third.setChecked(false);
		again.findViewById(R.id.title_txt_right).performClick();
		back(order, again);
		assertEquals("共1件配件,金额16.0", text(order, R.id.order_pay_value_txt));
	}

	@Test
	public void j23FreeExtrasDeselectedOrUntickedAreNotReturned() {
		OrderDetailActivity order = buyNow("104", "", "1");
		OrderGoodsFreeActivity free = open(order, R.id.order_free_relative, OrderGoodsFreeActivity.class);
		ListView freeList = extras(free);
		View birthday = own(freeList).getView(2, null, freeList);
		// Each greeting of the birthday plate tapped to choose it, then again to drop it.
		for (int option : new int[] { R.id.order_birth_flag_chinese_cb, R.id.order_birth_flag_english_cb }) {
			birthday.findViewById(option).performClick();
			birthday.findViewById(option).performClick();
		}
		((CheckBox) own(freeList).getView(0, null, freeList).findViewById(R.id.order_birth_cb)).setChecked(true);
		free.findViewById(R.id.title_txt_right).performClick();
		back(order, free);
		ListView packs = order.findViewById(R.id.order_freegoods_list);
		assertEquals(1, packs.getAdapter().getCount());
		assertEquals("精美卡片", text(packs.getAdapter().getView(0, null, packs), R.id.pack_name));

		// Opened again with that pick, a row ticked and unticked is not returned.
		OrderGoodsFreeActivity again = open(order, R.id.order_free_relative, OrderGoodsFreeActivity.class);
		ListView againList = extras(again);
		// Row 1 ticked and unticked must not be added to the earlier pick.
		CheckBox heka = own(againList).getView(1, null, againList).findViewById(R.id.order_birth_cb);
		heka.setChecked(true);
		heka.setChecked(false);
		again.findViewById(R.id.title_txt_right).performClick();
		back(order, again);
		assertEquals(1, packs.getAdapter().getCount());
		assertEquals("精美卡片", text(packs.getAdapter().getView(0, null, packs), R.id.pack_name));
	}

	@Test
	public void j23FreeExtrasRowsReusedShowAndKeepTheirOwnItems() {
		OrderDetailActivity order = buyNow("104", "", "1");
		OrderGoodsFreeActivity free = open(order, R.id.order_free_relative, OrderGoodsFreeActivity.class);
		ListView freeList = extras(free);
		View card = own(freeList).getView(0, null, freeList);
		View birthday = own(freeList).getView(2, null, freeList);
		// The list scrolls: the birthday plate's view draws the greeting card, whose greeting is typed.
		own(freeList).getView(1, birthday, freeList);
		// The text is typed while the view draws row 1, so it belongs to row 1's item.
		type(birthday, R.id.order_birth_flag_other_edit, "祝你生日快乐，天天开心");
		assertEquals("祝你生日快乐，天天开心", text(birthday, R.id.order_birth_flag_other_edit));
		// Then the card's view draws the greeting card, and the birthday plate after it.
		own(freeList).getView(1, card, freeList);
		// Row 1 drawn on another view brings back its greeting field and its tick.
		assertEquals(View.VISIBLE, card.findViewById(R.id.order_birth_flag_other_edit).getVisibility());
		assertTrue(((CheckBox) card.findViewById(R.id.order_birth_cb)).isChecked());
		own(freeList).getView(2, card, freeList);
		// Row 2 drawn on the same view shows its own greeting options and no tick.
		assertEquals(View.VISIBLE, card.findViewById(R.id.order_birth_flag_chinese_cb).getVisibility());
		assertTrue(!((CheckBox) card.findViewById(R.id.order_birth_cb)).isChecked());
		free.findViewById(R.id.title_txt_right).performClick();
		back(order, free);
		ListView packs = order.findViewById(R.id.order_freegoods_list);
		assertEquals(1, packs.getAdapter().getCount());
		View line = packs.getAdapter().getView(0, null, packs);
		assertEquals("贺卡", text(line, R.id.pack_name));
		// Only row 1's item is returned, with the greeting typed on the reused view.
		assertEquals("祝你生日快乐，天天开心", text(line, R.id.pack_message));
	}

	@Test
	public void j23AccessoriesTakenOffAgainLeaveTheTotalAndTheOrder() {
		OrderDetailActivity order = buyNow("104", "", "1");
		chooseSendTime(order);
		tickFirstAccessory(order, true);
		assertEquals("合计：￥33.00", text(order, R.id.my_shopping_tv_total_money));

		// The shopper opens the accessories again and unticks the one taken.
		tickFirstAccessory(order, false);
		assertEquals("合计：￥28.00", text(order, R.id.my_shopping_tv_total_money));

		submitted(order);
		JsonObject o = newestOrder();
		assertEquals(0, o.getAsJsonArray("groups").size());
		assertEquals("28.00", o.get("order_amount").getAsString());
	}

	@Test
	public void j23SendWayReadsLineBreaksWrittenOut() {
		// The Java literal "\\n" puts a backslash and an n into the text, not a line break; the
		// screen must still split it into three lines.
		shop.state.find("shipping_ways", "shipping_id", "3").addProperty("shipping_desc",
				"配送范围：市区内送货上门\\n配送时间：每天9:00-20:00\\n市区外请选择自提");
		OrderDetailActivity order = buyNow("104", "", "1");
		for (int ways = 2; ways > 0; ways--) {
			if (ways == 1) {
				// Door delivery as the only way.
				shop.state.table("shipping_ways").remove(1);
			}
			OrderSendWayActivity way = open(order, R.id.order_send_way_relative, OrderSendWayActivity.class);
			Shop.waitFor(() -> !text(way, R.id.order_send_way_range).isEmpty());
			assertEquals("配送范围：市区内送货上门", text(way, R.id.order_send_way_range));
			assertEquals("配送时间：每天9:00-20:00", text(way, R.id.order_send_way_range_free));
			assertEquals("市区外请选择自提", text(way, R.id.order_send_way_range_local));
			way.findViewById(R.id.save).performClick();
			back(order, way);
			assertEquals("送货上门", text(order, R.id.order_send_way_txt));
		}
	}

	@Test
	public void j23SendTimeBackOnTodayOffersTodaysSlots() {
		// Today only the slots from 16:00 are left (18:00-20:00 in the middle); a later day has all five.
		shop.state.data.getAsJsonObject("shipping_times").addProperty("lead_hours",
				15 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		String year = TimeUtils.getYear(), month = TimeUtils.getMonth(), day = TimeUtils.getDay();
		String today = year + "-" + month + "-" + day;

		// A later year, then this one again.
		SelectSendTimeActivity time = sendTime();
		PickerView years = time.findViewById(R.id.year_pv);
		// Scrolling to next year and back must return the date to today and not keep a later day.
		scroll(years, (Integer.parseInt(year) + 1) + "年");
		scroll(years, year + "年");
		assertEquals(today, text(time, R.id.date_tv));
		assertEquals("18:00-20:00", hourOffered(time));
		time.findViewById(R.id.save).performClick();
		Shop.waitFor(time::isFinishing);
		// The middle slot of today is slot id 5.
		assertEquals("5", shadowOf(time).getResultIntent().getStringExtra("timeid"));
		assertEquals("18:00-20:00", shadowOf(time).getResultIntent().getStringExtra("timestr"));

		// A past year, put back to this one.
		SelectSendTimeActivity past = sendTime();
		// A past year is not kept; the date falls back to today.
		scroll(past.findViewById(R.id.year_pv), (Integer.parseInt(year) - 1) + "年");
		assertEquals(today, text(past, R.id.date_tv));
		assertEquals("18:00-20:00", hourOffered(past));

		// A past day of this month, put back to today.
		if (Integer.parseInt(day) > 1) {
			SelectSendTimeActivity pastDay = sendTime();
			scroll(pastDay.findViewById(R.id.day_pv), String.format("%02d日", Integer.parseInt(day) - 1));
			assertEquals(today, text(pastDay, R.id.date_tv));
			assertEquals("18:00-20:00", hourOffered(pastDay));
		}

		// A later month of this year, then this month again.
		if (Integer.parseInt(month) < 12 && Integer.parseInt(day) <= 28) {
			SelectSendTimeActivity later = sendTime();
			PickerView months = later.findViewById(R.id.month_pv);
			scroll(months, String.format("%02d月", Integer.parseInt(month) + 1));
			scroll(months, month + "月");
			assertEquals(today, text(later, R.id.date_tv));
		}
	}

	@Test
	public void j23SendTimeKeepsThe29thOfAThirtyDayMonth() {
		String next = String.valueOf(Integer.parseInt(TimeUtils.getYear()) + 1);
		SelectSendTimeActivity time = sendTime();
		scroll(time.findViewById(R.id.year_pv), next + "年");
		scroll(time.findViewById(R.id.month_pv), "04月");
		scroll(time.findViewById(R.id.day_pv), "29日");
		// April has 30 days, so the 29th must stay as picked.
		assertEquals(next + "-04-29", text(time, R.id.date_tv));
	}

	@Test
	public void j23SendTimeReopenedOnALaterDayKeepsItsSlot() {
		String next = String.valueOf(Integer.parseInt(TimeUtils.getYear()) + 1);
		SelectSendTimeActivity time = Robolectric.buildActivity(SelectSendTimeActivity.class,
				new Intent(app, SelectSendTimeActivity.class).putExtra("type", next + "-04-29,09:00-11:00")).setup().get();
		PickerView hours = time.findViewById(R.id.hour_pv);
		Shop.waitFor(() -> hours.getData().size() > 0);
		time.findViewById(R.id.save).performClick();
		Shop.waitFor(time::isFinishing);
		// The slot 09:00-11:00 has id 1, and it is returned unchanged.
		assertEquals("1", shadowOf(time).getResultIntent().getStringExtra("timeid"));
		assertEquals("09:00-11:00", shadowOf(time).getResultIntent().getStringExtra("timestr"));
	}

	@Test
	public void totalTakesTheCouponOffAndCountsTheDeliveryFeeOnce() {
		// The controller is kept so a later intent can be delivered to this same order screen.
		ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(app, OrderDetailActivity.class).putExtra("type", "1").putExtra("goods_id", "101")
						.putExtra("spec", "1012").putExtra("number", "1"));
		OrderDetailActivity order = loaded(controller);
		// 198.00 of goods plus 10.00 of delivery gives 208.00.
		assertEquals("合计:￥208.00", text(order, R.id.my_shopping_tv_total_money));

		// The shopper adds a coupon by its number from the order's coupon list, then picks it.
		OrderCouponActivity coupons = open(order, R.id.order_coupon_way_relative, OrderCouponActivity.class);
		coupons.findViewById(R.id.title_txt_right).performClick();
		AddCouponActivity add = Robolectric.buildActivity(AddCouponActivity.class,
				shadowOf(coupons).getNextStartedActivity()).setup().get();
		type(add, R.id.coupon_id, "8888888");
		add.findViewById(R.id.add_btn).performClick();
		Shop.waitFor(add::isFinishing);
		OrderCouponActivity again = Robolectric.buildActivity(OrderCouponActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		ListView list = again.findViewById(R.id.compon_list);
		Shop.waitFor(() -> own(list).getCount() == 2);
		for (int i = 0; i < own(list).getCount(); i++) {
			if ("8888888".equals(((CouponPojo) own(list).getItem(i)).getBonus_sn())) {
				// The coupon list has a header row, so adapter position i + 1 holds coupon i.
				list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
			}
		}
		assertTrue(again.isFinishing());
		// The coupon pick comes back as a new intent to the existing order screen, not as an
		// activity result.
		controller.newIntent(shadowOf(again).getNextStartedActivity());
		assertEquals("20.0", text(order, R.id.order_coupon_way_txt));

		chooseDoor(order);
		// Choosing door delivery twice must add its fee once: 208.00 − 20.00 gives 188.00.
		chooseDoor(order);
		assertEquals("合计：￥188.00", text(order, R.id.my_shopping_tv_total_money));

		chooseSendTime(order);
		submitted(order);
		Intent next = shadowOf(order).getNextStartedActivity();
		assertEquals(GoodsPaySelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("188.0", next.getStringExtra("money"));
		JsonObject o = newestOrder();
		assertEquals("unpaid", o.get("status").getAsString());
		assertEquals("188.00", o.get("order_amount").getAsString());
		assertEquals("20.00", o.get("bonus_money").getAsString());
		// The coupon is marked used on the server once the order is placed.
		assertEquals("1", shop.state.find("bonuses", "bonus_sn", "8888888").get("used").getAsString());
	}

	@Test
	public void couponListRefreshedAfterTheLastCouponWasUsedIsEmpty() {
		OrderDetailActivity order = buyNow("101", "1012", "1");
		OrderCouponActivity coupons = open(order, R.id.order_coupon_way_relative, OrderCouponActivity.class);
		XListView list = coupons.findViewById(R.id.compon_list);
		Shop.waitFor(() -> own(list).getCount() == 1);

		// The coupon is used on another order meanwhile; the shopper pulls the list down to refresh it.
		shop.state.find("bonuses", "bonus_sn", "1000001").addProperty("used", "1");
		// onRefresh is called directly, as a pull on the list would call it.
		coupons.onRefresh();
		Shop.pass(2000);
		Shop.waitToast("当前没有可用优惠券");
		// The used coupon is gone, and the list is emptied rather than keeping the old row.
		assertEquals(0, own(list).getCount());
	}

	@Test
	public void j24CartOrderPickedUpIsPaidAtOnceFromTheBalance() {
		// The cart is sent as a JSON array of goods id, number and spec.
		String cart = "[{\"id\":\"101\",\"number\":1,\"spec\":\"1012\"},{\"id\":\"104\",\"number\":2,\"spec\":\"\"}]";
		OrderDetailActivity order = loaded(new Intent(app, OrderDetailActivity.class).putExtra("type", "2")
				.putExtra("spec", cart));
		// 198.00 + 2 × 18.00 + 10.00 delivery gives 244.00.
		assertEquals("合计:￥244.00", text(order, R.id.my_shopping_tv_total_money));

		OrderSendWayActivity way = open(order, R.id.order_send_way_relative, OrderSendWayActivity.class);
		Shop.waitFor(() -> !text(way, R.id.send_say).isEmpty());
		way.findViewById(R.id.send_way_self_txt).performClick();
		type(way, R.id.order_pickup_name_edit, "张三");
		type(way, R.id.order_pickup_phone_edit, "13700000003");
		type(way, R.id.order_buy_phone_edit, "13800000001");
		way.findViewById(R.id.save).performClick();
		back(order, way);
		// Picking up in person drops the 10.00 delivery fee, leaving 234.00.
		assertEquals("合计：￥234.00", text(order, R.id.my_shopping_tv_total_money));
		chooseSendTime(order);
		order.findViewById(R.id.order_is_button).performClick();
		// Paying from the balance covers the whole 234.00.
		assertEquals("合计:￥0.00", text(order, R.id.my_shopping_tv_total_money));

		JsonObject o = paidAtOnce(order);
		assertEquals("balance", o.get("pay_code").getAsString());
		assertEquals("234.00", o.get("surplus").getAsString());
		assertEquals("自提", o.get("shipping_name").getAsString());
		assertEquals("张三", o.get("consignee").getAsString());
		assertEquals("13700000003", o.get("mobile").getAsString());
		// 500.00 − 234.00 leaves 266.00 on the account.
		assertEquals("266.00", shop.state.find("users", "id", "1").get("money").getAsString());
		// The user's cart rows are cleared once the order is placed.
		for (JsonElement row : shop.state.table("carts")) {
			assertTrue(!"1".equals(row.getAsJsonObject().get("user_id").getAsString()));
		}
	}

	@Test
	public void orderGoodsRowReusedForACakeShowsItsPounds() {
		// Order 5002 of the shop: a 2磅 mango mousse and a croissant, opened as an order row opens it.
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent(app, MyOrderDetailActivity.class).putExtra("order_id", "5002")).setup().get();
		ListView goods = detail.findViewById(R.id.cakeListView);
		Shop.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2);
		View croissant = goods.getAdapter().getView(1, null, goods);
		assertEquals("牛角包", text(croissant, R.id.my_shopping_cart_item_tv_name));
		// A row for goods without pounds hides the weight line.
		assertEquals(View.INVISIBLE, croissant.findViewById(R.id.order_detail_txt_weight).getVisibility());
		// The list draws the mousse on the croissant's row view.
		goods.getAdapter().getView(0, croissant, goods);
		assertEquals("芒果慕斯", text(croissant, R.id.my_shopping_cart_item_tv_name));
		assertEquals(View.VISIBLE, croissant.findViewById(R.id.order_detail_txt_weight).getVisibility());
		// Drawn on the croissant's view, the mousse row brings the weight line back with its own
		// pounds.
		assertEquals("磅数 X 2", text(croissant, R.id.order_detail_txt_weight));
	}

	@Test
	public void balanceTooSmallIsRefused() {
		shop.state.find("users", "id", "1").addProperty("money", "50.00");
		OrderDetailActivity order = buyNow("101", "1012", "1");
		chooseSendTime(order);
		order.findViewById(R.id.order_is_button).performClick();
		// The 50.00 balance is taken off 208.00, leaving 158.00 shown.
		assertEquals("合计:￥158.00", text(order, R.id.my_shopping_tv_total_money));
		int before = orderCount();

		order.findViewById(R.id.my_shopping_btn_commit).performClick();
		Shop.pass(500);
		// The server refuses the order: no row is added, the balance stays, and the order screen
		// stays open.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertTrue(!order.isFinishing());
		assertEquals(before, orderCount());
		assertEquals("50.00", shop.state.find("users", "id", "1").get("money").getAsString());
	}

	@Test
	public void j25AlipayAndUnionPayReachTheirStandInsWhichAnswerUnpaid() {
		GoodsPaySelectActivity select = payScreen();
		String orderId = newestOrder().get("order_id").getAsString();
		assertEquals("￥208.0", text(select, R.id.pay_way_value_txt));
		assertEquals(View.VISIBLE, select.findViewById(R.id.zfb_relative).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.wx_relative).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.yl_relative).getVisibility());

		select.findViewById(R.id.yl_relative).performClick();
		// The UnionPay request is sent once a tn has been fetched; its plugin screen is then built
		// and its result handed back to the pay screen.
		Shop.waitFor(() -> UPPayAssistEx.getLastTn() != null);
		ShadowActivity.IntentForResult plugin = shadowOf(select).getNextStartedActivityForResult();
		Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, plugin.intent).setup().get();
		shadowOf(select).receiveResult(plugin.intent, shadowOf(unionPay).getResultCode(),
				shadowOf(unionPay).getResultIntent());
		assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());

		// A fresh pay screen from the same intent, since the first one has handled its result.
		select = Robolectric.buildActivity(GoodsPaySelectActivity.class, select.getIntent()).setup().get();
		select.findViewById(R.id.zfb_relative).performClick();
		GoodsPaySelectActivity alipay = select;
		Shop.waitFor(alipay::isFinishing);
		// The Alipay order info carries the amount with two decimals.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"208.00\""));
		assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(alipay).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		// An unpaid answer leaves the server's order unpaid and sends the user to the order list.
		assertEquals("unpaid", shop.state.find("orders", "order_id", orderId).get("status").getAsString());
	}

	@Test
	public void j25UnionPayAnswerReachesThePayScreenRecreatedMeanwhile() {
		GoodsPaySelectActivity select = payScreen();
		select.findViewById(R.id.yl_relative).performClick();
		Shop.waitFor(() -> UPPayAssistEx.getLastTn() != null);
		ShadowActivity.IntentForResult plugin = shadowOf(select).getNextStartedActivityForResult();
		Activity unionPay = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, plugin.intent).setup().get();
		// The system recreated the pay screen while the plugin was open.
		GoodsPaySelectActivity recreated = Robolectric.buildActivity(GoodsPaySelectActivity.class, select.getIntent())
				.setup().get();
		// The result goes to the new instance, which must still read it and show the cancel toast.
		shadowOf(recreated).receiveResult(plugin.intent, shadowOf(unionPay).getResultCode(),
				shadowOf(unionPay).getResultIntent());
		assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j25AppRegistersWithWeChatWhenItsBroadcastArrives() {
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		Shop.waitFor(() -> WXAPIFactory.getRegisteredAppId() != null);
		// The app id the app registers with is expected to equal this string.
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.getRegisteredAppId());
	}

	@Test
	public void j25WeChatPaidMarksTheOrderPaidCancelledLeavesItUnpaid() {
		GoodsPaySelectActivity select = payScreen();
		String orderId = newestOrder().get("order_id").getAsString();

		select.findViewById(R.id.wx_relative).performClick();
		Shop.waitFor(() -> WXAPIFactory.getLastPayReq() != null);
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		// With no paid answer set, the result screen reports cancelled, finishes, and opens the
		// main screen on tab 0.
		assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		assertEquals(0, shadowOf(result).getNextStartedActivity().getIntExtra("id", -1));
		assertEquals("unpaid", shop.state.find("orders", "order_id", orderId).get("status").getAsString());

		// From here on the WeChat hook answers paid.
		WXAPIFactory.answerPaidForTest(true);
		// Screens the order flow opened before are forgotten: only WeChat's answer is awaited below.
		Shop.forgetStarted();
		select.findViewById(R.id.wx_relative).performClick();
		// The WeChat result screen is started only once its answer has come.
		Shop.waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
		WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		Shop.waitFor(paid::isFinishing);
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		// A paid answer opens tab 1 and marks the server's order paid with the WeChat pay code.
		assertEquals(1, shadowOf(paid).getNextStartedActivity().getIntExtra("id", -1));
		JsonObject o = shop.state.find("orders", "order_id", orderId);
		assertEquals("paid", o.get("status").getAsString());
		assertEquals("wx_new_qrcode", o.get("pay_code").getAsString());
	}
}
