/*
 * Collects a phone number and password, prefilling both from saved preferences, posts them to the
 * sign-in endpoint, and on success saves the credentials and picks the next screen. The request is
 * tagged 10001 in onclick, and the reply comes back to processMessage with that code. There it is
 * parsed, stored, and routed using the "liulang" extra and the value returned by
 * ParseUtils.loginParse. The title-bar back arrow and the hardware back key broadcast
 * "closeActivity" so any open MainActivity finishes itself before a fresh one starts.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.KeyBoardUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TextUtil;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
	private EditText pwd, phone;
	private MyProgressDialog dialog;

	/**
	 * Names the flow that opened this screen and is read from the "liulang" extra; when the extra
	 * is absent it is null, every equals check below fails, and a successful login falls through
	 * to a plain finish.
	 */
	String liulang = "";
	String order_id = "";
	String money = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();

	}

	private void initView() {
		findViewById(R.id.title_img_left)
				.setOnClickListener(
						listener);
		((TextView) findViewById(R.id.title_txt_center)).setText("登录");
		TextView tv = (TextView) findViewById(R.id.title_txt_right);
		tv.setVisibility(View.VISIBLE);
		tv.setText("注册");
		tv.setOnClickListener(listener);
		liulang = getIntent().getStringExtra("liulang");
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.pwd);
		String phoneStr = AppSettings.getPrefString(this, "user_key",
				"");
		String pwdStr = AppSettings.getPrefString(this, "pwd_key", "");

		// Only an exactly 11-character saved phone is prefilled, which is the same length the
		// login button demands.
		if (phoneStr.length() == 11) {
			phone.setText(phoneStr);
		}
		// A saved password is prefilled only when it has at least 6 characters.
		if (pwdStr != null && !"".equals(pwdStr) && pwdStr.length() >= 6) {
			pwd.setText(pwdStr);
		}
		order_id = getIntent().getStringExtra("order_id");
		money = getIntent().getStringExtra("money");
	}

	@Override
	public void processMessage(Message message) {
		// Parsing runs before the switch, so every message delivered here goes through publicParse
		// whatever its code.
		HashMap<String, Object> hashMap = ParseUtils.publicParse(this,
				(String) message.obj);
		switch (message.what) {

		case 10001:
			if (((Integer) hashMap.get("succeed")) == 1) {
				CustomToast.showShortToast(LoginActivity.this, "登录成功");
				// The trimmed phone is saved, and the password is written under both
				// "password_key" and "pwd_key"; initView reads back only "pwd_key".
				AppSettings.setPrefString(this, "user_key", phone
						.getText().toString().trim());
				AppSettings.setPrefString(this, "password_key", pwd
						.getText().toString().trim());
				AppSettings.setPrefString(this, "pwd_key", pwd
						.getText().toString().trim());
				// A value of "0" routes by liulang and "1" opens CourierActivity; any other value
				// leaves this screen open with only the success toast shown.
				String go = ParseUtils.loginParse(this, message.obj.toString());
				AppSettings.setPrefString(this, "check_key", go);
				if ("0".equals(go)) {
					if ("tuichu".equals(liulang)) {
						Intent i = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(i);
						finish();
					} else if ("person".equals(liulang)) {
						Intent i = new Intent(LoginActivity.this,
								MainActivity.class);
						// The "id" extra selects the MainActivity tab by its index in
						// MainActivity.addScrollView: 4 is PersonalFragment and 3 is CartFragment.
						i.putExtra("id", 4);
						startActivity(i);
						finish();
					} else if ("cart".equals(liulang)) {
						Intent i = new Intent(LoginActivity.this,
								MainActivity.class);
						i.putExtra("id", 3);
						startActivity(i);
						finish();
					} else if ("RegisterActivity".equals(liulang)) {
						Intent i = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(i);
						finish();
					} else if ("CourierActivity".equals(liulang)) {
						// The broadcast makes any running MainActivity finish through its
						// receiver, so only the one started next remains.
						Intent intent = new Intent("closeActivity");
						sendBroadcast(intent);
						Intent i = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(i);
						finish();
					} else if ("ConfirmOrderActivity".equals(liulang)) {
						finish();
					} else if ("OrderDetailActivitys".equals(liulang)) {
						Intent intent = new Intent(LoginActivity.this,
								OrderDetailActivity.class);
						// All extras this screen received are copied, so OrderDetailActivity gets
						// whatever its caller passed here.
						intent.putExtras(getIntent());
						startActivity(intent);
						finish();
					} else {
						finish();
					}
				} else if ("1".equals(go)) {
					Intent i = new Intent(this, CourierActivity.class);
					startActivity(i);
					finish();
				}
			} else {
				CustomToast.showShortToast(LoginActivity.this,
						hashMap.get("error_desc").toString());
			}
			// The dialog is dismissed on both outcomes; it was created and shown in onclick just
			// before the request was sent.
			dialog.dismiss();
			break;
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_img_left:
				sendBroadcast(new Intent("closeActivity"));
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
				LoginActivity.this.finish();
				break;
			case R.id.title_txt_right:
				Intent intent = new Intent(getApplicationContext(),
						RegisterActivity.class);
				startActivity(intent);
				break;
			}
		}

	};

	/**
	 * Handles the dongtaidenglu, wangjimima and login_btn views by id.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.dongtaidenglu:
			Intent intent2 = new Intent(LoginActivity.this,
					DongTaiLoginAcitivity.class);
			startActivity(intent2);
			break;
		case R.id.wangjimima:
			Intent intent = new Intent(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			// The phone must be exactly 11 characters after trimming, while the password is only
			// checked for being non-empty.
			if (phone.getText().toString().trim().length() != 11) {
				CustomToast.showShortToast(getApplicationContext(), "请输入正确的手机号码");
			} else if (TextUtil.isEmpty(pwd.getText().toString())) {
				CustomToast.showShortToast(getApplicationContext(), "密码不能为空");
			} else {
				dialog = new MyProgressDialog(this, "正在登录，请稍后...");
				dialog.show();
				// The form body sends the password through OrderDetailActivity.encode, and the
				// reply is delivered to processMessage under code 10001.
				String param = "name=" + phone.getText().toString()
						+ "&password=" + OrderDetailActivity.encode(pwd.getText().toString());
				HttpUtils.MydoPostAsyn("/app-api/?url=/user/signin/",
						param, 10001);
				KeyBoardUtils.closeKeybord(phone, this);
				KeyBoardUtils.closeKeybord(pwd, this);
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// When opened from the courier flow, back does nothing at all, because super.onBackPressed
		// is never called.
		if (!"CourierActivity".equals(liulang)) {
			sendBroadcast(new Intent("closeActivity"));
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			LoginActivity.this.finish();
		}
	}
}
