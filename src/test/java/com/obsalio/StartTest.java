/*
 * Robolectric tests that drive WelcomeActivity through its start-up paths. A new user reaches
 * MainActivity with its home list filled; a saved shopper login reaches MainActivity marked
 * autoLogin and gets a fresh token; a saved courier login reaches CourierActivity; with no network
 * a dialog appears whose two buttons either go on to MainActivity or open wireless settings. setUp
 * takes a server from Shop.server(), and savedLogin opens a session in that server's state before
 * storing the login in AppSettings. A test must call savedLogin before afterWelcome, which builds
 * the welcome screen, calls Shop.pass(3000) and waits for the activity it starts.
 */
package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.obsalio.activity.CourierActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.activity.WelcomeActivity;
import com.obsalio.service.AutoLoginService;
import com.obsalio.stub.ShopServer;
import com.obsalio.util.AppSettings;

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

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Replaced in every setUp; savedLogin opens sessions in its state, and the token test looks up
	 * the new session id there.
	 */
	private ShopServer shop;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
	}

	@Test
	public void newUserGoesFromWelcomeToMainWithItsTabsFilled() {
		Intent next = afterWelcome();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView home = main.findViewById(R.id.home_xListView);
		// The list counts as filled only when its adapter holds more than two rows, and
		// Shop.waitFor polls for this because the rows are not there right after setup().
		Shop.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);
	}

	/** Stores a login as LoginActivity leaves it, with a token the stand-in gave. */
	private void savedLogin(String mobile, String check) {
		Application app = RuntimeEnvironment.getApplication();
		// The user is found by mobile in the "users" table, so the saved uid and token come from a
		// session that the server's state holds.
		JsonObject session = shop.state.openSession(shop.state.find("users", "mobile", mobile));
		AppSettings.setPrefString(app, "user_key", mobile);
		AppSettings.setPrefString(app, "pwd_key", "123456");
		AppSettings.setPrefString(app, "uid_key", session.get("uid").getAsString());
		AppSettings.setPrefString(app, "token_key", session.get("token").getAsString());
		// The tests use "0" for the shopper, who goes to MainActivity, and "1" for the courier,
		// who goes to CourierActivity.
		AppSettings.setPrefString(app, "check_key", check);
	}

	private Intent afterWelcome() {
		// Only the screen the welcome starts is awaited below.
		Shop.forgetStarted();
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Shop.pass(3000);
		// peekNextStartedActivity leaves the intent in place, so the wait can poll it;
		// getNextStartedActivity then takes it out.
		Shop.waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null);
		return shadowOf(welcome.get()).getNextStartedActivity();
	}

	@Test
	public void savedShopperLogsInAgainWithTheToken() {
		savedLogin("13800000001", "0");
		Intent next = afterWelcome();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("autoLogin", next.getStringExtra("whereFrom"));

		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		// The current token is kept so the wait below can see it replaced once the service runs.
		String before = AppSettings.getPrefString(app, "token_key", "");
		// The system creates the service MainActivity binds; Robolectric leaves that to the test.
		Robolectric.buildService(AutoLoginService.class).create();
		Shop.waitFor(() -> !AppSettings.getPrefString(app, "token_key", "").equals(before));
		assertTrue(shop.state.sessions.containsKey(AppSettings.getPrefString(app, "sid_key", "")));
	}

	@Test
	public void savedCourierGoesToCourierScreen() {
		savedLogin("13900000002", "1");
		assertEquals(CourierActivity.class.getName(), afterWelcome().getComponent().getClassName());
	}

	@Test
	public void offlineShowsDialogWhoseButtonsWork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("网络连接未打开", ((TextView) dialog.findViewById(R.id.pop_txt_title)).getText().toString());
		dialog.findViewById(R.id.cannel_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// A second welcome screen is built because the first one is finishing after the cancel
		// click; the latest dialog is then the new screen's dialog.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
	}
}
