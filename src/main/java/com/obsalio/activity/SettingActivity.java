/*
 * Settings screen that shows a service phone number from the server and routes to account,
 * password, info and help screens. onCreate builds the title bar and posts a request tagged 1032
 * for the contact page; the reply fills telephone_txt. onclick sends taps by view id: most open
 * another activity, the contact row opens a confirm dialog that dials the shown number, and the
 * exit row posts a logout tagged 1038. On a successful logout the stored credentials are removed
 * and the login screen opens.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyDialog;
import com.obsalio.view.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	private TextView telephone_txt;
	private MyDialog build;
	/**
	 * Shared by every navigation branch; each branch replaces it before starting an activity.
	 */
	Intent intent = null;
	/**
	 * Created only when the exit row is tapped and dismissed by the 1038 reply.
	 */
	private MyProgressDialog dialog;
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_img_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		// The act value selects which single page the server returns; only its data.service_phone
		// field is read.
		initData("ContactWorker");
	}

	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView) findViewById(R.id.title_txt_center)).setText("设置");
		telephone_txt = (TextView) findViewById(R.id.telephone_txt);
	}

	private void initData(String act) {
		HttpUtils.MydoPostAsyn("/app-api/?url=/singlepage", "&act=" + act, 1032);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 1032:
			String result = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Success is judged by whether a data object is present; otherwise the message
				// sits under status.error_desc.
				if (jsonObject.has("data")) {
					JSONObject data = jsonObject.getJSONObject("data");
					String content = (String) data.get("service_phone");
					telephone_txt.setText(content);
				} else {
					String error = jsonObject.getJSONObject("status")
							.getString("error_desc");
					CustomToast.showShortToast(this, error);
					// Only this exact server message for an expired account closes the screen and
					// starts AutoLoginUtils.login; any other error just shows a toast.
					if (error.equals("您的帐号已过期")) {
						finish();
						AutoLoginUtils.login(this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1038:
			// Logout counts as successful only when the parsed succeed value reads "1".
			if (ParseUtils.publicParse(this, msg.obj.toString()).get("succeed")
					.toString().equals("1")) {
				// Removing these four keys clears the saved session, so screens that read uid_key
				// or sid_key later get their defaults.
				AppSettings
						.removePreference(SettingActivity.this, "password_key");
				AppSettings.removePreference(SettingActivity.this, "check_key");
				AppSettings.removePreference(SettingActivity.this, "uid_key");
				AppSettings.removePreference(SettingActivity.this, "sid_key");
				intent = new Intent(SettingActivity.this, LoginActivity.class);
				intent.putExtra("liulang", "tuichu");
				startActivity(intent);
				finish();
			} else {
				CustomToast.showLongToast(getApplicationContext(), "账号退出失败！");
			}
			// The progress dialog is closed on both outcomes, so a failed logout leaves the user
			// on this screen.
			dialog.dismiss();
			break;
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.setting_personal:
			intent = new Intent(this, PersonalInformationAcitivity.class);
			startActivity(intent);
			break;
		case R.id.setting_setpwd:
			intent = new Intent(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_aboutxilun:
			intent = new Intent(this, PublicSettingActivty.class);
			intent.putExtra("whereFrom", "AboutTheron");
			startActivity(intent);
			break;
		case R.id.setting_contact_us:
			// A new dialog is built on each tap, with its own listener.
			build = new MyDialog(SettingActivity.this, R.style.Dialog);
			Log.i("ooooooooooooo", "0000000000");
			build.setOnDialogClickListener(new MyDialog.onDialogClickListener() {
				private Uri uri;

				@Override
				public void doOk() {
					build.cancel();
					// The number is read from telephone_txt when OK is tapped, so it is whatever
					// text the 1032 reply has put there by then.
					uri = Uri.parse("tel:" + telephone_txt.getText().toString());
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				}

				@Override
				public void doCancel() {
					build.cancel();
				}
			});
			// Not cancelable, so back or an outside tap won't close it; only doOk or doCancel do.
			build.setCancelable(false);
			Log.i("wwwwwwwwwww", "0000000000");
			build.show();
			break;
		case R.id.setting_help:
			intent = new Intent(this, PublicSettingActivty.class);
			intent.putExtra("whereFrom", "HeplerCenter");
			startActivity(intent);
			break;
		case R.id.setting_send:
			intent = new Intent(this, PublicSettingActivty.class);
			intent.putExtra("whereFrom", "SendExplain");
			startActivity(intent);
			break;
		case R.id.setting_exit:
			// Shown until the 1038 reply arrives and processMessage dismisses it.
			dialog = new MyProgressDialog(SettingActivity.this, "正在注销...");
			dialog.show();
			HttpUtils.MydoPostAsyn("/app-api/?url=/user/logout", "", 1038);
			break;
		}
	}
}
