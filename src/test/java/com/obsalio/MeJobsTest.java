/*
 * Drives the personal ("me") part of the app end to end under Robolectric: profile editing, the
 * address book and its region pickers, balance and recharge cards, coupons, messages, invitations
 * and sharing, settings, and the update download. Each test first stores a login, then builds
 * screens directly or follows the Intent a tap produced through start(). It works them with
 * clicks, typed text and synthetic drags, and then checks both the views and the JSON tables in
 * shop.state that the requests wrote. Screens get their data asynchronously, so checks poll
 * through Shop.waitFor instead of asserting at once. The built map lets start() destroy a screen
 * that finished while opening its successor.
 */
package com.obsalio;

import static com.obsalio.Shop.popup;
import static com.obsalio.Shop.row;
import static com.obsalio.Shop.rows;
import static com.obsalio.Shop.text;
import static com.obsalio.Shop.type;
import static com.obsalio.Shop.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obsalio.activity.AddCouponActivity;
import com.obsalio.activity.AddressManager;
import com.obsalio.activity.EditAddressActivity;
import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.HomeDescActivity;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.MessageActivity;
import com.obsalio.activity.MyBalanceActivity;
import com.obsalio.activity.MyInviteActivity;
import com.obsalio.activity.MyOrderDetailActivity;
import com.obsalio.activity.MyPropertyActivity;
import com.obsalio.activity.PersonInviteShareActivity;
import com.obsalio.activity.PersonalCouponActivity;
import com.obsalio.activity.PersonalInformationAcitivity;
import com.obsalio.activity.PublicSettingActivty;
import com.obsalio.activity.R;
import com.obsalio.activity.ResetPasswordActivity;
import com.obsalio.activity.SettingActivity;
import com.obsalio.activity.ShareActivity;
import com.obsalio.base.BaseApplication;
import com.obsalio.service.DownloadService;
import com.obsalio.stub.ShopServer;
import com.obsalio.util.AppSettings;
import com.obsalio.xlistview.XListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.nio.file.Files;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Each test gets a fresh application under the Robolectric runner, so preferences and
 * started-activity records do not carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	/**
	 * Tests edit shop.state tables before opening a screen to set up edge cases, such as extra
	 * rows, removed keys or a missing address. They read the same tables afterwards to confirm
	 * what a save, delete or recharge wrote.
	 */
	private ShopServer shop;
	/**
	 * Used for preferences, for building Intents, and, through shadowOf(app), for recording and
	 * binding services in the update test.
	 */
	private Application app;

	@Rule
	public final TestRule quietAtEnd = Shop.quietAtEnd();

	@Before
	public void setUp() {
		// Both fields are reassigned before every test, so no test sees the server or application
		// of an earlier one through them.
		shop = Shop.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** Stores a login of {@code mobile} as LoginActivity leaves it, on a session the stand-in opened. */
	private void login(String mobile) {
		Shop.session(mobile);
		// The daily update check is J38's; the other jobs start on a day it already ran.
		AppSettings.setPrefString(app, "updatelasttime", com.obsalio.util.TimeUtils.getYMD());
	}

	/**
	 * Returns the stored row itself rather than a snapshot, so calling it after a save shows the
	 * values the server wrote.
	 */
	private JsonObject user() {
		return shop.state.find("users", "id", "1");
	}

	/** The main screen on its "me" tab, the personal header filled from /user/info. */
	private MainActivity meTab() {
		// The extra "id" of 4 is what opens MainActivity on the personal tab.
		Intent intent = new Intent(app, MainActivity.class).putExtra("id", 4);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The header only gets the "用户名：" prefix once the user info has arrived, so callers can
		// read the header straight after this returns.
		Shop.waitFor(() -> text(main, R.id.username_tv).startsWith("用户名："));
		return main;
	}

	/** Taps {@code id} on {@code from} and returns the screen it starts, built and shown. */
	private <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// Only fits taps that call startActivity: start() reads getNextStartedActivity, so screens
		// opened for a result are followed by hand with getNextStartedActivityForResult in the
		// tests.
		from.findViewById(id).performClick();
		return start(from, type);
	}

	/**
	 * Holds the controllers of screens built by start(), keyed by their activity, so a later
	 * start() can destroy one. Screens built directly with Robolectric.buildActivity are never
	 * added and are never destroyed here.
	 */
	private final Map<Activity, ActivityController<?>> built = new HashMap<Activity, ActivityController<?>>();

	private <T extends Activity> T start(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent it returns, so each tap's Intent can be
		// followed only once. If the tap started nothing, next is null and the getComponent call
		// fails the test.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// As the system does, a screen that finished as it opened the next one is destroyed.
		if (from.isFinishing() && built.containsKey(from)) {
			// remove() both drops the entry and hands back its controller, so a finished screen is
			// destroyed at most once.
			built.remove(from).destroy();
		}
		// setup() takes the new screen through create, start and resume with the Intent the
		// previous screen sent, so its extras arrive just as they would on a device.
		ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
		built.put(screen.get(), screen);
		return screen.get();
	}

	/** Drags a picker by {@code dy} pixels, as a finger does. */
	private static void drag(View picker, float dy) {
		// All three events share the down time t and are stamped 0, 50 and 100 ms after it. The
		// finger starts at the picker's vertical centre and ends dy lower. For example, a
		// 400-pixel picker with dy = -200 gets DOWN at y 200, then MOVE and UP at y 0.
		long t = SystemClock.uptimeMillis();
		float y = picker.getHeight() / 2f;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** A drag moves a picker once the regions' reply has filled it: drags until {@code done}. */
	private static void dragUntil(View picker, float dy, BooleanSupplier done) {
		// Each poll checks the goal before dragging, so no extra drag happens once it holds. Until
		// then every poll drags one more step, which also covers drags sent before the picker had
		// rows to move through.
		Shop.waitFor(() -> {
			if (done.getAsBoolean()) {
				return true;
			}
			drag(picker, dy);
			return false;
		});
	}

	/**
	 * Depth-first search that returns the first TextView whose whole text equals text, or null if
	 * none does. The tests use it to find a dialog button by its label.
	 */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void j31PersonalHeaderAndInformationSaveNameSexBirthdayAndAvatar() throws Exception {
		// Logged out, its rows open the login screen.
		AppSettings.setPrefString(app, "updatelasttime", com.obsalio.util.TimeUtils.getYMD());
		// Built before login(), so no session exists. The preference set just above keeps the
		// daily update dialog from opening on this screen.
		MainActivity out = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 4)).setup().get();
		out.findViewById(R.id.personal_address).performClick();
		// While logged out, the address row leads to the login screen instead of the address book.
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		login("13800000001");
		MainActivity main = meTab();
		assertEquals("用户名：小林", text(main, R.id.username_tv));
		assertEquals("普通会员\tLv1", text(main, R.id.vip_tv));

		PersonalInformationAcitivity info = open(main, R.id.personal_touxiang, PersonalInformationAcitivity.class);
		// The phone field fills only after the profile arrives, so waiting on it keeps the reads
		// that follow from seeing empty fields.
		Shop.waitFor(() -> text(info, R.id.phone_tv).equals("13800000001"));
		assertEquals("小林", text(info, R.id.name_edt));
		assertEquals("1990-01-01", text(info, R.id.select_birthday));

		type(info, R.id.name_edt, "林小美");
		info.findViewById(R.id.linear_girls).performClick();
		info.findViewById(R.id.select_birthday).performClick();
		// The birthday pickers have no height until the tap lays them out. A drag at height 0
		// would start at y 0 and move nothing useful.
		Shop.waitFor(() -> info.findViewById(R.id.year_pv).getHeight() > 0);
		// Half the picker's height moves the year column onto another year. The assertion below
		// expects the day and month to reset to 1-1, written without zero padding, unlike the
		// 1990-01-01 loaded from the server.
		drag(info.findViewById(R.id.year_pv), -info.findViewById(R.id.year_pv).getHeight() / 2f);
		String birthday = text(info, R.id.select_birthday);
		assertTrue(birthday, birthday.matches("\\d{4}-1-1") && !birthday.startsWith(com.obsalio.util.TimeUtils.getYear()));

		// The avatar: picked from the gallery, cropped, then uploaded with the form.
		info.findViewById(R.id.personal_image).performClick();
		// The gallery option in the popup starts an ACTION_GET_CONTENT pick for a result. Feeding
		// back a content URI makes the screen start a crop for a result in turn.
		popup().getContentView().findViewById(R.id.xiangche).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a plain 500 by 500 bitmap in the "data" extra, which is where
		// the screen reads the cropped picture.
		Bitmap picture = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF8B5A2B);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		info.findViewById(R.id.title_txt_right).performClick();
		// The save request runs asynchronously, and the screen finishes on success, so isFinishing
		// marks that the reply has been handled.
		Shop.waitFor(info::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JsonObject user = user();
		assertEquals("林小美", user.get("name").getAsString());
		// Tapping linear_girls is what makes the stored sex "2".
		assertEquals("2", user.get("sex").getAsString());
		assertEquals(birthday, user.get("birthday").getAsString());
		String avatar = user.get("avatar").getAsString();
		assertTrue(avatar.startsWith("headimg_1_"));
		// Fetches the uploaded file back from the server. Its first two bytes, FF D8, are the JPEG
		// start-of-image marker, so the avatar was encoded as JPEG before it was sent.
		byte[] served = new URL(shop.state.img(avatar, shop.baseUrl())).openStream().readAllBytes();
		assertEquals(0xFF, served[0] & 0xFF);
		assertEquals(0xD8, served[1] & 0xFF);

		// Back on "me", the header shows the change.
		MainActivity again = meTab();
		// meTab() builds a new MainActivity that asks for the user info again, so the header
		// reflects the saved name and not a cached one.
		assertEquals("用户名：林小美", text(again, R.id.username_tv));
	}

	@Test
	public void birthdayAfterAThirtyDayMonthAndAYearKeepsJanuaryThe31st() {
		login("13800000001");
		// Built with no Intent, since the screen loads the profile from the session alone.
		PersonalInformationAcitivity info = Robolectric.buildActivity(PersonalInformationAcitivity.class).setup().get();
		Shop.waitFor(() -> text(info, R.id.phone_tv).equals("13800000001"));
		info.findViewById(R.id.select_birthday).performClick();
		View year = info.findViewById(R.id.year_pv), month = info.findViewById(R.id.month_pv);
		Shop.waitFor(() -> year.getHeight() > 0);
		// December, then November (30 days), then another year, which starts at January the 1st.
		drag(month, -10 * month.getHeight());
		drag(month, 0.175f * month.getHeight());
		assertTrue(text(info, R.id.select_birthday).contains("-11-"));
		// Changing the year now resets the date to January the 1st. The drag on the day column
		// that follows runs to the end of January's days.
		drag(year, -year.getHeight() / 2f);
		drag(info.findViewById(R.id.day_pv), -10 * year.getHeight());
		// Ending on 31 shows that the day column was rebuilt for January, not left with November's
		// 30 days.
		assertTrue(text(info, R.id.select_birthday), text(info, R.id.select_birthday).endsWith("-1-31"));
	}

	@Test
	public void j32AddressBookListAddEditDeleteAndPick() {
		login("13800000001");
		MainActivity main = meTab();
		main.findViewById(R.id.personal_address).performClick();
		// The address row uses startActivity, so its Intent is built here directly. The controller
		// is kept so the same manager can later receive results from the screens it opens for a
		// result.
		ActivityController<AddressManager> managerCtl = Robolectric.buildActivity(AddressManager.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AddressManager manager = managerCtl.get();
		ListView list = manager.findViewById(R.id.address_listview);
		Shop.waitFor(() -> rows(list) == 2);
		assertEquals("小林", text(row(list, 0), R.id.address_name));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.address_default).getVisibility());
		// The list shows phone numbers masked, with the middle four digits hidden.
		assertEquals("138****0011", text(row(list, 1), R.id.address_phone));

		// Add a new default address, its region from the pickers: only the city scrolled.
		manager.findViewById(R.id.save).performClick();
		// Save opens the editor for a result. Robolectric does not deliver that result on its own,
		// so it is handed back with receiveResult once the editor finishes.
		Intent addIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
		ActivityController<EditAddressActivity> addCtl = Robolectric.buildActivity(EditAddressActivity.class, addIntent).setup();
		EditAddressActivity add = addCtl.get();
		type(add, R.id.name_edt, "王五");
		type(add, R.id.phone_edt, "13700000003");
		type(add, R.id.detail_edt, "解放路 9号");
		type(add, R.id.address_et, "花园小区");
		add.findViewById(R.id.address_tv).performClick();
		View province = add.findViewById(R.id.province);
		// The pickers are ready once they have height and the address field shows the first region
		// they filled in.
		Shop.waitFor(() -> province.getHeight() > 0 && text(add, R.id.address_tv).length() > 0);
		Shop.pass(2000);
		// The province scrolled away, a second opening puts the columns back on 湖南衡阳雁峰区.
		dragUntil(province, -province.getHeight() / 4f, () -> !text(add, R.id.address_tv).startsWith("湖南"));
		add.findViewById(R.id.address_tv).performClick();
		// Only the city column moves, one step per poll, so the district follows the city's first
		// entry until the text reads 湖南长沙岳麓区.
		dragUntil(add.findViewById(R.id.cityPicter), -province.getHeight() / 4f,
				() -> text(add, R.id.address_tv).equals("湖南长沙岳麓区"));
		// Tapping R.id.linear is what marks the new address as the default, as the stored
		// default_address of "1" below shows.
		add.findViewById(R.id.linear).performClick();
		add.findViewById(R.id.confirm_btn).performClick();
		Shop.waitFor(add::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		JsonArray stored = shop.state.table("addresses");
		JsonObject added = stored.get(stored.size() - 1).getAsJsonObject();
		assertEquals("王五", added.get("consignee").getAsString());
		// The province is stored as its region id, while district_name keeps the name, so the
		// request carries both ids and names.
		assertEquals("14", added.get("province").getAsString());
		assertEquals("岳麓区", added.get("district_name").getAsString());
		assertEquals("1", added.get("default_address").getAsString());
		// Making the new address the default clears the flag on address 1, so at most one address
		// stays the default.
		assertEquals("0", shop.state.find("addresses", "id", "1").get("default_address").getAsString());
		shadowOf(manager).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The manager reloads when the result arrives, which gives three rows with the new default
		// one first.
		assertEquals(3, rows(list));
		assertEquals("王五", text(row(list, 0), R.id.address_name));

		// Edit the default one: it stays the default.
		list.performItemClick(row(list, 0), 0, 0);
		Intent editIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
		// The editor was opened from a row, so it starts in edit mode with that address's fields
		// filled in.
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, editIntent).setup().get();
		assertEquals("修改地址", text(edit, R.id.title_txt_center));
		assertEquals("解放路 9号", text(edit, R.id.detail_edt));
		type(edit, R.id.name_edt, "王五六");
		Shop.pass(2000);
		// The screen asked for the address's region ids as it opened; the update sends them.
		Shop.quiet();
		edit.findViewById(R.id.confirm_btn).performClick();
		Shop.waitFor(edit::isFinishing);
		// added is the same JsonObject that sits in the table. The server updates it in place, so
		// it shows the edit without a new lookup.
		assertEquals("王五六", added.get("consignee").getAsString());
		assertEquals("解放路 9号", added.get("address").getAsString());
		assertEquals("1", added.get("default_address").getAsString());
		assertEquals("1670", added.get("district").getAsString());
		shadowOf(manager).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("王五六", text(row(list, 0), R.id.address_name));

		// Delete one from the edit screen, then the others from their rows.
		list.performItemClick(row(list, 2), 2, 2);
		Intent delIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
		EditAddressActivity del = Robolectric.buildActivity(EditAddressActivity.class, delIntent).setup().get();
		del.findViewById(R.id.title_txt_right).performClick();
		Shop.waitFor(del::isFinishing);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(manager).receiveResult(delIntent, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
		assertEquals(2, rows(list));
		assertEquals(2, shop.state.table("addresses").size());

		// Pick one for an order.
		Intent fromOrder = new Intent(app, AddressManager.class).putExtra("whereFrom", "ConfirmOrderActivity");
		AddressManager picker = Robolectric.buildActivity(AddressManager.class, fromOrder).setup().get();
		ListView pickList = picker.findViewById(R.id.address_listview);
		Shop.waitFor(() -> rows(pickList) == 2);
		assertEquals("选择地址", text(picker, R.id.title_txt_center));
		pickList.performItemClick(row(pickList, 0), 0, 0);
		// The pick returns BACKCODE with the address id in "address_id" and then finishes. Row 0
		// is the default address, added, so its id comes back.
		assertEquals(AddressManager.BACKCODE, shadowOf(picker).getResultCode());
		assertEquals(added.get("id").getAsString(), shadowOf(picker).getResultIntent().getStringExtra("address_id"));
		assertTrue(picker.isFinishing());

		// The original manager is still alive, and each row's right-hand button deletes that
		// address at once. The list and the table both end empty, and the empty-state view shows.
		row(list, 0).findViewById(R.id.item_right_txt).performClick();
		Shop.waitFor(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.item_right_txt).performClick();
		Shop.waitFor(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.no_address_ll).getVisibility());
		assertEquals(0, shop.state.table("addresses").size());
	}

	@Test
	public void addressPickerColumnsFollowTheProvince() {
		login("13800000001");
		// Adds a province whose only city has an empty town list, so the district column has
		// nothing to show when it is chosen.
		shop.state.data.getAsJsonObject("regions").getAsJsonArray("province").add(com.google.gson.JsonParser.parseString(
				"{\"id\":\"31\",\"name\":\"上海\",\"parent_id\":\"1\",\"city\":[{\"id\":\"321\",\"name\":\"浦东\",\"parent_id\":\"31\",\"town\":[]}]}"));
		EditAddressActivity add = Robolectric.buildActivity(EditAddressActivity.class, new Intent(app, EditAddressActivity.class)).setup().get();
		type(add, R.id.name_edt, "王五");
		type(add, R.id.phone_edt, "13700000003");
		type(add, R.id.detail_edt, "解放路9号");
		add.findViewById(R.id.address_tv).performClick();
		View province = add.findViewById(R.id.province);
		Shop.waitFor(() -> province.getHeight() > 0 && text(add, R.id.address_tv).length() > 0);
		// One picker row is taken as 40 dp in pixels. At a density of 1.0 each drag moves 40
		// pixels, and at 2.0 it moves 80.
		float row = 40 * app.getResources().getDisplayMetrics().density;
		// The city is changed under 湖南 first, so the later check can tell whether a change of
		// province resets the districts or keeps the old city's.
		dragUntil(add.findViewById(R.id.cityPicter), -row, () -> text(add, R.id.address_tv).equals("湖南长沙岳麓区"));
		dragUntil(province, -row, () -> text(add, R.id.address_tv).startsWith("广东"));
		// A province whose first city has no districts.
		dragUntil(province, -row, () -> text(add, R.id.address_tv).equals("上海浦东"));
		dragUntil(province, row, () -> text(add, R.id.address_tv).startsWith("广东"));
		// The districts are the first city's, 深圳, not those of the city chosen under 湖南.
		dragUntil(add.findViewById(R.id.country), -row, () -> text(add, R.id.address_tv).endsWith("南山区"));
		assertEquals("广东深圳南山区", text(add, R.id.address_tv));
		add.findViewById(R.id.confirm_btn).performClick();
		Shop.waitFor(add::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		JsonArray stored = shop.state.table("addresses");
		assertEquals("南山区", stored.get(stored.size() - 1).getAsJsonObject().get("district_name").getAsString());
	}

	@Test
	public void deletingAnAddressGoneElsewhereShowsTheRefusal() {
		login("13800000001");
		Intent intent = new Intent(app, AddressManager.class).putExtra("whereFrom", "PersonalFragment");
		AddressManager manager = Robolectric.buildActivity(AddressManager.class, intent).setup().get();
		ListView list = manager.findViewById(R.id.address_listview);
		Shop.waitFor(() -> rows(list) == 2);
		View first = row(list, 0);
		// The name view's tag holds the address id. Removing that row from the table before the
		// tap makes the server refuse the delete.
		shop.state.table("addresses").remove(shop.state.find("addresses", "id", (String) first.findViewById(R.id.address_name).getTag()));
		first.findViewById(R.id.item_right_txt).performClick();
		waitToast("地址不存在");
		// A refused delete leaves both rows on screen.
		assertEquals(2, rows(list));
	}

	@Test
	public void j33BalanceLogAndRechargeCard() {
		login("13800000001");
		MainActivity main = meTab();
		MyPropertyActivity property = open(main, R.id.personal_property, MyPropertyActivity.class);
		// The balance and score fill in asynchronously, so the screen is read only once the money
		// shows 500.00.
		Shop.waitFor(() -> text(property, R.id.money).equals("500.00"));
		assertEquals("1000", text(property, R.id.score));

		property.findViewById(R.id.property_money).performClick();
		// The balance screen is opened for a result, and its result later updates the property
		// screen.
		Intent balanceIntent = shadowOf(property).getNextStartedActivityForResult().intent;
		MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class, balanceIntent).setup().get();
		XListView log = balance.findViewById(R.id.balance_xListView);
		Shop.waitFor(() -> rows(log) == 2);
		assertEquals("我的余额\t500.00", text(balance, R.id.have_coupon_text));
		assertEquals("订单支付", text(row(log, 0), R.id.tv1));
		assertEquals("-100.00", text(row(log, 0), R.id.tv2));

		balance.findViewById(R.id.invoice_no_btn).performClick();
		View card = popup().getContentView();
		type(card, R.id.login_edt, "20261001");
		// Checking the card number alone shows the card's amount in info_tv, before any password
		// is entered.
		card.findViewById(R.id.jiaoyan_btn).performClick();
		Shop.waitFor(() -> text(card, R.id.info_tv).equals("充值卡金额为：￥ 100.00"));
		type(card, R.id.pwd_edt, "111111");
		// Charging with the right password adds the card's 100.00 to the 500.00 balance, giving
		// 600.00, and marks the card as used in the table.
		card.findViewById(R.id.chongzhi_tv).performClick();
		waitToast("恭喜您，充值成功！");
		assertEquals("我的余额\t600.00", text(balance, R.id.have_coupon_text));
		assertEquals("600.00", user().get("money").getAsString());
		assertEquals("1", shop.state.find("cards", "card_number", "20261001").get("used").getAsString());

		// A refresh shows the charge in the log.
		balance.onRefresh();
		Shop.pass(1000);
		Shop.waitFor(() -> rows(log) == 3);
		assertEquals("+100.00", text(row(log, 0), R.id.tv2));

		balance.findViewById(R.id.title_img_left).performClick();
		// Back sets the result, and handing it to the property screen updates its money to 600.00.
		shadowOf(property).receiveResult(balanceIntent, shadowOf(balance).getResultCode(), shadowOf(balance).getResultIntent());
		assertEquals("600.00", text(property, R.id.money));
	}

	@Test
	public void unknownOrUsedRechargeCardIsRefused() {
		login("13800000001");
		MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
		balance.findViewById(R.id.invoice_no_btn).performClick();
		View card = popup().getContentView();
		type(card, R.id.login_edt, "99999999");
		card.findViewById(R.id.jiaoyan_btn).performClick();
		// An unknown number is refused in info_tv. Then card 20261002, which is already used, is
		// refused at charge time, and the balance stays 500.00.
		Shop.waitFor(() -> text(card, R.id.info_tv).equals("充值卡不存在"));
		type(card, R.id.login_edt, "20261002");
		type(card, R.id.pwd_edt, "222222");
		card.findViewById(R.id.chongzhi_tv).performClick();
		Shop.waitFor(() -> text(card, R.id.info_tv).equals("该充值卡已被使用"));
		assertEquals("500.00", user().get("money").getAsString());
	}

	@Test
	public void rechargeLandsAfterBackClosedItsPopup() {
		login("13800000001");
		MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
		balance.findViewById(R.id.invoice_no_btn).performClick();
		View card = popup().getContentView();
		type(card, R.id.login_edt, "20261001");
		type(card, R.id.pwd_edt, "111111");
		card.findViewById(R.id.chongzhi_tv).performClick();
		// Back closes the popup straight after the charge is sent. The reply still arrives and
		// still updates the balance screen.
		balance.onBackPressed();
		waitToast("恭喜您，充值成功！");
		assertEquals("我的余额\t600.00", text(balance, R.id.have_coupon_text));
	}

	@Test
	public void j34CouponTabsAndAddByCode() {
		login("13800000001");
		MyPropertyActivity property = Robolectric.buildActivity(MyPropertyActivity.class).setup().get();
		PersonalCouponActivity coupons = open(property, R.id.property_daijinquan, PersonalCouponActivity.class);
		XListView list = coupons.findViewById(R.id.compon_list);
		// Each tab's label carries its count, so the wait covers both the unused list and the used
		// count.
		Shop.waitFor(() -> text(coupons, R.id.no_coupon_text).equals("未使用(2)") && text(coupons, R.id.have_coupon_text).equals("已使用(1)"));
		assertEquals(2, rows(list));
		assertEquals("￥30.00", text(row(list, 0), R.id.order_coupon_money));

		// The used tab reloads the same list with the one used coupon.
		coupons.findViewById(R.id.have_coupon).performClick();
		Shop.waitFor(() -> rows(list) == 1);
		assertEquals("新客立减", text(row(list, 0), R.id.order_coupon_desc));

		AddCouponActivity add = open(coupons, R.id.title_txt_right, AddCouponActivity.class);
		type(add, R.id.coupon_id, "8888888");
		add.findViewById(R.id.add_btn).performClick();
		// A valid code finishes the add screen, which then starts a new coupon screen. start()
		// follows that Intent and destroys the finished add screen.
		Shop.waitFor(add::isFinishing);
		assertEquals("1", shop.state.find("bonuses", "bonus_sn", "8888888").get("user_id").getAsString());
		PersonalCouponActivity after = start(add, PersonalCouponActivity.class);
		XListView afterList = after.findViewById(R.id.compon_list);
		Shop.waitFor(() -> text(after, R.id.no_coupon_text).equals("未使用(3)"));
		// The new coupon, shown as 会员专享, is listed first on the reloaded screen.
		assertEquals("会员专享", text(row(afterList, 0), R.id.order_coupon_desc));

		// Changing city (which posts a Boolean) while the coupon screen listens reloads it.
		((BaseApplication) app).events.notifyMessage("EVENT_DATA_MESSAGE", Boolean.TRUE);
		Shop.waitFor(() -> rows(afterList) == 3);
	}

	@Test
	public void unusedCouponsLoadTheirNextPageWhateverTheUsedCount() {
		login("13800000001");
		for (int i = 0; i < 9; i++) {
			// Nine copies of coupon 1, each with a new bonus_id, raise the unused count from 2 to
			// 11. That makes a first page of 10 and one more on the next page.
			JsonObject more = shop.state.find("bonuses", "bonus_id", "1").deepCopy();
			more.addProperty("bonus_id", String.valueOf(100 + i));
			shop.state.table("bonuses").add(more);
		}
		// The used count's reply lands before or after the list's, as it happens: several tries.
		for (int i = 0; i < 5; i++) {
			PersonalCouponActivity coupons = Robolectric.buildActivity(PersonalCouponActivity.class).setup().get();
			XListView list = coupons.findViewById(R.id.compon_list);
			Shop.waitFor(() -> text(coupons, R.id.no_coupon_text).equals("未使用(11)") && text(coupons, R.id.have_coupon_text).equals("已使用(1)"));
			Shop.quiet();
			assertEquals(10, rows(list));
			coupons.onLoadMore();
			Shop.pass(1000);
			Shop.waitFor(() -> rows(list) == 11);
			// A tab after 更多 loads its page 1 in place of the list, and the list is told.
			coupons.findViewById(R.id.have_coupon).performClick();
			// Counting the list's own items, without headers and footers, checks that the list was
			// told its data changed.
			Shop.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		}
	}

	@Test
	public void couponListFollowsMoreTheCityChangeAndAnEmptyRefresh() {
		login("13800000001");
		for (int i = 0; i < 9; i++) {
			JsonObject more = shop.state.find("bonuses", "bonus_id", "1").deepCopy();
			more.addProperty("bonus_id", String.valueOf(100 + i));
			shop.state.table("bonuses").add(more);
		}
		PersonalCouponActivity coupons = Robolectric.buildActivity(PersonalCouponActivity.class).setup().get();
		XListView list = coupons.findViewById(R.id.compon_list);
		Shop.waitFor(() -> text(coupons, R.id.no_coupon_text).equals("未使用(11)") && text(coupons, R.id.have_coupon_text).equals("已使用(1)"));
		Shop.quiet();
		coupons.onLoadMore();
		Shop.pass(1000);
		// The list is told of the page 更多 added.
		Shop.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
		// A city change reloads page 1 in place of the list.
		((BaseApplication) app).events.notifyMessage("EVENT_DATA_MESSAGE", Boolean.TRUE);
		Shop.waitFor(() -> rows(list) == 10);
		// A refresh that finds no coupons left empties the list.
		JsonArray bonuses = shop.state.table("bonuses");
		// Walks backwards so that removing a row never shifts an index that is still to be
		// visited.
		for (int i = bonuses.size() - 1; i >= 0; i--) {
			if ("0".equals(bonuses.get(i).getAsJsonObject().get("used").getAsString())) {
				bonuses.remove(i);
			}
		}
		coupons.onRefresh();
		Shop.pass(2000);
		// Every unused coupon is gone, so the refresh must clear the old rows rather than keep
		// them.
		Shop.waitFor(() -> rows(list) == 0);
	}

	@Test
	public void emptyCouponCodeIsRefused() {
		login("13800000001");
		AddCouponActivity add = Robolectric.buildActivity(AddCouponActivity.class,
				new Intent(app, AddCouponActivity.class).putExtra("flag", "perosn")).setup().get();
		add.findViewById(R.id.add_btn).performClick();
		// The empty-code check happens before any request, so the toast is already there right
		// after the tap and the screen stays open.
		assertEquals("代金券序列不能为空", ShadowToast.getTextOfLatestToast());
		Shop.pass(500);
		assertFalse(add.isFinishing());
	}

	@Test
	public void j35MessagesOpenByTypeAndDelete() {
		login("13800000001");
		MainActivity main = meTab();
		MessageActivity messages = open(main, R.id.personal_message, MessageActivity.class);
		XListView list = messages.findViewById(R.id.messageXlistView);
		Shop.waitFor(() -> rows(list) == 5);
		// ListView positions count its header views, so every click below adds header to the row
		// index.
		int header = list.getHeaderViewsCount();

		list.performItemClick(row(list, 0), header, 0);
		Intent goods = shadowOf(messages).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		// Each message type opens a different screen with its own extra: goods, balance, a themed
		// page and an order. The fifth type opens nothing.
		assertEquals("102", goods.getStringExtra("goods_id"));
		list.performItemClick(row(list, 1), header + 1, 0);
		assertEquals(MyBalanceActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(row(list, 2), header + 2, 0);
		Intent theme = shadowOf(messages).getNextStartedActivity();
		assertEquals(HomeDescActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("1", theme.getStringExtra("id"));
		list.performItemClick(row(list, 3), header + 3, 0);
		Intent order = shadowOf(messages).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("5001", order.getStringExtra("order_id"));
		list.performItemClick(row(list, 4), header + 4, 0);
		assertNull(shadowOf(messages).getNextStartedActivity());

		// Long press, then delete.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), header, 0);
		assertEquals("新品上市", text(popup().getContentView(), R.id.title_tv));
		popup().getContentView().findViewById(R.id.recode_tv).performClick();
		waitToast("删除成功");
		assertEquals(4, rows(list));
		// The first row is the message with msg_id "5", which the server removes.
		assertNull(shop.state.find("messages", "msg_id", "5"));

		messages.onRefresh();
		Shop.pass(2000);
		// A refresh after the delete still shows four rows, so the delete stuck on the server.
		Shop.waitFor(() -> rows(list) == 4);
	}

	@Test
	public void messagesRefreshStartsThePagesAgain() {
		login("13800000001");
		// Seven copies raise the messages to 12, which is one full page of 10 and two more.
		for (int i = 0; i < 7; i++) {
			JsonObject more = shop.state.find("messages", "msg_id", "1").deepCopy();
			more.addProperty("msg_id", String.valueOf(100 + i));
			shop.state.table("messages").add(more);
		}
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		XListView list = messages.findViewById(R.id.messageXlistView);
		Shop.waitFor(() -> rows(list) == 10);
		messages.onLoadMore();
		Shop.pass(2000);
		Shop.waitFor(() -> rows(list) == 12);
		// A refresh goes back to page 1. The load that follows must therefore add only rows 11 and
		// 12, not a third page or duplicates.
		messages.onRefresh();
		Shop.pass(2000);
		Shop.waitFor(() -> rows(list) == 10);
		messages.onLoadMore();
		Shop.pass(2000);
		Shop.waitFor(() -> rows(list) == 12);
	}

	@Test
	public void messageLongPressOnlyOffersDelete() {
		login("13800000001");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		XListView list = messages.findViewById(R.id.messageXlistView);
		// Waits until a real item row, and not just the header, is laid out, so the touch lands on
		// a message.
		Shop.waitFor(() -> rows(list) == 5 && list.getChildCount() > list.getHeaderViewsCount() + 1);
		View item = list.getChildAt(list.getHeaderViewsCount());
		float x = item.getLeft() + 10, y = item.getTop() + item.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout lets the list fire its long click before the finger
		// lifts.
		Shop.pass(android.view.ViewConfiguration.getLongPressTimeout() + 500);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Shop.pass(500);
		assertEquals("新品上市", text(popup().getContentView(), R.id.title_tv));
		// Lifting the finger after a long press must not also open the message, so no screen is
		// started.
		assertNull(shadowOf(messages).getNextStartedActivity());
	}

	@Test
	public void j36InviteMyInvitationsAndShare() {
		login("13800000001");
		MainActivity main = meTab();
		PersonInviteShareActivity invite = open(main, R.id.personal_prite, PersonInviteShareActivity.class);
		ListView rules = invite.findViewById(R.id.listview);
		// The invitation rules arrive asynchronously and fill a list of four rows.
		Shop.waitFor(() -> rows(rules) == 4);
		assertEquals("邀请好友", text(row(rules, 1), R.id.share_invite_title_txt));

		MyInviteActivity mine = open(invite, R.id.title_txt_right, MyInviteActivity.class);
		XListView invited = mine.findViewById(R.id.invite_xListView);
		Shop.waitFor(() -> rows(invited) == 2);
		assertEquals("+100", text(row(invited, 0), R.id.obtain));

		ShareActivity share = open(invite, R.id.share_invite_txt, ShareActivity.class);
		// Each poll taps the WeChat button again until the share library records WeChat as its
		// last platform, in case an earlier tap did not share yet.
		Shop.waitFor(() -> {
			share.findViewById(R.id.show_weixin).performClick();
			return ShareSDK.getLastSharePlatform() != null && Wechat.NAME.equals(ShareSDK.getLastSharePlatform().getName());
		});
		// The shared link carries the user's mobile as the "invite" parameter.
		assertEquals(shop.baseUrl() + "/pages/reg?invite=13800000001", ShareSDK.getLastShareParams().getUrl());
		assertEquals("好友邀您尝鲜", ShareSDK.getLastShareParams().getTitle());
		waitToast("分享成功");

		share.findViewById(R.id.show_qqkongjian).performClick();
		assertEquals(QZone.NAME, ShareSDK.getLastSharePlatform().getName());
		// The QQ Zone share sets the same link as its title URL and uses the server's base URL as
		// the site URL.
		assertEquals(shop.baseUrl() + "/pages/reg?invite=13800000001", ShareSDK.getLastShareParams().getTitleUrl());
		assertEquals(shop.baseUrl(), ShareSDK.getLastShareParams().getSiteUrl());
	}

	@Test
	public void inviteRulesMissingAKeyStillCloseTheProgressDialog() {
		login("13800000001");
		// Removing "content" from the second rule checks that a rule missing a key still lets the
		// screen dismiss its progress dialog.
		shop.state.data.getAsJsonObject("invite").getAsJsonArray("rules").get(1).getAsJsonObject().remove("content");
		Robolectric.buildActivity(PersonInviteShareActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		Shop.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void j37SettingsRowsContactAndPages() {
		login("13800000001");
		MainActivity main = meTab();
		SettingActivity setting = open(main, R.id.personal_setting, SettingActivity.class);
		// The telephone row fills in from the server, and the contact dialog dials that same
		// number.
		Shop.waitFor(() -> text(setting, R.id.telephone_txt).equals("4008001234"));

		setting.findViewById(R.id.setting_contact_us).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		// The dialog's buttons are found by their label, and confirming it starts an ACTION_DIAL
		// for tel:4008001234.
		withText(contact.getWindow().getDecorView(), "确定").performClick();
		Intent dial = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getData().toString());

		setting.findViewById(R.id.setting_personal).performClick();
		assertEquals(PersonalInformationAcitivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.setting_setpwd).performClick();
		assertEquals(ResetPasswordActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.setting_help).performClick();
		// Help and delivery notes open the same page type, told apart only by the whereFrom extra,
		// spelled as the code spells it.
		assertEquals("HeplerCenter", shadowOf(setting).getNextStartedActivity().getStringExtra("whereFrom"));
		setting.findViewById(R.id.setting_send).performClick();
		assertEquals("SendExplain", shadowOf(setting).getNextStartedActivity().getStringExtra("whereFrom"));

		PublicSettingActivty about = open(setting, R.id.setting_aboutxilun, PublicSettingActivty.class);
		assertEquals("关于西伦", text(about, R.id.title_txt_center));
		// The about page loads its text asynchronously, so the content is checked only after the
		// wait.
		Shop.waitFor(() -> text(about, R.id.content_tv).contains("每日新鲜烘焙"));
	}

	@Test
	public void j38UpdateCheckShowsDialogAndDownloads() throws Exception {
		login("13800000001");
		// Clearing the stored date lets the daily check run. A server version of 1.1 makes the
		// dialog offer the update.
		AppSettings.setPrefString(app, "updatelasttime", "");
		shop.state.data.getAsJsonObject("version").addProperty("version", "1.1");
		Intent intent = new Intent(app, MainActivity.class);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		Shop.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本(1.1)", shadowOf(dialog).getTitle().toString());
		assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());

		// The system's part: it runs the service the app starts and binds.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		Intent bind = new Intent(app, DownloadService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new android.content.ComponentName(app, DownloadService.class), service.get().onBind(bind));
		// Clearing earlier starts means that the next started service can only come from the
		// dialog's button.
		shadowOf(app).clearStartedServices();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time until the app has started the service, since the
		// start can come after several posted steps.
		while (shadowOf(app).peekNextStartedService() == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(shop.baseUrl() + "/files/obsalio-1.1.apk", started.getStringExtra("apkUrl"));
		// The service gets the Intent the app sent, which names the APK URL under /files, with
		// flags 0 and start id 1.
		service.withIntent(started).startCommand(0, 1);

		File apk = new File(app.getExternalFilesDir(null), "obsalio-1.1.apk");
		// The service stops itself once the download ends, and by then the file under the external
		// files directory holds the server's bytes.
		Shop.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals("obsalio update package obsalio-1.1.apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
