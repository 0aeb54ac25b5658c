/*
 * Shared plumbing for the job tests: ShopServer is started once per process and its base URL
 * published through the obsalio.url system property, so server() has to run before any screen is
 * built. Every server() call first settles, running the main looper until the server reports no
 * open request for 300 ms, and only then resets state, so a late reply from an earlier test cannot
 * write into the fresh state. waitFor is the loop the rest builds on: idle the main looper, then
 * test a condition. Login helpers either write the preferences LoginActivity leaves (session) or
 * drive the real screen (logIn); screen helpers wrap Robolectric's single started-screen queue.
 */
package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.R;
import com.obsalio.stub.ShopServer;
import com.obsalio.util.AppSettings;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The shop server stand-in, started once in this process before the app's Config is read, the
 * waits that let the app's background requests land, and the steps and readings the job tests share.
 */
public class Shop {
	/**
	 * Created on first use and kept for the whole process; only its state is reset between tests.
	 */
	private static ShopServer server;

	/** The stand-in, its state back to the data file's. */
	public static synchronized ShopServer server() {
		try {
			if (server == null) {
				server = new ShopServer(new File("stubs/shop-data.json"));
				server.start(0);
				// Set only when the server first starts, so every later test uses the same base
				// URL.
				System.setProperty("obsalio.url", server.baseUrl());
			}
			// Settling comes before the reset so a stale reply cannot alter the state just reset.
			settle();
			server.state.reset();
			// The device's storage, where the app caches first pages.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			return server;
		} catch (Exception e) {
			// Wraps checked exceptions from starting and settling so setUp methods need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lets requests a previous test left in flight end before this one starts, so their replies
	 * reach neither this test's screens nor the state it starts from.
	 */
	private static void settle() throws InterruptedException {
		// Five seconds at most; unlike waitFor, running out is no error and the cleanup below
		// still runs.
		long end = System.currentTimeMillis() + 5000;
		do {
			Thread.sleep(50);
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException leftover) {
				// A reply for a screen of a test that has ended.
			}
		} while (!server.quietFor(300) && System.currentTimeMillis() < end);
		Application app = RuntimeEnvironment.getApplication();
		// Clearing after the drain also drops screens and toasts those late replies produced.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
		ShadowToast.reset();
	}

	/** Runs the main looper until {@code done} holds, for thirty seconds at most. */
	public static void waitFor(BooleanSupplier done) {
		// Idling before each check means work already posted is seen; the 20 ms sleep gives
		// background threads time to post more, so a reply after 100 ms is seen within about six
		// passes.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// An AssertionError makes a timeout count as a test failure.
		throw new AssertionError("timed out waiting");
	}

	/** Lets {@code ms} of main-looper time pass (delayed posts such as a list's refresh). */
	public static void pass(long ms) {
		// idleFor advances Robolectric's clock, so delayed posts run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until no request to the stand-in has been open for a while: every reply has landed. */
	public static void quiet() {
		waitFor(() -> server.quietFor(300));
	}

	/**
	 * The rule each test class holds: as a test ends, every reply lands ({@link #quiet()}), so none
	 * reaches a screen of the ended test while the next test is being set up.
	 */
	public static TestRule quietAtEnd() {
		return new ExternalResource() {
			@Override
			protected void after() {
				quiet();
			}
		};
	}

	// Logging in.

	/** Stores a login of {@code mobile} as LoginActivity leaves it, on a session the stand-in opened. */
	public static JsonObject session(String mobile) {
		Application app = RuntimeEnvironment.getApplication();
		JsonObject user = server.state.find("users", "mobile", mobile);
		// The session is opened in the server's own state, so the uid, sid and token stored below
		// are ones it accepts.
		JsonObject session = server.state.openSession(user);
		AppSettings.setPrefString(app, "user_key", mobile);
		AppSettings.setPrefString(app, "uid_key", session.get("uid").getAsString());
		AppSettings.setPrefString(app, "sid_key", session.get("sid").getAsString());
		AppSettings.setPrefString(app, "token_key", session.get("token").getAsString());
		// check_key takes the user's distribution field as a string.
		AppSettings.setPrefString(app, "check_key", user.get("distribution").getAsString());
		return session;
	}

	/** Types a number and password on {@code login} and taps 登录. */
	public static void signIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.phone, mobile);
		type(login, R.id.pwd, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * Logs {@code mobile} in on the login screen {@code toLogin} starts (null: opened on its own) and
	 * waits until it closes; the screen it starts then is the next started one.
	 */
	public static LoginActivity logIn(Intent toLogin, String mobile, String password) {
		// With a null toLogin the intent carries no extras, so nothing tells the screen where it
		// came from.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				toLogin != null ? toLogin : new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		// Cleared after the login screen is built, so only what it starts on success stays for
		// started().
		forgetStarted();
		signIn(login, mobile, password);
		// LoginActivity finishes only after the server's login reply lands.
		waitFor(login::isFinishing);
		return login;
	}

	// Screens.

	/**
	 * Forgets the screens started so far. Robolectric keeps one queue for the whole application,
	 * so a wait for a started screen after this sees only what the next steps start.
	 */
	public static void forgetStarted() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Waits for the next started screen, which must be of {@code type}; returns its intent. */
	public static Intent started(Class<? extends Activity> type) {
		Application app = RuntimeEnvironment.getApplication();
		// peek leaves the intent queued; getNextStartedActivity then removes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps {@code id} on {@code from} and returns the screen it starts, of {@code type}, built and shown. */
	public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// Forgetting first keeps an older launch from being taken as this tap's.
		forgetStarted();
		from.findViewById(id).performClick();
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the latest toast reads {@code text}. */
	public static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The list's own adapter, without the header and footer an XListView adds (null before it has one). */
	public static ListAdapter own(ListView list) {
		// Only for lists whose adapter is a HeaderViewListAdapter; any other adapter fails the
		// cast.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The list's own rows, without its header and footer; -1 before it has an adapter. */
	public static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// For example, 5 adapter rows with one header and one footer give 5 - 1 - 1 = 3.
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row {@code position} of the list's data, as the list draws it. */
	public static View row(ListView list, int position) {
		// The full adapter counts headers, so position 0 under one header reads adapter position
		// 1.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}
}
