/*
 * Lets the user pick online payment or payment on delivery, plus a checkbox offered only with
 * online payment, and returns the pick to the calling screen. onCreate shows a progress dialog,
 * selects the option named in the "type" extra and requests the payment list. processMessage
 * handles the reply: it fills in the online description, hides whichever option the server does
 * not offer and closes the dialog. payWayOperation keeps string and pay_id in step with the
 * visible selection, and onClick returns them together with flag.
 */
package com.obsalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式
 * 
 */
public class OrderPayWayActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView pay_way_online_txt, pay_way_offline_txt,
			order_pay_accept_txt;
	private View order_diver_liner, order_diver_liner2;
	/**
	 * string is the selected option and is returned as "type"; ondesc holds the description of the
	 * online entry.
	 */
	private String string, ondesc;// 用来记录状态
	/**
	 * Raw JSON text of the pay_online and cod entries; processMessage decides which option to hide
	 * by whether each is null or empty.
	 */
	private String Online, outline;
	private CheckBox order_way_secret_cb;
	/**
	 * Mirrors the checkbox through its listener and is returned as "flag".
	 */
	private boolean flag;
	private MyProgressDialog dialog;
	/**
	 * Payment id returned with the choice; payWayOperation sets "999" for online and "3" for
	 * on-delivery.
	 */
	String pay_id = "999";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_way);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		initView();

		Intent intent = getIntent();
		string = intent.getStringExtra("type");
		// The "type" extra is comma-separated: the first part names the option, and any second
		// part ticks the checkbox. Example: "在线支付,x" selects online with the box checked; "货到付款"
		// selects on-delivery with it clear.
		String[] s = string.split(",");
		if (s[0].equals("在线支付")) {
			payWayOperation(true);
		} else {
			payWayOperation(false);
		}
		if (s.length == 1) {
			order_way_secret_cb.setChecked(false);
		} else {
			// setChecked fires the listener only on a state change, which keeps flag equal to the
			// box.
			order_way_secret_cb.setChecked(true);
		}
		initdata();
	}

	// 下载支付方式列表
	private void initdata() {
		// Form-encoded body carrying the session uid and sid saved in preferences; an unset pref
		// becomes an empty value.
		String params = "session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(), "uid_key",
						"") + "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(), "sid_key",
						"") + "&act=getPaymentList";
		// 3007 is the what code processMessage matches for this reply.
		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy/", params, 3007);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText("支付方式");
		TextView txt_right = (TextView) findViewById(R.id.title_txt_right);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setOnClickListener(this);
		txt_right.setText("确定");
		pay_way_online_txt = (TextView) findViewById(R.id.pay_way_online_txt);
		pay_way_online_txt.setOnClickListener(this);
		pay_way_offline_txt = (TextView) findViewById(R.id.pay_way_offline_txt);
		pay_way_offline_txt.setOnClickListener(this);
		order_pay_accept_txt = (TextView) findViewById(R.id.order_pay_accept_txt);
		findViewById(R.id.save).setOnClickListener(this);
		order_way_secret_cb = (CheckBox) findViewById(R.id.order_way_secret_cb);
		order_way_secret_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				flag = isChecked;
			}
		});
		order_diver_liner = findViewById(R.id.order_diver_liner);
		order_diver_liner2 = findViewById(R.id.order_diver_liner2);
	}

	/**
	 * 设置在线支付和货到付款背景颜色还有文本颜色
	 * 
	 * @param flag
	 */
	@SuppressWarnings("deprecation")
	private void payWayOperation(boolean flag) {
		// true shows the description, checkbox and dividers; false hides the description and
		// dividers (INVISIBLE) and removes the checkbox (GONE).
		if (flag) {
			pay_way_online_txt.setBackgroundResource(R.drawable.button_1);
			pay_way_offline_txt.setBackgroundResource(R.drawable.button_2);
			pay_way_online_txt.setTextColor(getResources().getColor(
					R.color.cart_light_coffee));
			pay_way_offline_txt.setTextColor(getResources().getColor(
					R.color.mud));
			order_pay_accept_txt.setVisibility(View.VISIBLE);
			order_way_secret_cb.setVisibility(View.VISIBLE);
			string = "在线支付";
			pay_id = "999";
			order_diver_liner.setVisibility(View.VISIBLE);
			order_diver_liner2.setVisibility(View.VISIBLE);
		} else {
			pay_way_online_txt.setBackgroundResource(R.drawable.button_2);
			pay_way_offline_txt.setBackgroundResource(R.drawable.button_1);
			pay_way_online_txt.setTextColor(getResources().getColor(R.color.mud));
			pay_way_offline_txt.setTextColor(getResources().getColor(
					R.color.cart_light_coffee));
			order_pay_accept_txt.setVisibility(View.INVISIBLE);
			string = "货到付款";
			order_way_secret_cb.setVisibility(View.GONE);
			pay_id = "3";
			order_diver_liner.setVisibility(View.INVISIBLE);
			order_diver_liner2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_way_online_txt:
			payWayOperation(true);
			break;
		case R.id.pay_way_offline_txt:
			payWayOperation(false);
			// The checkbox is gone for on-delivery, so flag is cleared here and no earlier tick is
			// returned.
			flag = false;
			break;
		case R.id.title_img_left:
			finish();
			break;
		case R.id.save:
		case R.id.title_txt_right:
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("type", string);
			intent.putExtra("pay_id", pay_id);
			intent.putExtra("flag", flag);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 3007:
			String result = (String) msg.obj;
			try {
				// Expected shape: message "succeed", data.payment_list holding pay_online and cod
				// objects; getString returns each nested object as JSON text, which is parsed
				// again.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("message").equals("succeed")) {
					String data = jsonObject.getString("data");
					String payment_list = new JSONObject(data)
							.getString("payment_list");// 在data里面
					JSONObject ary = new JSONObject(payment_list);
					Online = ary.getString("pay_online");
					Log.i("SSSSSSSSSSSSSSSS", Online + "*****");
					if (Online != null && !Online.equals("")) {
						JSONObject obj = new JSONObject(Online);
						obj.getString("pay_id");
						obj.getString("name");
						ondesc = obj.getString("desc");
						order_pay_accept_txt.setText(ondesc);
					}
					outline = ary.getString("cod");
					Log.i("qqqqqqqqqqq", Online + "*****");
					if (outline != null && !outline.equals("")) {
						JSONObject obj = new JSONObject(outline);
						obj.getString("pay_id");
						obj.getString("name");
						obj.getString("desc");
					}
				}
			} catch (JSONException e) {
				// A missing key makes getString throw and lands here, so the rest is skipped and
				// Online or outline may stay null.
				e.printStackTrace();
			}

			// A reply without an online entry (including one that is not "succeed") hides online
			// and forces on-delivery. Otherwise a missing cod entry hides on-delivery and forces
			// online; with both present, the choice from the intent stays.
			if (Online == null || "".equals(Online)) {
				Log.i("wwwwwwwwwwwwwwwww", Online + "&&&&");
				pay_way_online_txt.setVisibility(View.GONE);
				payWayOperation(false);
			} else {
				if (outline == null || "".equals(outline)) {
					Log.i("qqqqqqqqqqq", Online + "*****");
					pay_way_offline_txt.setVisibility(View.GONE);
					payWayOperation(true);
				}
			}
			// Dismissed on every 3007 reply, after the visibility changes.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
