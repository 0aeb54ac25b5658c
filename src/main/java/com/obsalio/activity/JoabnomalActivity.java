/*
 * Lets a delivery user report a problem with an order: pick a reason from a popup, type a note,
 * and confirm. The reasons map to error codes "7" (damaged cake), "8" (customer unreachable) and
 * "3" (cancel order). Confirm posts the order id, code, session ids and URL-encoded note, with
 * request code 3013. processMessage handles the reply: on "succeed" it returns RESULT_OK with the
 * original position and finishes. Session ids come from preferences, and the order id and position
 * come from the launching intent.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.base.BaseActivity;
import com.obsalio.base.BaseApplication;
import com.obsalio.util.AppSettings;
import com.obsalio.util.DialogUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JoabnomalActivity extends BaseActivity implements View.OnClickListener {
	private ImageView title_img_left;
	private TextView title_txt_center;
	private Intent intent;
	private String uid;
	private String sid;
	private String order_id;
	/**
	 * Passed back unchanged in the result so the caller can find the row it launched this screen
	 * from.
	 */
	private String position;
	private EditText et;
	private TextView num;
	private TextView abnomal;
	private Button confirm;
	private RelativeLayout pop;
	private PopupWindow popupWindow;
	private String params;
	private View view1;
	private BaseApplication app;
	private String whereFrom;
	private TextView cake_abnomal;
	private TextView cake_lost;
	private TextView cake_cancle;
	/**
	 * Used when no reason is picked from the popup; "7" matches the damaged-cake choice.
	 */
	private String error_id="7";//7，异常 8，失联 3，取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joabnomal);
		inithead();
		initWidget();
	}

	private void initWidget() {
		findViewById(R.id.title_img_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		et = (EditText) findViewById(R.id.abnol_et);
		num = (TextView) findViewById(R.id.er_num);
		abnomal = (TextView) findViewById(R.id.abnomal);
		pop = (RelativeLayout) findViewById(R.id.pop);
		pop.setOnClickListener(this);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows 500 minus the current length; for example, 120 characters give
				// "还有380个字可以输入".
				num.setText("还有" + (500 - s.toString().length()) + "个字可以输入");
			}
		});
	}

	private void inithead() {
		title_img_left = (ImageView) findViewById(R.id.title_img_left);
		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText("加入异常");
		uid = AppSettings.getPrefString(getApplicationContext(), "uid_key", "");
		sid = AppSettings.getPrefString(getApplicationContext(), "sid_key", "");
		order_id = getIntent().getStringExtra("order_id");
		position = getIntent().getStringExtra("position");
		app = (BaseApplication) getApplicationContext();
		try {
			whereFrom = getIntent().getStringExtra("whereFrom");
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// A blank or whitespace-only note shows a toast and sends no request.
			if (TextUtils.isEmpty(et.getText().toString().trim())) {
				CustomToast.showShortToast(getApplicationContext(), "请输入蛋糕损坏详情");
			} else {
				// This progress indicator is hidden in processMessage when the 3013 reply arrives.
				DialogUtils.ProShow(this, "正在加入");
				String beizhuString = et.getText().toString().trim();
				try {
					// Only the note is URL-encoded (UTF-8); the other values are appended as they
					// are. For example, choosing 客户失联 sends error=8.
					params = "/&act=act_order_error"
							+ "&order_id=" + order_id
							+ "&error="+error_id
							+ "&session[sid]=" + sid 
							+ "&session[uid]=" + uid
							+ "&note=" + URLEncoder.encode(beizhuString, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is required on every Java platform, so this branch is not expected to
					// run.
					e.printStackTrace();
				}
				// The reply comes back through processMessage with what == 3013.
				HttpUtils.MydoPostAsyn("/app-api/?url=/distribution", params, 3013);
			}
			break;
		case R.id.pop:
			// A new popup is inflated on each tap and sized to the width of pop; the choice
			// handlers below dismiss the most recent one.
			view1 = LayoutInflater.from(this).inflate(R.layout.select_abnomal,null);
			popupWindow = MyPopupWindow.dataPopwindow(this, view1,v, pop.getWidth());
			cake_abnomal = (TextView) view1.findViewById(R.id.cake_abnomal);
			cake_lost = (TextView) view1.findViewById(R.id.cake_lost);
			cake_cancle = (TextView) view1.findViewById(R.id.cake_cancle);
			cake_abnomal.setOnClickListener(this);
			cake_lost.setOnClickListener(this);
			cake_cancle.setOnClickListener(this);
			break;
		// The three choice views exist only inside the popup, so popupWindow is always set when
		// these cases run.
		case R.id.cake_abnomal:
			abnomal.setText("蛋糕损坏");
			error_id = "7";
			popupWindow.dismiss();
			break;
		case R.id.cake_lost:
			abnomal.setText("客户失联");
			error_id = "8";
			popupWindow.dismiss();
			break;
		case R.id.cake_cancle:
			abnomal.setText("取消订单");
			error_id = "3";
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 3013:
			// Hidden before parsing, so the indicator goes away even when the reply is not a
			// success or fails to parse.
			DialogUtils.ProGone();
			String result = (String) message.obj;
			Log.i("wwwwwwwwwwwwwww", result);
			try {
				JSONObject dataObject = new JSONObject(result);
				String messageresult = dataObject.getString("message");
				// For any other message nothing is shown and the screen stays open for another
				// attempt.
				if (messageresult.equals("succeed")) {
					CustomToast.showShortToast(getApplicationContext(), "加入成功");
					intent = new Intent(this, DeliveryActivity.class);
					intent.putExtra("position", position);
					// The result is set before finish so the caller receives RESULT_OK with the
					// position extra.
					setResult(RESULT_OK, intent);					
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
