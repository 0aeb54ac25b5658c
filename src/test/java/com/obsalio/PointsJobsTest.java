package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.obsalio.util.AppSettings;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
	private ShopServer shop;
	private Application app;

	@Before
	public void setUp() {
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
		shop.state.table("addresses").add(a);
	}

	private JsonObject shopper() {
		return shop.state.find("users", "id", "1");
	}

	/** Logs the shopper in on LoginActivity as started by {@code toLogin}. */
	private void logIn(Intent toLogin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Shop.waitFor(login::isFinishing);
	}

	private ActivityController<ConfirmOrderActivity> confirmOrder(String goodsId) {
		Intent intent = new Intent(app, ConfirmOrderActivity.class).putExtra("goods_id", goodsId);
		return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
	}

	/** Taps the address line and picks address 501 in AddressManager. */
	private void pickAddress(ConfirmOrderActivity confirm) {
		confirm.findViewById(R.id.confirm_address_ll).performClick();
		Intent toAddresses = shadowOf(confirm).getNextStartedActivity();
		assertEquals("ConfirmOrderActivity", toAddresses.getStringExtra("whereFrom"));
		AddressManager addresses = Robolectric.buildActivity(AddressManager.class, toAddresses).setup().get();
		ListView list = addresses.findViewById(R.id.address_listview);
		Shop.waitFor(() -> list.getAdapter().getCount() > 0);
		int row = 0;
		while (!"501".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("id"))) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(addresses.isFinishing());
		shadowOf(confirm).receiveResult(toAddresses, shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The rows of an XListView's own adapter, without its header and footer. */
	private ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void guestLogsInPicksAddressAndExchangesPointsGoods() {
		ActivityController<ConfirmOrderActivity> controller = confirmOrder("201");
		ConfirmOrderActivity confirm = controller.get();
		Shop.waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.name_goods).equals("定制马克杯"));
		assertEquals("500积分", text(confirm.getWindow().getDecorView(), R.id.total_credit));

		confirm.findViewById(R.id.confirm_order).performClick();
		Intent toLogin = shadowOf(confirm).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("ConfirmOrderActivity", toLogin.getStringExtra("liulang"));
		logIn(toLogin);
		controller.pause().resume();
		Shop.waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.my_credit).equals("1000积分"));

		pickAddress(confirm);
		assertEquals("林先生", text(confirm.getWindow().getDecorView(), R.id.addres_name_txt));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.addres_haveaddress_relative).getVisibility());

		confirm.findViewById(R.id.confirm_order).performClick();
		Shop.waitFor(confirm::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("500", shopper().get("credit").getAsString());
		JsonObject exchange = shop.state.table("exchanges").get(0).getAsJsonObject();
		assertEquals("定制马克杯", exchange.get("exchange_goods_name").getAsString());
		assertEquals("501", exchange.get("address_id").getAsString());
	}

	@Test
	public void tooFewPointsIsRefused() {
		shopper().addProperty("credit", "400");
		logIn(new Intent(app, LoginActivity.class));
		ConfirmOrderActivity confirm = confirmOrder("201").get();
		pickAddress(confirm);
		confirm.findViewById(R.id.confirm_order).performClick();
		Shop.waitFor(() -> "您的积分不足，无法兑换该商品".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(confirm.isFinishing());
		assertEquals("400", shopper().get("credit").getAsString());
		assertEquals(0, shop.state.table("exchanges").size());
	}

	@Test
	public void exchangeShowsInPointsLogAndExchangeLog() {
		logIn(new Intent(app, LoginActivity.class));
		ConfirmOrderActivity confirm = confirmOrder("202").get();
		pickAddress(confirm);
		confirm.findViewById(R.id.confirm_order).performClick();
		Shop.waitFor(confirm::isFinishing);

		MyPropertyActivity property = Robolectric.buildActivity(MyPropertyActivity.class).setup().get();
		property.findViewById(R.id.property_jifen).performClick();
		Intent toScore = shadowOf(property).getNextStartedActivity();
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, toScore).setup().get();
		ListView log = score.findViewById(R.id.score_xListView);
		Shop.waitFor(() -> rows(log).getCount() == 3);
		assertEquals("200", text(score.getWindow().getDecorView(), R.id.total_credit));
		View newest = rows(log).getView(0, null, log);
		assertEquals("积分兑换：蛋糕代金券", text(newest, R.id.integral));
		assertEquals("-800", text(newest, R.id.obtain));
		assertEquals("+800", text(rows(log).getView(1, null, log), R.id.obtain));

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
		Shop.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("蛋糕代金券", text(row, R.id.goods_tv));
		assertEquals("-800积分", text(row, R.id.xiaofei_tv));
	}
}
