/*
 * Tests the layers beneath the screens: the auto-login service, asynchronous posts whose replies
 * reach the showing activity, the reply parsers, the JSON-to-model readers, the event bus, the
 * city service, the progress dialog, two custom views and the first-page cache. Probe is a
 * BaseActivity that copies each Message it is handed, so replies can be counted and read after the
 * handler has recycled them. Sample gives DataToObject setters of boxed, primitive and list types.
 * setUp gives each test a new server and the Robolectric application, and pref reads preferences
 * back.
 */
package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.obsalio.activity.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.db.CacheDol;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.message.BaseEventUtils;
import com.obsalio.model.CartPojo;
import com.obsalio.model.CouponPojo;
import com.obsalio.service.AutoLoginService;
import com.obsalio.service.CityInfoService;
import com.obsalio.stub.ShopServer;
import com.obsalio.util.AppSettings;
import com.obsalio.util.DataToObject;
import com.obsalio.util.DialogUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.WriteAndReadHarddiskUtils;
import com.obsalio.view.MyGoodsListViewPage;
import com.obsalio.view.MyScrollViews;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LowerLayersTest {
	private ShopServer shop;
	private Application app;

	/** A screen that keeps the replies handed to it. */
	public static class Probe extends BaseActivity {
		/**
		 * Holds the replies in the order they arrived.
		 */
		final List<Message> replies = new ArrayList<Message>();

		@Override
		public void processMessage(Message msg) {
			// A handled Message is recycled after dispatch, so a copy is kept instead of the
			// original.
			replies.add(Message.obtain(msg));
		}
	}

	/** A model with the setter types the JSON reader fills. */
	public static class Sample {
		/**
		 * Each field is set only through its setter, so the asserts read what the reader passed
		 * in.
		 */
		Long id;
		boolean fresh;
		double price;
		float rate;
		List<String> tags;

		public void setId(Long id) {
			this.id = id;
		}

		public void setFresh(boolean fresh) {
			this.fresh = fresh;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setRate(float rate) {
			this.rate = rate;
		}

		public void setTags(List<String> tags) {
			this.tags = tags;
		}
	}

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * An unset key reads as the empty string.
	 */
	private String pref(String key) {
		return AppSettings.getPrefString(app, key, "");
	}

	@Test
	public void autoLoginWithSavedTokenStoresNewSession() {
		// Opens a server session for the user with that mobile and saves its uid and token, the
		// way an earlier login would.
		String token = shop.state.openSession(shop.state.find("users", "mobile", "13800000001")).get("token").getAsString();
		AppSettings.setPrefString(app, "uid_key", "1");
		AppSettings.setPrefString(app, "token_key", token);
		// create() runs onCreate, which starts the login; the test waits for a sid to be saved.
		Robolectric.buildService(AutoLoginService.class).create();
		Shop.waitFor(() -> !pref("sid_key").isEmpty());
		assertEquals("1", pref("uid_key"));
		// A successful auto-login replaces the saved token and fills in the user's id and name.
		assertNotEquals(token, pref("token_key"));
		assertEquals("1", pref("id"));
		assertEquals("小林", pref("name"));
		assertTrue(shop.state.sessions.containsKey(pref("sid_key")));
	}

	@Test
	public void autoLoginWithUnknownTokenForgetsPassword() {
		AppSettings.setPrefString(app, "uid_key", "1");
		// A token the server doesn't know: the saved password is cleared and no sid is saved.
		AppSettings.setPrefString(app, "token_key", "not-a-token");
		AppSettings.setPrefString(app, "password_key", "123456");
		Robolectric.buildService(AutoLoginService.class).create();
		Shop.waitFor(() -> pref("password_key").isEmpty());
		assertEquals("", pref("sid_key"));
	}

	@Test
	public void postRepliesReachTheShowingScreen() throws Exception {
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		// The reply reaches the showing activity's processMessage, tagged with the number passed
		// in (10001), with the raw body as obj.
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/signin/", "/&name=13800000001&password=wrong", 10001);
		Shop.waitFor(() -> probe.replies.size() == 1);
		assertEquals(10001, probe.replies.get(0).what);
		assertEquals("密码错误", new JSONObject((String) probe.replies.get(0).obj)
				.getJSONObject("status").getString("error_desc"));

		// The port is taken after the last colon of the base URL.
		int port = Integer.parseInt(shop.baseUrl().substring(shop.baseUrl().lastIndexOf(':') + 1));
		shop.stop();
		try {
			// With the server down, a reply is still delivered with its number (7), but with an
			// empty string as its body.
			HttpUtils.MydoPostAsyn("/app-api/?url=/user/signin/", "/&name=13800000001", 7);
			Shop.waitFor(() -> probe.replies.size() == 2);
			assertEquals(7, probe.replies.get(1).what);
			assertEquals("", probe.replies.get(1).obj);
		} finally {
			shop.start(port);
		}
	}

	@Test
	public void publicParseReadsStatusAndRestartsExpiredLogin() {
		// publicParse gives the status fields as a map; an empty reply gives an empty map and
		// starts no service.
		assertEquals(1, ParseUtils.publicParse(app, "{\"status\":{\"succeed\":1}}").get("succeed"));
		assertEquals("库存不足", ParseUtils.publicParse(app,
				"{\"status\":{\"succeed\":0,\"error_desc\":\"库存不足\"}}").get("error_desc"));
		assertTrue(ParseUtils.publicParse(app, "").isEmpty());
		assertEquals(null, shadowOf(app).getNextStartedService());

		// This error_desc makes publicParse start AutoLoginService.
		ParseUtils.publicParse(app, "{\"status\":{\"succeed\":0,\"error_desc\":\"您的帐号已过期\"}}");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoLoginService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void loginParseTellsCourierFromShopper() {
		String reply = "{\"data\":{\"session\":{\"uid\":\"2\",\"sid\":\" s2 \",\"token\":\"t2\"},"
				+ "\"user\":{\"id\":\"2\",\"name\":\"王师傅\",\"avatar\":\"a\",\"rank_name\":\"r\"},\"distribution\":\"1\"}}";
		// loginParse returns the distribution value and saves the sid trimmed of its spaces; a
		// reply without it gives "".
		assertEquals("1", ParseUtils.loginParse(app, reply));
		assertEquals("s2", pref("sid_key"));
		assertEquals("0", ParseUtils.loginParse(app, reply.replace("\"distribution\":\"1\"", "\"distribution\":\"0\"")));
		assertEquals("", ParseUtils.loginParse(app, "{\"data\":{}}"));
	}

	@Test
	public void myOrderParseDropsAnOrderWithoutGoods() {
		String order = "{\"order_id\":\"%s\",\"order_sn\":\"sn\",\"order_time\":\"t\",\"total_fee\":\"1\",\"buy_type\":\"0\","
				+ "\"extension_id\":\"0\",\"integral\":\"0\",\"order_handler\":\"h\",\"order_amount\":\"1\",\"shipping_status\":\"0\","
				+ "\"allow_comment\":\"0\",\"custom_order_status\":\"s\",\"payment_list\":[{\"pay_code\":\"a\"},{\"pay_code\":\"b\"}],"
				+ "\"order_goods\":[%s]}";
		String goods = "{\"goods_name\":\"蛋挞\",\"goods_number\":\"2\",\"goods_thumb\":\"x\",\"goods_attr_id\":\"1\","
				+ "\"goods_attr\":\"\",\"attr_price_desc\":\"8.00\",\"goods_type\":\"1\"}";
		// Order 1 has no goods lines and is dropped; order 2 is kept, with its payment codes
		// joined by "、".
		String reply = "{\"data\":{\"order_list\":[" + String.format(order, "1", "") + ","
				+ String.format(order, "2", goods) + "]}}";
		ArrayList<ArrayList<com.obsalio.model.OrderEntity>> orders = ParseUtils.myOrderParse(reply);
		assertEquals(1, orders.size());
		assertEquals("2", orders.get(0).get(0).getOrder_id());
		assertEquals("a、b", orders.get(0).get(0).getPayment_list());
		// An order detail's goods line: its record id and its goods id.
		ArrayList<CartPojo> lines = ParseUtils.xilundangaoParse("[{\"rec_id\":\"31\",\"goods_id\":\"101\",\"goods_name\":\"黑森林蛋糕\","
				+ "\"goods_number\":\"1\",\"goods_type\":\"1\",\"goods_desc\":\"2磅\",\"subtotal\":\"￥198.00\",\"goods_thumb\":\"x\"}]");
		assertEquals("31", lines.get(0).getRec_id());
		assertEquals("101", lines.get(0).getGoods_id());
	}

	@Test
	public void jsonReadersFillTheirModels() throws Exception {
		JSONArray goods = new JSONArray("[{\"name\":\"蛋挞\",\"img\":{\"url\":\"u\"},\"shop_price\":\"8.00\",\"goods_id\":\"107\","
				+ "\"goods_type\":\"1\",\"good_unit\":\"个\"},{\"name\":\"no price\"}]");
		// The second entry, which lacks a price and id, is dropped; good_unit becomes the row's
		// desc.
		ArrayList<CartPojo> rows = NetDataJson.goodsCategory(goods);
		assertEquals(1, rows.size());
		assertEquals("107", rows.get(0).getGoods_id());
		assertEquals("个", rows.get(0).getDesc());
		// Two theme objects are read as three rows.
		assertEquals(3, NetDataJson.themeCategory(new JSONArray(
				"[{\"article_id\":\"1\",\"thumb\":\"t\",\"type\":\"theme\"},{\"article_id\":\"2\",\"thumb\":\"t\",\"type\":\"theme\"}]")).size());
		// page reads paginated.more, and gives 0 when it is missing.
		assertEquals(1, NetDataJson.page(new JSONObject("{\"paginated\":{\"more\":1}}")));
		assertEquals(0, NetDataJson.page(new JSONObject("{}")));

		ArrayList<CouponPojo> coupons = DataToObject.ToObj(new JSONArray("[{\"type_name\":\"满100减10\",\"bonus_id\":\"5\"}]"), CouponPojo.class);
		assertEquals("满100减10", coupons.get(0).getType_name());
		assertEquals("5", coupons.get(0).getBonus_id());
		// Each value is converted to the type its setter takes: 7 to Long, 19.9 to double, 4.5 to
		// float and the array to a List.
		Sample sample = DataToObject.ToObj(new JSONObject(
				"{\"id\":7,\"fresh\":true,\"price\":19.9,\"rate\":4.5,\"tags\":[\"新品\",\"热卖\"]}"), new Sample());
		assertEquals(Long.valueOf(7), sample.id);
		assertTrue(sample.fresh);
		assertEquals(19.9, sample.price, 0);
		assertEquals(4.5f, sample.rate, 0);
		assertEquals(List.of("新品", "热卖"), sample.tags);
	}

	@Test
	public void eventsDeliverCachedAndOneShotMessages() {
		BaseEventUtils events = new BaseEventUtils();
		List<Object> got = new ArrayList<Object>();
		// Messages sent with true are kept and handed, in order, to a listener added later; the
		// message sent without it is not kept.
		events.notifyMessage(true, "E", "first");
		events.notifyMessage(true, "E", "second");
		events.notifyMessage("E", "not kept");
		events.addEvent("E", got::add);
		assertEquals(List.of("first", "second"), got);

		got.clear();
		// The one-shot listener runs after the listener already there, and only for the next
		// message ("a", not "b").
		events.addOneEvent("E", msg -> got.add("once:" + msg));
		events.notifyMessage("E", "a");
		events.notifyMessage("E", "b");
		assertEquals(List.of("a", "once:a", "b"), got);
	}

	@Test
	public void cityServiceMarksTheCitiesReadAndStops() {
		CityInfoService service = Robolectric.buildService(CityInfoService.class).create().get();
		// The service saves isOnce as "false" and stops itself once the cities are read.
		Shop.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("false", pref("isOnce"));
	}

	@Test
	public void progressShownTwiceIsHiddenAtOnce() {
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		// Two calls show two dialogs, and a single ProGone hides both.
		DialogUtils.ProShow(probe, "正在加入");
		DialogUtils.ProShow(probe, "正在加入");
		DialogUtils.ProGone();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void goodsPagerWrapsItsPageAndTwoSectionScrollStaysWhereTapped() {
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		LinearLayout column = new LinearLayout(probe);
		column.setOrientation(LinearLayout.VERTICAL);
		// In a WRAP_CONTENT column, the pager takes its page's 120px minimum height.
		MyGoodsListViewPage pager = new MyGoodsListViewPage(probe);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(probe);
				page.setMinimumHeight(120);
				container.addView(page);
				return page;
			}
		});
		column.addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		probe.setContentView(column);
		Shop.pass(100);
		assertEquals(120, pager.getHeight());

		// Two 2000px sections; a tap while reading the upper part of the first leaves the view there.
		MyScrollViews scroll = new MyScrollViews(probe);
		LinearLayout sections = new LinearLayout(probe);
		sections.setOrientation(LinearLayout.VERTICAL);
		View first = new View(probe);
		first.setId(R.id.goods_details_scrollview);
		sections.addView(first, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2000));
		View second = new View(probe);
		second.setId(R.id.goods_img_detail_scrollview);
		sections.addView(second, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2000));
		scroll.addView(sections);
		// A no-op listener, set before the scroll view is shown and touched.
		scroll.setShowToastListener(x -> { });
		probe.setContentView(scroll);
		Shop.pass(100);
		// 300 lies in the upper part of the first 2000px section; the tap's down and up are at the
		// same point.
		scroll.scrollTo(0, 300);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
		Shop.pass(100);
		assertEquals(300, scroll.getScrollY());
	}

	@Test
	public void firstPageCacheRoundTrip() {
		CacheDol cache = new CacheDol(app);
		String url = "http://x/app-api/?url=/home/theme";
		// writeToHarddisk returns what is saved in the cache table for the URL, and readCacheData
		// reads the body back from it.
		String file = WriteAndReadHarddiskUtils.writeToHarddisk(app, url, "{\"themes\":[]}");
		cache.inserCacheData(url, file, 1);
		// Only the first page is cached: a page-2 insert returns -1 and keeps the page-1 entry.
		assertEquals(-1, cache.inserCacheData(url, "page two", 2));
		assertEquals("{\"themes\":[]}", WriteAndReadHarddiskUtils.readCacheData(cache.readCacheDatas(url)));
		cache.closeDatabase();
	}
}
