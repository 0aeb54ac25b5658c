/*
 * Tests the cart tab against the seeded cart of shopper 1, checking both what the rows and total
 * show and what the server's carts table keeps. openCart opens MainActivity on that tab and waits
 * until the list has the wanted rows. row() maps a cart index to its on-screen view, tick() taps a
 * row's checkbox, total() reads the 合计 line and deleteTicked() taps 删除. Tests change the server's
 * carts table before opening the cart. Several of them scroll or delete, so that recycled row
 * views must show the right row's ticks and pounds.
 */
package com.obsalio;

import static com.obsalio.Shop.text;
import static com.obsalio.Shop.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.OrderDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.stub.ShopServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The seeded cart of shopper 1: 黑森林蛋糕 2磅 ×1 at 198.00 (rec 401), 法式长棍 ×2 at 18.00 (rec 402). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class CartJobsTest {
	private ShopServer shop;
	private MainActivity main;
	/**
	 * Set by openCart and read by row(), total() and deleteTicked().
	 */
	private ListView cart;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
	}

	/** Opens the main screen on its cart tab and waits for {@code rows} cart rows. */
	private void openCart(int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("id", 3);
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		cart = main.findViewById(R.id.cart_lv);
		// XListView adds a header and a footer row.
		Shop.waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == rows + 2);
		if (rows > 0) {
			// Adapter rows can exist before their views are laid out; rows + 1 children are the
			// header and every cart row.
			Shop.waitFor(() -> cart.getChildCount() >= rows + 1);
		}
	}

	/** The shown view of cart row {@code i}. */
	private View row(int i) {
		// Child 0 is the header while the list is at the top, so row 0 is child 1. Scrolled to
		// first visible position 3, row 3 is child 3 + 1 − 3 = 1.
		return cart.getChildAt(i + 1 - cart.getFirstVisiblePosition());
	}

	private String total() {
		return text(main.getWindow().getDecorView(), R.id.my_shopping_tv_total_money);
	}

	private void tick(int i) {
		row(i).findViewById(R.id.cart_item_cb_select).performClick();
		Shop.waitFor(() -> true);
	}

	/** Taps 删除 and waits for its answer and the {@code rows} cart rows left. */
	private void deleteTicked(int rows) {
		// Cleared so that an earlier 删除成功！ cannot satisfy this wait.
		ShadowToast.reset();
		main.findViewById(R.id.my_shopping_btn_delete).performClick();
		waitToast("删除成功！");
		Shop.waitFor(() -> cart.getAdapter().getCount() == rows + 2);
	}

	private JsonObject cartRow(String recId) {
		return shop.state.find("carts", "rec_id", recId);
	}

	private String userRecIds() {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : shop.state.table("carts")) {
			// Keeps only shopper 1's rows, in table order, joined by spaces.
			if (e.getAsJsonObject().get("user_id").getAsString().equals("1")) {
				sb.append(e.getAsJsonObject().get("rec_id").getAsString()).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void cartRowsFollowTicksQuantityAndPound() {
		Shop.session("13800000001");
		openCart(2);
		assertEquals("黑森林蛋糕", text(row(0), R.id.my_shopping_cart_item_tv_name));
		assertEquals("￥198.00", text(row(0), R.id.cart_item_price_txt));
		assertEquals("2磅 适合3-5人食用", text(row(0), R.id.cart_goods_desc_txt));
		assertEquals(4, ((RadioGroup) row(0).findViewById(R.id.cart_buy_go_rg)).getChildCount());
		assertEquals("2", text(row(1), R.id.my_shopping_cart_item_text_value));
		// Nothing is ticked on opening, so the total starts at zero.
		assertEquals("合计:￥0.00", total());

		tick(0);
		assertEquals("合计:￥198.00", total());
		main.findViewById(R.id.cart_txt_select_all).performClick();
		// All rows ticked: 198.00 + 2 × 18.00 = 234.00.
		Shop.waitFor(() -> total().equals("合计:￥234.00"));

		// + on the bread: its own price follows, and the stand-in keeps the number.
		row(1).findViewById(R.id.my_shopping_cart_item_btn_add).performClick();
		assertEquals("3", text(row(1), R.id.my_shopping_cart_item_text_value));
		assertEquals("￥54.00", text(row(1), R.id.cart_item_price_txt));
		Shop.waitFor(() -> cartRow("402").get("goods_number").getAsString().equals("3"));
		// Three breads at 18.00 make 54.00, so the total becomes 198.00 + 54.00 = 252.00.
		assertEquals("合计:￥252.00", total());

		// 3磅 on the cake: its price uses the cake's own count (1), not the bread's.
		RadioGroup pounds = row(0).findViewById(R.id.cart_buy_go_rg);
		pounds.getChildAt(2).performClick();
		// Child 2 is 3磅 at 268.00 for one cake, so the total becomes 268.00 + 54.00 = 322.00.
		assertEquals("￥268.00", text(row(0), R.id.cart_item_price_txt));
		assertEquals("3磅 适合6-8人食用", text(row(0), R.id.cart_goods_desc_txt));
		Shop.waitFor(() -> cartRow("401").get("spec").getAsString().equals("1013"));
		assertEquals("268.00", cartRow("401").get("goods_price").getAsString());
		assertEquals("合计:￥322.00", total());
		// + on the cake then keeps its 3磅 price.
		row(0).findViewById(R.id.my_shopping_cart_item_btn_add).performClick();
		// Two cakes at the 3磅 price: 2 × 268.00 = 536.00.
		assertEquals("￥536.00", text(row(0), R.id.cart_item_price_txt));
		Shop.waitFor(() -> cartRow("401").get("goods_number").getAsString().equals("2"));

		// − stops at 1.
		row(1).findViewById(R.id.my_shopping_cart_item_btn_decrese).performClick();
		row(1).findViewById(R.id.my_shopping_cart_item_btn_decrese).performClick();
		row(1).findViewById(R.id.my_shopping_cart_item_btn_decrese).performClick();
		// From 3, the taps give 2, then 1, then 1 again.
		assertEquals("1", text(row(1), R.id.my_shopping_cart_item_text_value));
		Shop.waitFor(() -> cartRow("402").get("goods_number").getAsString().equals("1"));

		// 5磅 shows its notice.
		((RadioGroup) row(0).findViewById(R.id.cart_buy_go_rg)).getChildAt(3).performClick();
		assertEquals("如订购5磅及以上蛋糕，请提前24小时联络客服人员", ShadowToast.getTextOfLatestToast());
	}

	/** A short screen: the cake's row scrolls off and its view shows other rows before it comes back. */
	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void aTickStaysOnItsRowAcrossScrolling() {
		Shop.session("13800000001");
		for (int i = 3; i <= 8; i++) {
			// Six copies of the bread row, as rec 403 to 408, make eight rows, or ten adapter rows
			// with header and footer.
			JsonObject more = cartRow("402").deepCopy();
			more.addProperty("rec_id", "40" + i);
			shop.state.table("carts").add(more);
		}
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", 3)).setup().get();
		cart = main.findViewById(R.id.cart_lv);
		Shop.waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == 10 && cart.getChildCount() > 1);
		// The screen cannot show every row, so views are reused as the list scrolls.
		assertEquals(true, cart.getLastVisiblePosition() < 9);
		tick(0);
		assertEquals("合计:￥198.00", total());
		// Scrolled down by a finger's steps and back up.
		for (int i = 0; i < 20; i++) {
			// Twenty steps of 60 px go 1200 px down; forty steps back go 2400 px up, enough to
			// reach the top.
			cart.scrollListBy(60);
			Shop.pass(20);
		}
		assertEquals(true, cart.getFirstVisiblePosition() > 2);
		for (int i = 0; i < 40; i++) {
			cart.scrollListBy(-60);
			Shop.pass(20);
		}
		assertEquals(true, cart.getFirstVisiblePosition() <= 1);
		// Row 0's reused view must show its tick again, and the total must stay at 198.00.
		assertEquals(true, ((CheckBox) row(0).findViewById(R.id.cart_item_cb_select)).isChecked());
		assertEquals("合计:￥198.00", total());
	}

	@Test
	public void emptyCartOffersTheCategories() {
		// Before Shop.session is called, the empty view already shows.
		openCart(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_linear_empty).getVisibility());

		Shop.session("13800000001");
		// Replaces the carts table with an empty one, so the logged-in shopper has nothing in the
		// cart.
		shop.state.data.add("carts", new JsonArray());
		openCart(0);
		Shop.waitFor(() -> main.findViewById(R.id.cart_lv).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_linear_empty).getVisibility());
		main.findViewById(R.id.cart_txt_go).performClick();
		// The go button switches the main pager to item 1, the categories tab.
		assertEquals(1, MainActivity.viewPager.getCurrentItem());
	}

	@Test
	public void deleteRemovesTheTickedRows() {
		Shop.session("13800000001");
		openCart(2);
		// The right title button toggles edit mode, and its label turns to 完成.
		main.findViewById(R.id.title_txt_right).performClick();
		assertEquals("完成", text(main.getWindow().getDecorView(), R.id.title_txt_right));
		tick(0);
		deleteTicked(1);
		assertEquals("402", userRecIds());
		assertEquals("法式长棍", text(row(0), R.id.my_shopping_cart_item_tv_name));
		assertEquals("合计:￥0.00", total());
	}

	@Test
	public void secondDeleteInTheSameVisitDeletesWhatIsTickedThen() {
		Shop.session("13800000001");
		JsonObject third = new JsonObject();
		for (String[] kv : new String[][] { { "rec_id", "403" }, { "user_id", "1" }, { "goods_id", "106" },
				{ "goods_number", "1" }, { "spec", "" }, { "goods_price", "12.00" } }) {
			third.addProperty(kv[0], kv[1]);
		}
		shop.state.table("carts").add(third);
		openCart(3);
		main.findViewById(R.id.title_txt_right).performClick();
		tick(0);
		deleteTicked(2);
		// Only the ticked cake's rec 401 is gone.
		assertEquals("402 403", userRecIds());

		tick(1);
		// After the first delete, row 1 is rec 403, so the second delete must send the ticks as
		// they are now.
		deleteTicked(1);
		assertEquals("402", userRecIds());
		assertEquals("法式长棍", text(row(0), R.id.my_shopping_cart_item_tv_name));
	}

	@Test
	public void rowsMovedUpByADeleteShowTheirOwnPounds() {
		Shop.session("13800000001");
		// 法式长棍 above 黑森林蛋糕 2磅 above 芒果慕斯 2磅.
		JsonArray carts = shop.state.table("carts");
		JsonObject mango = cartRow("401").deepCopy();
		mango.addProperty("rec_id", "403");
		mango.addProperty("goods_id", "102");
		mango.addProperty("spec", "1022");
		mango.addProperty("goods_price", "168.00");
		// remove(0) takes rec 401 off the front and appends it, giving the order 402, 401 and then
		// 403.
		carts.add(carts.remove(0));
		carts.add(mango);
		openCart(3);
		main.findViewById(R.id.title_txt_right).performClick();
		tick(0);
		deleteTicked(2);
		assertEquals("黑森林蛋糕", text(row(0), R.id.my_shopping_cart_item_tv_name));
		// The cake's row moved up by one and must show its own 2磅 price of 198.00 rather than what
		// its reused view held before.
		assertEquals("￥198.00", text(row(0), R.id.cart_item_price_txt));

		tick(0);
		deleteTicked(1);
		assertEquals("芒果慕斯", text(row(0), R.id.my_shopping_cart_item_tv_name));
		// 芒果慕斯 offers two pound choices where 黑森林蛋糕 offers four.
		assertEquals(2, ((RadioGroup) row(0).findViewById(R.id.cart_buy_go_rg)).getChildCount());
		assertEquals("￥168.00", text(row(0), R.id.cart_item_price_txt));
		Shop.quiet();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// Deleting other rows leaves the mango row's spec on the server as it was.
		assertEquals("1022", cartRow("403").get("spec").getAsString());
	}

	@Test
	public void checkoutOpensTheOrderWithTheTickedRows() {
		Shop.session("13800000001");
		openCart(2);
		tick(1);
		main.findViewById(R.id.my_shopping_btn_count).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		// Checkout passes type "2" and a JSON spec that lists the ticked rows only.
		assertEquals("2", next.getStringExtra("type"));
		JsonArray spec = JsonParser.parseString(next.getStringExtra("spec")).getAsJsonArray();
		assertEquals(1, spec.size());
		assertEquals("104", spec.get(0).getAsJsonObject().get("id").getAsString());
		// The ticked bread has id 104 and carries the cart's count of 2.
		assertEquals(2, spec.get(0).getAsJsonObject().get("number").getAsInt());

		OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
		ListView goods = order.findViewById(R.id.order_goods_list);
		Shop.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
		// getView builds the first row directly, without waiting for layout.
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("法式长棍", ((TextView) row.findViewById(R.id.my_shopping_cart_item_tv_name)).getText().toString());
	}
}
