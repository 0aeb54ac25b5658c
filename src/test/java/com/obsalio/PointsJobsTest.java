/*
 * Drives the app's points-exchange flow end to end under Robolectric against ShopServer, whose
 * state Shop.server() resets before each test and to which setUp then adds one saved address. Each
 * test opens ConfirmOrderActivity for a goods id, logs in through LoginActivity, picks address 501
 * through AddressManager and taps confirm. Assertions read both the screens and the server's
 * tables: the users row's credit and the exchanges table. The app never really launches a screen
 * here: each started intent is taken from Robolectric's queue and built by hand, and a picked
 * address is handed back with receiveResult.
 */
package com.obsalio;

import static com.obsalio.Shop.own;
import static com.obsalio.Shop.text;
import static com.obsalio.Shop.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obsalio.activity.AddressManager;
import com.obsalio.activity.ConfirmOrderActivity;
import com.obsalio.activity.ExchangeDetailsActivity;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.MyPropertyActivity;
import com.obsalio.activity.PublicSettingActivty;
import com.obsalio.activity.R;
import com.obsalio.activity.ScoreActivity;
import com.obsalio.stub.ShopServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
	/**
	 * Replaced in every setUp; tests read its state tables directly to check what the app sent.
	 */
	private ShopServer shop;
	private Application app;

	/**
	 * After each test, waits for in-flight replies so none reach the next test's screens or state.
	 */
	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		// Must come before any screen is built: it waits out the previous test, clears started
		// screens and toasts, and resets the server state.
		shop = Shop.server();
		app = RuntimeEnvironment.getApplication();
		// The shopper's address book holds one address.
		JsonObject a = new JsonObject();
		a.addProperty("id", "501");
		a.addProperty("user_id", "1");
		a.addProperty("consignee", "林先生");
		a.addProperty("phone", "13800000001");
		a.addProperty("country_name", "中国");
		a.addProperty("province_name", "广东");
		a.addProperty("city_name", "深圳");
		a.addProperty("district_name", "南山区");
		a.addProperty("address", "科技园一路1号");
		a.addProperty("sign_building", "");
		a.addProperty("condo", "科苑小区");
		a.addProperty("default_address", "0");
		// Added after the reset, so every test has this row; pickAddress looks for its id 501.
		shop.state.table("addresses").add(a);
	}

	private JsonObject shopper() {
		// Reads the live server row, so credit checks see what the exchange wrote.
		return shop.state.find("users", "id", "1");
	}

	private ActivityController<ConfirmOrderActivity> confirmOrder(String goodsId) {
		Intent intent = new Intent(app, ConfirmOrderActivity.class).putExtra("goods_id", goodsId);
		// setup() runs create, start and resume, so the screen's goods request is already out;
		// callers still wait for the reply.
		return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
	}

	/** Taps the address line and picks address 501 in AddressManager. */
	private void pickAddress(ConfirmOrderActivity confirm) {
		confirm.findViewById(R.id.confirm_address_ll).performClick();
		// The launch is only recorded, so AddressManager is built by hand from the recorded
		// intent.
		Intent toAddresses = shadowOf(confirm).getNextStartedActivity();
		assertEquals("ConfirmOrderActivity", toAddresses.getStringExtra("whereFrom"));
		AddressManager addresses = Robolectric.buildActivity(AddressManager.class, toAddresses).setup().get();
		ListView list = addresses.findViewById(R.id.address_listview);
		// Addresses arrive from the server later; the list stays empty until the reply lands.
		Shop.waitFor(() -> list.getAdapter().getCount() > 0);
		int row = 0;
		// Assumes a row with id 501 exists, as setUp guarantees; the scan has no upper bound on
		// row.
		while (!"501".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("id"))) {
			row++;
		}
		// A freshly made row view stands in the tap; position and id are both row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(addresses.isFinishing());
		// Delivers AddressManager's result to the confirm screen as the system would, which fills
		// in the address fields the callers check.
		shadowOf(confirm).receiveResult(toAddresses, shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
	}

	@Test
	public void guestLogsInPicksAddressAndExchangesPointsGoods() {
		// No session is stored yet, so confirming sends the guest to login first.
		ActivityController<ConfirmOrderActivity> controller = confirmOrder("201");
		ConfirmOrderActivity confirm = controller.get();
		Shop.waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.name_goods).equals("定制马克杯"));
		assertEquals("500积分", text(confirm.getWindow().getDecorView(), R.id.total_credit));

		confirm.findViewById(R.id.confirm_order).performClick();
		Intent toLogin = shadowOf(confirm).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("ConfirmOrderActivity", toLogin.getStringExtra("liulang"));
		// Passing toLogin keeps the extras the confirm screen set for LoginActivity.
		Shop.logIn(toLogin, "13800000001", "123456");
		// Pausing and resuming makes the screen reload with the new session, after which the
		// balance appears.
		controller.pause().resume();
		Shop.waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.my_credit).equals("1000积分"));

		pickAddress(confirm);
		assertEquals("林先生", text(confirm.getWindow().getDecorView(), R.id.addres_name_txt));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.addres_haveaddress_relative).getVisibility());

		confirm.findViewById(R.id.confirm_order).performClick();
		Shop.waitFor(confirm::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// The balance of 1000 shown after login minus the price of 500 leaves 500 on the server
		// row.
		assertEquals("500", shopper().get("credit").getAsString());
		JsonObject exchange = shop.state.table("exchanges").get(0).getAsJsonObject();
		assertEquals("定制马克杯", exchange.get("exchange_goods_name").getAsString());
		assertEquals("501", exchange.get("address_id").getAsString());
	}

	@Test
	public void tooFewPointsIsRefused() {
		// Set before login so the exchange is refused: 400 is below goods 201's price of 500.
		shopper().addProperty("credit", "400");
		// A null intent opens LoginActivity on its own; the stored session is what the confirm
		// screen then uses.
		Shop.logIn(null, "13800000001", "123456");
		ConfirmOrderActivity confirm = confirmOrder("201").get();
		pickAddress(confirm);
		confirm.findViewById(R.id.confirm_order).performClick();
		waitToast("您的积分不足，无法兑换该商品");
		// A refusal keeps the screen open, leaves credit as it was and writes no exchange row.
		assertFalse(confirm.isFinishing());
		assertEquals("400", shopper().get("credit").getAsString());
		assertEquals(0, shop.state.table("exchanges").size());
	}

	@Test
	public void exchangeShowsInPointsLogAndExchangeLog() {
		Shop.logIn(null, "13800000001", "123456");
		// Goods 202 costs 800, as the log rows below show.
		ConfirmOrderActivity confirm = confirmOrder("202").get();
		pickAddress(confirm);
		confirm.findViewById(R.id.confirm_order).performClick();
		Shop.waitFor(confirm::isFinishing);

		MyPropertyActivity property = Robolectric.buildActivity(MyPropertyActivity.class).setup().get();
		property.findViewById(R.id.property_jifen).performClick();
		Intent toScore = shadowOf(property).getNextStartedActivity();
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, toScore).setup().get();
		ListView log = score.findViewById(R.id.score_xListView);
		// own() drops the XListView header and footer, so 3 counts data rows only, newest first.
		Shop.waitFor(() -> own(log).getCount() == 3);
		// Starting balance 1000 minus 800 for goods 202 leaves 200.
		assertEquals("200", text(score.getWindow().getDecorView(), R.id.total_credit));
		View newest = own(log).getView(0, null, log);
		assertEquals("积分兑换：蛋糕代金券", text(newest, R.id.integral));
		assertEquals("-800", text(newest, R.id.obtain));
		assertEquals("+800", text(own(log).getView(1, null, log), R.id.obtain));

		score.findViewById(R.id.title_txt_right).performClick();
		Intent rules = shadowOf(score).getNextStartedActivity();
		assertEquals(PublicSettingActivty.class.getName(), rules.getComponent().getClassName());
		assertEquals("ScoreRegular", rules.getStringExtra("whereFrom"));
		score.findViewById(R.id.jifenshangcheng).performClick();
		Intent pointsShop = shadowOf(score).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), pointsShop.getComponent().getClassName());
		assertEquals(2, pointsShop.getIntExtra("id", 0));

		score.findViewById(R.id.duihuangmingxi).performClick();
		Intent toExchanges = shadowOf(score).getNextStartedActivity();
		ExchangeDetailsActivity exchanges = Robolectric.buildActivity(ExchangeDetailsActivity.class, toExchanges).setup().get();
		ListView list = exchanges.findViewById(R.id.listview);
		// The instanceof check waits until the list has its wrapped adapter, since own() casts to
		// HeaderViewListAdapter.
		Shop.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && own(list).getCount() == 1);
		View row = own(list).getView(0, null, list);
		assertEquals("蛋糕代金券", text(row, R.id.goods_tv));
		assertEquals("-800积分", text(row, R.id.xiaofei_tv));
	}
}
