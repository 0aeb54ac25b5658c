/*
 * Checks the account screens end to end under Robolectric against the server from Shop.server():
 * password and SMS login, registration with and without a referrer, resetting a forgotten
 * password, changing it from settings, logging out and renewing an expired session. Each test
 * drives real activities by typing and tapping. It then reads the outcome from toasts, the Intents
 * an activity started, the app's saved keys (uid_key, sid_key, check_key, pwd_key) and the
 * server's sessions, smsCodes and tables. A screen that a tap would open is rebuilt from the
 * started Intent, so its extras pass along as they would in the running app.
 */
package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obsalio.Shop.open;
import static com.obsalio.Shop.signIn;
import static com.obsalio.Shop.text;
import static com.obsalio.Shop.type;
import static com.obsalio.Shop.waitToast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.obsalio.activity.CourierActivity;
import com.obsalio.activity.DongTaiLoginAcitivity;
import com.obsalio.activity.ForgetPasswordActivity;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.PublicSettingActivty;
import com.obsalio.activity.R;
import com.obsalio.activity.RegisterActivity;
import com.obsalio.activity.ResetPasswordActivity;
import com.obsalio.activity.SettingActivity;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/** A password as a user may type it, with the characters a form body reserves. */
	private static final String PASSWORD = "a&b+c%d=1";

	/**
	 * Taken in setUp; its state is what the asserts read after each step.
	 */
	private ShopServer shop;
	private Application app;
	/**
	 * Set by changePassword so that expiredSessionLogsInAgainWithToken can tap the settings
	 * screen's back button after leaving the password screen.
	 */
	private SettingActivity settings;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		shop = Shop.server();
		app = RuntimeEnvironment.getApplication();
	}

	private LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private boolean sessionLive() {
		// True only while the sid the app saved is still a key of the server's session map.
		return shop.state.sessions.containsKey(AppSettings.getPrefString(app, "sid_key", ""));
	}

	/** The "me" tab; tapping its settings icon opens the login screen when logged out. */
	private ActivityController<MainActivity> meTabSettings() {
		// Extra "id" 4 opens the fifth tab; the wait is needed because the tab's views appear only
		// after setup returns.
		Intent intent = new Intent(app, MainActivity.class).putExtra("id", 4);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Shop.waitFor(() -> main.get().findViewById(R.id.personal_setting) != null);
		main.get().findViewById(R.id.personal_setting).performClick();
		return main;
	}

	/** Opens settings, then 修改密码, types the passwords and taps 确定. */
	private ResetPasswordActivity changePassword(String old, String changed) {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ResetPasswordActivity reset = open(settings, R.id.setting_setpwd, ResetPasswordActivity.class);
		type(reset, R.id.phoneEt, old);
		type(reset, R.id.newpassword, changed);
		type(reset, R.id.confirmpassword, changed);
		reset.findViewById(R.id.btn_sure).performClick();
		return reset;
	}

	@Test
	public void shopperLogsInFromMeTabAndIsBackThere() {
		ActivityController<MainActivity> controller = meTabSettings();
		MainActivity main = controller.get();
		// While logged out, the icon started LoginActivity; building the screen from that Intent
		// keeps whatever main put in it.
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		signIn(login, "13800000001", "123456");
		Shop.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Opened from the tab, a successful login only finishes and starts nothing, which leaves
		// the user back on the tab.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(sessionLive());
		// "0" marks a shopper here, against "1" for the courier account in
		// courierLandsOnCourierScreen.
		assertEquals("0", AppSettings.getPrefString(app, "check_key", ""));

		// Taking main through its lifecycle lets the tab see the new login; afterwards the same
		// icon opens SettingActivity.
		controller.pause().stop().restart().start().resume();
		main.findViewById(R.id.personal_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void courierLandsOnCourierScreen() {
		LoginActivity login = loginScreen();
		signIn(login, "13900000002", "123456");
		Shop.waitFor(login::isFinishing);
		assertEquals(CourierActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", AppSettings.getPrefString(app, "check_key", ""));
	}

	@Test
	public void badNumberEmptyOrWrongPasswordIsRefused() {
		LoginActivity login = loginScreen();
		// A seven-digit number and an empty password are refused by the screen itself, so their
		// toasts are there at once. The wrong password needs the server's reply, hence waitToast.
		signIn(login, "1380000", "123456");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		signIn(login, "13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		signIn(login, "13800000001", "654321");
		waitToast("密码错误");
		assertFalse(login.isFinishing());
		// No refused attempt may leave a session on the server.
		assertTrue(shop.state.sessions.isEmpty());
	}

	@Test
	public void smsCodeLogsIn() {
		DongTaiLoginAcitivity sms = open(loginScreen(), R.id.dongtaidenglu, DongTaiLoginAcitivity.class);
		type(sms, R.id.phone_edt, "13800000001");
		sms.findViewById(R.id.getCode).performClick();
		waitToast("验证码已发送");
		Button getCode = sms.findViewById(R.id.getCode);
		assertFalse(getCode.isEnabled());
		// Passing 60000 ms of clock runs out the countdown that disabled the button.
		Shop.pass(60000);
		assertEquals("重新获取", getCode.getText().toString());

		// The code is read from what the server recorded for the number, as a user would read it
		// from the SMS.
		type(sms, R.id.code_edt, shop.state.smsCodes.get("13800000001"));
		Shop.forgetStarted();
		sms.findViewById(R.id.login_btn).performClick();
		Shop.started(MainActivity.class);
		// "1" is the seeded id of 13800000001, the same row the other tests find with id "1".
		assertEquals("1", AppSettings.getPrefString(app, "uid_key", ""));
		assertTrue(sessionLive());

		// The SMS screen's right title button leads to registration.
		open(sms, R.id.title_txt_right, RegisterActivity.class);
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		DongTaiLoginAcitivity sms = Robolectric.buildActivity(DongTaiLoginAcitivity.class).setup().get();
		type(sms, R.id.phone_edt, "13800000001");
		sms.findViewById(R.id.getCode).performClick();
		waitToast("验证码已发送");
		type(sms, R.id.code_edt, "000000");
		sms.findViewById(R.id.login_btn).performClick();
		waitToast("登录失败");
		// The refused code starts no screen and opens no session.
		assertNull(shadowOf(sms).getNextStartedActivity());
		assertTrue(shop.state.sessions.isEmpty());
	}

	@Test
	public void newShopperRegistersWithReferrerAndLogsIn() {
		RegisterActivity register = open(loginScreen(), R.id.title_txt_right, RegisterActivity.class);
		PublicSettingActivty agreement = open(register, R.id.register_protocol, PublicSettingActivty.class);
		assertEquals("用户协议", text(agreement, R.id.title_txt_center));
		// The agreement text arrives later than the title, hence the wait before going back.
		Shop.waitFor(() -> text(agreement, R.id.content_tv).startsWith("欢迎注册"));
		agreement.findViewById(R.id.title_img_left).performClick();

		type(register, R.id.phone, "13700000003");
		register.findViewById(R.id.getCode).performClick();
		waitToast("验证码已发送");
		type(register, R.id.code, shop.state.smsCodes.get("13700000003"));
		type(register, R.id.pwd, PASSWORD);
		type(register, R.id.tuijianren, "13800000001");
		register.findViewById(R.id.register_btn).performClick();
		waitToast("注册成功！");
		JsonObject user = shop.state.find("users", "mobile", "13700000003");
		assertEquals(PASSWORD, user.get("password").getAsString());
		// The referrer is stored by user id, not by the mobile number typed into the form.
		assertEquals("1", user.get("recuser").getAsString());
		// The referrer's invitations list the friend, and the rules page's 100 points are credited.
		JsonObject invited = shop.state.find("invitations", "invitee", "13700000003");
		assertEquals("1", invited.get("user_id").getAsString());
		// The invitee's mobile keeps its first three and last four digits, so 13700000003 shows as
		// 137****0003.
		assertEquals("邀请好友137****0003注册", invited.get("desc").getAsString());
		// 1100 is the seeded balance of 1000 plus the 100 for this invitation.
		assertEquals("1100", shop.state.find("users", "id", "1").get("credit").getAsString());

		Intent toLogin = shadowOf(register).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// Registration opens the login screen with the new number already filled in.
		assertEquals("13700000003", text(login, R.id.phone));
		type(login, R.id.pwd, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		Shop.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(user.get("id").getAsString(), AppSettings.getPrefString(app, "uid_key", ""));
	}

	@Test
	public void newShopperRegistersWithoutReferrerAndLogsIn() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone, "13700000004");
		register.findViewById(R.id.getCode).performClick();
		waitToast("验证码已发送");
		type(register, R.id.code, shop.state.smsCodes.get("13700000004"));
		type(register, R.id.pwd, PASSWORD);
		register.findViewById(R.id.register_btn).performClick();
		waitToast("注册成功！");
		assertEquals(PASSWORD, shop.state.find("users", "mobile", "13700000004").get("password").getAsString());
		// Shop.logIn takes the Intent that registration started.
		Shop.logIn(shadowOf(register).getNextStartedActivity(), "13700000004", PASSWORD);
		assertTrue(sessionLive());
	}

	@Test
	public void registeredNumberIsRefused() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone, "13800000001");
		register.findViewById(R.id.getCode).performClick();
		waitToast("该手机号已注册");
		// The number is refused before any code is issued.
		assertTrue(shop.state.smsCodes.isEmpty());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		ForgetPasswordActivity forget = open(loginScreen(), R.id.wangjimima, ForgetPasswordActivity.class);
		type(forget, R.id.phone_edt, "13800000001");
		forget.findViewById(R.id.get_confirCode).performClick();
		waitToast("验证码已发送");
		type(forget, R.id.code_edt, shop.state.smsCodes.get("13800000001"));
		type(forget, R.id.pwd_edt, PASSWORD);
		type(forget, R.id.pwd_edt2, PASSWORD);
		forget.findViewById(R.id.btn_sure).performClick();
		waitToast("密码修改成功");
		Shop.waitFor(() -> PASSWORD.equals(shop.state.find("users", "id", "1").get("password").getAsString()));

		Intent toLogin = shadowOf(forget).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// The reset hands its new password to the login screen, so logging in needs only the tap.
		assertEquals(PASSWORD, text(login, R.id.pwd));
		login.findViewById(R.id.login_btn).performClick();
		Shop.waitFor(login::isFinishing);
		assertTrue(sessionLive());
	}

	@Test
	public void forgottenPasswordNeedsTheRightCodeAndANewPassword() {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(forget, R.id.phone_edt, "13800000001");
		forget.findViewById(R.id.get_confirCode).performClick();
		waitToast("验证码已发送");
		type(forget, R.id.code_edt, "000000");
		forget.findViewById(R.id.btn_sure).performClick();
		waitToast("验证错误");
		Shop.quiet();
		// The latest toast is still the refusal once Shop.quiet has returned.
		assertEquals("验证错误", ShadowToast.getTextOfLatestToast());

		// Both password boxes empty: the server refuses the reset, and nothing is stored.
		type(forget, R.id.code_edt, shop.state.smsCodes.get("13800000001"));
		forget.findViewById(R.id.btn_sure).performClick();
		waitToast("密码修改失败");
		assertEquals("123456", shop.state.find("users", "id", "1").get("password").getAsString());
		// Neither the server's password nor the saved pwd_key changes.
		assertEquals("", AppSettings.getPrefString(app, "pwd_key", ""));
		assertFalse(forget.isFinishing());

		// A number that isn't registered: the progress dialog closes with the toast.
		type(forget, R.id.phone_edt, "15966669999");
		forget.findViewById(R.id.btn_sure).performClick();
		waitToast("该手机号未注册");
		// The refusal for an unregistered number must also dismiss the progress dialog shown
		// during the request.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void passwordIsChangedFromSettings() {
		Shop.logIn(null, "13800000001", "123456");
		// 999999 is not the current password, so the first attempt is refused before the corrected
		// one is sent.
		ResetPasswordActivity reset = changePassword("999999", PASSWORD);
		waitToast("原密码错误");
		type(reset, R.id.phoneEt, "123456");
		reset.findViewById(R.id.btn_sure).performClick();
		waitToast("修改成功");
		assertTrue(reset.isFinishing());
		assertEquals(PASSWORD, shop.state.find("users", "id", "1").get("password").getAsString());

		LoginActivity login = loginScreen();
		// A successful change is saved on the device, so the login box comes filled with it, and
		// the old password then fails.
		assertEquals(PASSWORD, text(login, R.id.pwd));
		signIn(login, "13800000001", "123456");
		waitToast("密码错误");
		signIn(login, "13800000001", PASSWORD);
		Shop.waitFor(login::isFinishing);
	}

	@Test
	public void logOutClearsSessionAndMeTabAsksToLogIn() {
		Shop.logIn(null, "13800000001", "123456");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_exit).performClick();
		Shop.waitFor(settings::isFinishing);
		Intent toLogin = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// Extra "liulang" set to "tuichu" marks a login screen opened by logging out.
		assertEquals("tuichu", toLogin.getStringExtra("liulang"));
		assertEquals("", AppSettings.getPrefString(app, "uid_key", ""));
		assertEquals("", AppSettings.getPrefString(app, "sid_key", ""));

		Activity main = meTabSettings().get();
		// With uid and sid cleared, the me tab's icon leads to login again.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredSessionLogsInAgainWithToken() {
		Shop.logIn(null, "13800000001", "123456");
		String oldSid = AppSettings.getPrefString(app, "sid_key", "");
		// Invalidates the sid the app holds, so the next request using it is refused as expired.
		shop.state.expireSessions();
		ResetPasswordActivity reset = changePassword("123456", "654321");
		waitToast("您的帐号已过期");
		reset.findViewById(R.id.title_img_left).performClick();
		// Backs out of both screens so the me tab is reached afresh.
		settings.findViewById(R.id.title_img_left).performClick();

		// The password screen reads its expired reply itself and only shows it; the "me" tab's
		// request meets the expiry too, and publicParse starts the token login.
		shadowOf(app).clearStartedServices();
		meTabSettings();
		Shop.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AutoLoginService.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the test creates this one
		// to carry out the token login.
		Robolectric.buildService(AutoLoginService.class, service).create();
		// A new sid shows that the token login finished.
		Shop.waitFor(() -> !oldSid.equals(AppSettings.getPrefString(app, "sid_key", "")));
		assertTrue(sessionLive());

		changePassword("123456", "654321");
		waitToast("修改成功");
		// With the renewed session, the same change now succeeds.
		assertEquals("654321", shop.state.find("users", "id", "1").get("password").getAsString());
	}
}
