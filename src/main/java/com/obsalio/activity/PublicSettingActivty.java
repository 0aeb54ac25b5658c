/*
 * Shows one text page picked by the "whereFrom" intent extra: onCreate sets the title and posts to
 * "/singlepage" with act "about", "credit" or "reg". The reply arrives under code 1032, and
 * processMessage reads the field that matches whereFrom into content_tv. A progress dialog is
 * shown for the request and dismissed in that case. For "ContactWorker", tapping the text opens a
 * confirm dialog that then starts the dialer with that text as the number.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyDialog;
import com.obsalio.view.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicSettingActivty extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private TextView content_tv;
	private MyDialog build;
	private String whereFrom;
	private MyProgressDialog dialog;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_setting_activty);

		initView();

		// 接收传递过来的数据
		Intent intent = getIntent();
		// Any other value, including a missing extra, leaves the title blank and sends no request,
		// so the page stays empty.
		whereFrom = intent.getStringExtra("whereFrom");
		if ("AboutTheron".equals(whereFrom)) {
			title.setText("关于西伦");
			// Four pages share act "about"; processMessage tells them apart by the nested object
			// it reads from the reply.
			initData("about");
		} else if ("ContactWorker".equals(whereFrom)) {
			title.setText("联系客服");
			initData("about");
		} else if ("HeplerCenter".equals(whereFrom)) {
			title.setText("帮助中心");
			initData("about");
		} else if ("SendExplain".equals(whereFrom)) {
			title.setText("配送说明");
			initData("about");
		} else if ("ScoreRegular".equals(whereFrom)) {
			title.setText("积分规则");
			initData("credit");
		} else if ("RegisterActivity".equals(whereFrom)) {
			title.setText("用户协议");
			initData("reg");
		}
	}

	private void initData(String act) {
		// A new dialog is created for each request and is dismissed only by the 1032 case.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		String PATH = "/app-api/?url=/singlepage";
		String params = "&act=" + act;
		HttpUtils.MydoPostAsyn(PATH, params, 1032);
	}

	private void initView() {
		this.findViewById(R.id.title_img_left).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_txt_center);
		content_tv = (TextView) findViewById(R.id.content_tv);
		content_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			finish();
			break;
		case R.id.content_tv:
			// Tapping the text does nothing on other pages.
			if ("ContactWorker".equals(whereFrom)) {
				build = new MyDialog(this, R.style.Dialog);
				Log.i("ooooooooooooo", "0000000000");
				build.setOnDialogClickListener(new MyDialog.onDialogClickListener() {
					private Uri uri;

					@Override
					public void doOk() {
						build.cancel();
						// The number is whatever the 1032 reply put into content_tv; ACTION_DIAL
						// opens the dialer with it filled in but does not place the call.
						uri = Uri.parse("tel:"
								+ content_tv.getText().toString());
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);

					}

					@Override
					public void doCancel() {
						build.cancel();
					}
				});
				// Back cannot dismiss the dialog, so the user must pick OK or Cancel.
				build.setCancelable(false);
				Log.i("wwwwwwwwwww", "0000000000");
				build.show();
			}

			break;
		}
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {

		case 1032:
			// Dismissing before parsing ends the spinner even when the JSON below throws.
			dialog.dismiss();
			String info_rs = (String) message.obj;
			try {
				JSONObject jsonObject = new JSONObject(info_rs);
				if (jsonObject.has("data")) {
					// 获取data节点
					JSONObject data = jsonObject.getJSONObject("data");
					// "ScoreRegular", "ContactWorker" and "RegisterActivity" read fields directly
					// under data, while the others read "content" from "shipping", "about" or
					// "help".
					if ("ScoreRegular".equals(whereFrom)) {
						String content = (String) data.get("content");
						content_tv.setText(content);
					} else if ("ContactWorker".equals(whereFrom)) {
						String phone = (String) data.get("service_phone");
						content_tv.setText(phone);
					} else if ("SendExplain".equals(whereFrom)) {
						String send_content = (String) data.getJSONObject(
								"shipping").get("content");
						content_tv.setText(send_content);
					} else if ("AboutTheron".equals(whereFrom)) {
						String about_content = (String) data.getJSONObject(
								"about").get("content");
						content_tv.setText(about_content);
					} else if ("HeplerCenter".equals(whereFrom)) {
						String help_content = (String) data.getJSONObject(
								"help").get("content");
						content_tv.setText(help_content);
					} else if ("RegisterActivity".equals(whereFrom)) {
						String content = data.getString("content");
						content_tv.setText(content);
					}
				} else {
					// With no "data", the error text is always shown; on the expiry text the
					// screen also closes and AutoLoginUtils.login runs.
					JSONObject status = jsonObject.getJSONObject("status");
					// 获取错误消息描述
					String error_desc = status.getString("error_desc");
					CustomToast.showShortToast(this, error_desc);
					if (error_desc.equals("您的帐号已过期")) {
						finish();
						AutoLoginUtils.login(PublicSettingActivty.this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

}
