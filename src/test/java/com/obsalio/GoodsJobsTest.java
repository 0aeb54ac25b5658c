/*
 * Exercises goods detail, points goods, comment paging and adding to the cart against the stub
 * server. Each test builds the screen from an intent shaped like the one the lists send and waits
 * for the asynchronous load. It then checks the views and, for the cart, the stub's carts table.
 * Shop.session opens a customer session for tests that need an account; without one, adding to the
 * cart leads to login.
 */
package com.obsalio;

import static com.obsalio.Shop.text;
import static com.obsalio.Shop.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsalio.activity.ConfirmOrderActivity;
import com.obsalio.activity.GoodsCommentActivity;
import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.GoodsDetailMoneyActivity;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.stub.ShopServer;
import com.obsalio.view.MyViewPage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
	private ShopServer shop;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
	}

	/** Opens a goods detail as the lists do, and waits for its details. */
	private GoodsDetailActivity detail(String goodsId, int goodsType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		intent.putExtra("goods_id", goodsId);
		// goods_type is added only when nonzero. 0 opens an ordinary goods with no type extra, and
		// 2 opens a points goods.
		if (goodsType != 0) {
			intent.putExtra("goods_type", goodsType);
		}
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		// The name on the pager page is empty until the details reply is shown, so its text length
		// is the signal.
		Shop.waitFor(() -> text(a.findViewById(R.id.viewPager), R.id.goods_detail_name_txt).length() > 0);
		return a;
	}

	private int cartRows(String goodsId) {
		int n = 0;
		for (JsonElement e : shop.state.table("carts")) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("user_id").getAsString().equals("1") && row.get("goods_id").getAsString().equals(goodsId)) {
				// Sums goods_number, stored as a string, over user 1's rows for that goods. One
				// row of 2 and two rows of 1 both give 2.
				n += Integer.parseInt(row.get("goods_number").getAsString());
			}
		}
		return n;
	}

	@Test
	public void goodsDetailShowsPricePicturesSpecsGiftsDescriptionAndComments() {
		Shop.session("13800000001");
		GoodsDetailActivity a = detail("101", 0);
		View page = a.findViewById(R.id.viewPager);
		assertEquals("黑森林蛋糕", text(page, R.id.goods_detail_name_txt));
		assertEquals("198.00/2磅", text(page, R.id.goods_detail_price_txt));
		// Three pictures in the ad pager; the dots are added later, so their count of 3 is waited
		// for.
		assertEquals(3, ((MyViewPage) page.findViewById(R.id.home_ad_vp)).getAdapter().getCount());
		Shop.waitFor(() -> ((LinearLayout) page.findViewById(R.id.home_ad_linear_dot)).getChildCount() == 3);
		// Gifts: the first is ticked; ticking another unticks it.
		assertEquals("买蛋糕赠甜点", text(page, R.id.goods_detail_gift_txt));
		LinearLayout gifts = page.findViewById(R.id.gift_linear);
		assertEquals(2, gifts.getChildCount());
		CheckBox first = gifts.getChildAt(0).findViewById(R.id.gift_item_cb);
		CheckBox second = gifts.getChildAt(1).findViewById(R.id.gift_item_cb);
		assertTrue(first.isChecked());
		second.performClick();
		assertTrue(second.isChecked());
		assertFalse(first.isChecked());
		// Comments summary and the description page.
		assertEquals("客户评价(7)", text(page, R.id.goods_detail_comment_num_txt));
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.comment_linear)).getChildCount());
		WebView web = page.findViewById(R.id.goods_detail_img_webview);
		// The description arrives through loadDataWithBaseURL once its reply lands.
		Shop.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("七层巧克力"));
		// The description page finishes, then a tap on a link in it starts the next page in the
		// same view (the test plays the WebView's part: Robolectric has no page engine).
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, null, null);
		client.onPageFinished(web, null);
		String link = shop.baseUrl() + "/app-api/?url=/goods/desc/&goods_id=102";
		// true means the app handles the link itself, which it does by loading it into the same
		// view.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		client.onPageStarted(web, link, null);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, link);
		// Progress 100 ends the page load.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// The specification choices, in the buy-now sheet.
		a.findViewById(R.id.goods_detail_buy_go_txt).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		RadioGroup specs = sheet.findViewById(R.id.cart_buy_go_rg);
		// The buy-now sheet lists four specifications, the last being 5磅.
		assertEquals(4, specs.getChildCount());
		assertEquals("5磅", ((RadioButton) specs.getChildAt(3)).getText().toString());

		// A goods on promotion shows the promotion price beside the struck-through one.
		View promo = detail("105", 0).findViewById(R.id.viewPager);
		assertEquals("早餐特惠:", text(promo, R.id.goods_detail_promote_name_txt));
		assertEquals("19.90/袋", text(promo, R.id.goods_detail_promote_price_txt));
		assertEquals("22.00/袋", text(promo, R.id.goods_detail_price_other_txt));
	}

	@Test
	public void pointsGoodsDetailShowsPointsAndExchangeOpensConfirmOrder() {
		// Type 2 shows the price in points and makes the exchange button visible.
		GoodsDetailActivity a = detail("201", 2);
		assertEquals("500积分", text(a.findViewById(R.id.viewPager), R.id.goods_detail_price_txt));
		assertEquals(View.VISIBLE, a.findViewById(R.id.goods_detail_exchange_txt).getVisibility());
		a.findViewById(R.id.goods_detail_exchange_txt).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		// The exchange button goes straight to ConfirmOrderActivity with the goods id.
		assertEquals("201", next.getStringExtra("goods_id"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailMoneyActivity.class);
		intent.putExtra("goods_id", "202");
		intent.putExtra("goods_type", 2);
		GoodsDetailMoneyActivity m = Robolectric.buildActivity(GoodsDetailMoneyActivity.class, intent).setup().get();
		// GoodsDetailMoneyActivity's fields are read from the decor view, and its price is waited
		// for.
		Shop.waitFor(() -> text(m.getWindow().getDecorView(), R.id.goods_detail_price_txt).equals("800积分"));
		assertEquals("蛋糕代金券", text(m.getWindow().getDecorView(), R.id.goods_detail_name_txt));
		m.findViewById(R.id.goods_detail_exchange_txt).performClick();
		next = shadowOf(m).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("202", next.getStringExtra("goods_id"));
	}

	@Test
	public void commentsShowFiveAPageAndLoadMore() {
		GoodsDetailActivity a = detail("101", 0);
		a.findViewById(R.id.viewPager).findViewById(R.id.goods_detail_comment_all_txt).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsCommentActivity.class.getName(), next.getComponent().getClassName());
		GoodsCommentActivity c = Robolectric.buildActivity(GoodsCommentActivity.class, next).setup().get();
		ListView list = c.findViewById(R.id.goods_comment_components_lv);
		// Five comments plus the header and footer that XListView adds give 7.
		Shop.waitFor(() -> list.getAdapter().getCount() >= 5 + 2);
		// XListView wraps the adapter with its header and footer.
		assertEquals(5 + 2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小林", text(row, R.id.nackname));
		assertEquals("2026-11-20 12:00", text(row, R.id.comments_time));
		assertEquals("奶油不腻，孩子很喜欢", text(row, R.id.comments_content));
		assertEquals(5f, ((android.widget.RatingBar) row.findViewById(R.id.goods_comment_rb)).getRating(), 0f);
		// More: a tap on the footer loads page 2, the last two; then none is left to load.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The footer click starts a load that is given 2000 ms before it is awaited.
		Shop.pass(2000);
		Shop.waitFor(() -> list.getAdapter().getCount() == 7 + 2);
		// With the header at 0, position 7 is the seventh comment, the last of page two.
		assertEquals("周周", text(list.getAdapter().getView(7, null, list), R.id.nackname));
		// Pulling down refreshes back to the first page.
		c.onRefresh();
		Shop.pass(2000);
		Shop.waitFor(() -> list.getAdapter().getCount() == 5 + 2);
	}

	@Test
	public void addToCartRaisesTheBadgeAndTheCartTabListsIt() {
		Shop.session("13800000001");
		GoodsDetailActivity a = detail("102", 0);
		// The badge starts at 3 and must read 4 after one add.
		assertEquals("3", ((TextView) a.findViewById(R.id.goods_details_look_cart_txt)).getText().toString());
		a.findViewById(R.id.goods_detail_add_cart_txt).performClick();
		waitToast("成功加入购物车");
		assertEquals("4", ((TextView) a.findViewById(R.id.goods_details_look_cart_txt)).getText().toString());
		assertEquals(1, cartRows("102"));
		a.findViewById(R.id.goods_details_look_cart_img).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The cart icon starts MainActivity with id 3, and that screen shows the cart list.
		assertEquals(3, next.getIntExtra("id", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView cart = main.findViewById(R.id.cart_lv);
		Shop.waitFor(() -> cart.getAdapter().getCount() == 3 + 2);
		// With the header at 0, position 3 is the third cart row, which holds the goods just
		// added.
		assertEquals("芒果慕斯", text(cart.getAdapter().getView(3, null, cart), R.id.my_shopping_cart_item_tv_name));
	}

	@Test
	public void addingBeyondTheStockIsRefused() {
		Shop.session("13800000001");
		GoodsDetailActivity a = detail("103", 0);
		a.findViewById(R.id.goods_detail_add_cart_txt).performClick();
		waitToast("成功加入购物车");
		a.findViewById(R.id.goods_detail_add_cart_txt).performClick();
		// Goods 103's stock allows one item. The second add is refused and the cart keeps 1.
		waitToast("库存不足");
		assertEquals(1, cartRows("103"));
	}

	@Test
	public void guestAddingToCartIsSentToLogin() {
		GoodsDetailActivity a = detail("101", 0);
		a.findViewById(R.id.goods_detail_add_cart_txt).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A guest is sent to login with liulang "yes", and the detail screen finishes.
		assertEquals("yes", next.getStringExtra("liulang"));
		assertTrue(a.isFinishing());
	}
}
