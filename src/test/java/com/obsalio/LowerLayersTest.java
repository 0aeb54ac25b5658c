package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;

import com.obsalio.base.BaseActivity;
import com.obsalio.db.CacheDol;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.message.BaseEventUtils;
import com.obsalio.model.CartPojo;
import com.obsalio.model.CouponPojo;
import com.obsalio.service.AutoLoginService;
import com.obsalio.stub.ShopServer;
import com.obsalio.util.AppSettings;
import com.obsalio.util.DataToObject;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.WriteAndReadHarddiskUtils;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LowerLayersTest {
	private ShopServer shop;
	private Application app;

	/** A screen that keeps the replies handed to it. */
	public static class Probe extends BaseActivity {
		final List<Message> replies = new ArrayList<Message>();

		@Override
		public void processMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	}

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
		app = RuntimeEnvironment.getApplication();
	}

	private String pref(String key) {
		return AppSettings.getPrefString(app, key, "");
	}

	@Test
	public void autoLoginWithSavedTokenStoresNewSession() {
		String token = shop.state.openSession(shop.state.find("users", "mobile", "13800000001")).get("token").getAsString();
		AppSettings.setPrefString(app, "uid_key", "1");
		AppSettings.setPrefString(app, "token_key", token);
		Robolectric.buildService(AutoLoginService.class).create();
		Shop.waitFor(() -> !pref("sid_key").isEmpty());
		assertEquals("1", pref("uid_key"));
		assertNotEquals(token, pref("token_key"));
		assertEquals("1", pref("id"));
		assertEquals("小林", pref("name"));
		assertTrue(shop.state.sessions.containsKey(pref("sid_key")));
	}

	@Test
	public void autoLoginWithUnknownTokenForgetsPassword() {
		AppSettings.setPrefString(app, "uid_key", "1");
		AppSettings.setPrefString(app, "token_key", "not-a-token");
		AppSettings.setPrefString(app, "password_key", "123456");
		Robolectric.buildService(AutoLoginService.class).create();
		Shop.waitFor(() -> pref("password_key").isEmpty());
		assertEquals("", pref("sid_key"));
	}

	@Test
	public void postRepliesReachTheShowingScreen() throws Exception {
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/signin/", "/&name=13800000001&password=wrong", 10001);
		Shop.waitFor(() -> probe.replies.size() == 1);
		assertEquals(10001, probe.replies.get(0).what);
		assertEquals("密码错误", new JSONObject((String) probe.replies.get(0).obj)
				.getJSONObject("status").getString("error_desc"));

		int port = Integer.parseInt(shop.baseUrl().substring(shop.baseUrl().lastIndexOf(':') + 1));
		shop.stop();
		try {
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
		assertEquals(1, ParseUtils.publicParse(app, "{\"status\":{\"succeed\":1}}").get("succeed"));
		assertEquals("库存不足", ParseUtils.publicParse(app,
				"{\"status\":{\"succeed\":0,\"error_desc\":\"库存不足\"}}").get("error_desc"));
		assertTrue(ParseUtils.publicParse(app, "").isEmpty());
		assertEquals(null, shadowOf(app).getNextStartedService());

		ParseUtils.publicParse(app, "{\"status\":{\"succeed\":0,\"error_desc\":\"您的帐号已过期\"}}");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AutoLoginService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void loginParseTellsCourierFromShopper() {
		String reply = "{\"data\":{\"session\":{\"uid\":\"2\",\"sid\":\" s2 \",\"token\":\"t2\"},"
				+ "\"user\":{\"id\":\"2\",\"name\":\"王师傅\",\"avatar\":\"a\",\"rank_name\":\"r\"},\"distribution\":\"1\"}}";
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
		String reply = "{\"data\":{\"order_list\":[" + String.format(order, "1", "") + ","
				+ String.format(order, "2", goods) + "]}}";
		ArrayList<ArrayList<com.obsalio.model.OrderEntity>> orders = ParseUtils.myOrderParse(reply);
		assertEquals(1, orders.size());
		assertEquals("2", orders.get(0).get(0).getOrder_id());
		assertEquals("a、b", orders.get(0).get(0).getPayment_list());
	}

	@Test
	public void jsonReadersFillTheirModels() throws Exception {
		JSONArray goods = new JSONArray("[{\"name\":\"蛋挞\",\"img\":{\"url\":\"u\"},\"shop_price\":\"8.00\",\"goods_id\":\"107\","
				+ "\"goods_type\":\"1\",\"good_unit\":\"个\"},{\"name\":\"no price\"}]");
		ArrayList<CartPojo> rows = NetDataJson.goodsCategory(goods);
		assertEquals(1, rows.size());
		assertEquals("107", rows.get(0).getGoods_id());
		assertEquals("个", rows.get(0).getDesc());
		assertEquals(3, NetDataJson.themeCategory(new JSONArray(
				"[{\"article_id\":\"1\",\"thumb\":\"t\",\"type\":\"theme\"},{\"article_id\":\"2\",\"thumb\":\"t\",\"type\":\"theme\"}]")).size());
		assertEquals(1, NetDataJson.page(new JSONObject("{\"paginated\":{\"more\":1}}")));
		assertEquals(0, NetDataJson.page(new JSONObject("{}")));

		ArrayList<CouponPojo> coupons = DataToObject.ToObj(new JSONArray("[{\"type_name\":\"满100减10\",\"bonus_id\":\"5\"}]"), CouponPojo.class);
		assertEquals("满100减10", coupons.get(0).getType_name());
		assertEquals("5", coupons.get(0).getBonus_id());
	}

	@Test
	public void eventsDeliverCachedAndOneShotMessages() {
		BaseEventUtils events = new BaseEventUtils();
		List<Object> got = new ArrayList<Object>();
		events.notifyMessage(true, "E", "first");
		events.notifyMessage(true, "E", "second");
		events.notifyMessage("E", "not kept");
		events.addEvent("E", got::add);
		assertEquals(List.of("first", "second"), got);

		got.clear();
		events.addOneEvent("E", msg -> got.add("once:" + msg));
		events.notifyMessage("E", "a");
		events.notifyMessage("E", "b");
		assertEquals(List.of("a", "once:a", "b"), got);
	}

	@Test
	public void firstPageCacheRoundTrip() {
		CacheDol cache = new CacheDol(app);
		String url = "http://x/app-api/?url=/home/theme";
		String file = WriteAndReadHarddiskUtils.writeToHarddisk(app, url, "{\"themes\":[]}");
		cache.inserCacheData(url, file, 1);
		assertEquals(-1, cache.inserCacheData(url, "page two", 2));
		assertEquals("{\"themes\":[]}", WriteAndReadHarddiskUtils.readCacheData(cache.readCacheDatas(url)));
		cache.closeDatabase();
	}
}
