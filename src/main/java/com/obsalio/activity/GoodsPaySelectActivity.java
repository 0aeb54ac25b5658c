/*
 * Lets the user pick a payment method for an order. onCreate reads the allowed method codes,
 * amount, return type and ids from the intent, and shows the row for each recognised code. Tapping
 * Alipay or WeChat posts a payment request for order_id with the stored session. The replies
 * arrive in processMessage as codes 2021 and 2018 and are handed to ZhiFuBao or
 * WXZhiFu.sendPayReq. UnionPay goes through YinLian, whose outcome returns through
 * onActivityResult. back() uses the type extra to pick the screen to return to.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.yinlianpayutils.YinLian;
import com.obsalio.zhifubao.ZhiFuBao;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPaySelectActivity extends BaseActivity implements
		OnClickListener {
	private TextView pay_way_value_txt;
	private RelativeLayout zfb_relative, wx_relative, yl_relative;

	MyProgressDialog dialog;
	/**
	 * Created when the field is initialised, with this activity as context; onCreate registers it
	 * before any payment request can be sent.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private String money;
	private YinLian yinLian;
	/**
	 * back() navigates only while this is true.
	 */
	private boolean flag = true;
	private String type;
	private String goods_id;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_pay_select);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		initView();
		Intent intent = getIntent();
		String[] paynum = intent.getStringArrayExtra("paynum");
		money = intent.getStringExtra("money");
		type = intent.getStringExtra("type");
		goods_id = intent.getStringExtra("goods_id");
		pay_way_value_txt.setText("￥" + money);
		order_id = intent.getStringExtra("order_id");
		// alipay shows the Alipay row, upop the UnionPay row and wx_new_qrcode the WeChat row;
		// other codes change nothing.
		for (int i = 0; i < paynum.length; i++) {
			if (paynum[i].equals("alipay")) {
				zfb_relative.setVisibility(View.VISIBLE);

			} else if (paynum[i].equals("upop")) {
				yl_relative.setVisibility(View.VISIBLE);
			} else if (paynum[i].equals("wx_new_qrcode")) {
				wx_relative.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		back();
	}

	/**
	 * Type "1" returns to GoodsDetailActivity with goods_id, "2" to MainActivity with id 3, "3" to
	 * MyOrderActivity and "4" to MyOrderDetailActivity with order_id. Any other type starts
	 * nothing and leaves the screen open.
	 */
	private void back() {
		if (flag) {
			if (type.equals("1")) {
				Intent intent = new Intent(this, GoodsDetailActivity.class);
				intent.putExtra("goods_id", goods_id);
				startActivity(intent);
				finish();
			} else if (type.equals("2")) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("id", 3);
				startActivity(intent);
				finish();
			} else if (type.equals("3")) {
				Intent intent = new Intent(this, MyOrderActivity.class);
				startActivity(intent);
				finish();
			} else if (type.equals("4")) {
				Intent intent = new Intent(this, MyOrderDetailActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				finish();

			}
		}
	}

	private void initView() {
		this.findViewById(R.id.title_img_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						back();
					}
				});
		pay_way_value_txt = (TextView) this
				.findViewById(R.id.pay_way_value_txt);

		TextView title_txt_center = (TextView) this
				.findViewById(R.id.title_txt_center);
		title_txt_center.setText("选择支付方式");

		zfb_relative = (RelativeLayout) this.findViewById(R.id.zfb_relative);
		zfb_relative.setOnClickListener(this);

		wx_relative = (RelativeLayout) this.findViewById(R.id.wx_relative);
		wx_relative.setOnClickListener(this);

		yl_relative = (RelativeLayout) this.findViewById(R.id.yl_relative);
		yl_relative.setOnClickListener(this);
		yl_relative.setTag(0);
	}

	@Override
	public void onClick(View v) {
		// The session is read on every click, so the latest stored login is used.
		String uid = AppSettings.getPrefString(getApplicationContext(),
				"uid_key", "");
		String sid = AppSettings.getPrefString(getApplicationContext(),
				"sid_key", "");
		String params;
		switch (v.getId()) {
		case R.id.zfb_relative:
			params = "/&session[uid]=" + uid + "&session[sid]=" + sid
					+ "&paytype=alipay&order_id=" + order_id;
			HttpUtils.MydoPostAsyn("/app-api/?url=/payment", params, 2021);
			break;

		case R.id.wx_relative:
			// Only the WeChat path shows a progress dialog; the 2018 reply handler dismisses it.
			dialog = new MyProgressDialog(this, "");
			dialog.show();
			// The WeChat request also sends the stored token, which the Alipay request does not.
			params = "/&session[uid]=" + uid + "&session[sid]=" + sid
					+ "&paytype=wx_new_qrcode&order_id=" + order_id
					+ "&session[token]="
					+ AppSettings.getPrefString(getApplicationContext(),
							"token_key", "");
			HttpUtils.MydoPostAsyn("/app-api/?url=/payment", params, 2018);
			break;

		case R.id.yl_relative:
			// yinLian is assigned here; onActivityResult makes its own when the screen was recreated
			// while the plugin was open.
			yinLian = new YinLian(this);
			yinLian.getYinLianTn();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (yinLian == null) {
			yinLian = new YinLian(this);
		}
		// Every result is passed to YinLian, whatever its request code.
		yinLian.result(data);
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 2018:

			String result = (String) message.obj;
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {
					JSONObject dataJsonObject = jsonObject
							.getJSONObject("data");
					// partnerid and package are read but not used. getString throws if either is
					// missing, which sends control to the catch block.
					dataJsonObject.getString("partnerid");
					String prepayId = dataJsonObject.getString("prepayid");
					String nonceStr = dataJsonObject.getString("noncestr");
					String timeStamp = dataJsonObject.getString("timestamp");
					String sign = dataJsonObject.getString("sign");
					dataJsonObject.getString("package");
					// Only the prepay id, nonce, sign and timestamp are passed on.
					WXZhiFu.sendPayReq(msgApi, prepayId, nonceStr, sign,
							timeStamp);
				} else {
					JSONObject status = jsonObject.getJSONObject("status");
					// An expired session opens LoginActivity, and this screen stays in place
					// underneath.
					if (status.getString("error_desc")
							.equals("您的帐号已过期")) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after both branches and after a parse exception, so the dialog always closes
			// once the reply is handled.
			dialog.dismiss();
			break;

		case 2021:

			String results = (String) message.obj;
			try {
				JSONObject jsonObjects = new JSONObject(results);
				if (jsonObjects.has("data")) {
					JSONObject dataJsonObject = jsonObjects
							.getJSONObject("data");
					String subject = dataJsonObject.getString("subject");
					String body = dataJsonObject.getString("body");
					String total_fee = dataJsonObject.getString("total_fee");
					// notify_url and seller are only read, so a reply missing either one fails
					// into the catch block.
					dataJsonObject.getString("notify_url");
					dataJsonObject.getString("seller");
					String out_trade_no = dataJsonObject
							.getString("out_trade_no");
					// The order fields go to ZhiFuBao, and pay() starts the Alipay flow from this
					// activity.
					ZhiFuBao zhiFuBao = new ZhiFuBao(GoodsPaySelectActivity.this,
							subject, body, total_fee, out_trade_no);
					zhiFuBao.pay();
				} else {
					JSONObject status = jsonObjects.getJSONObject("status");
					if (status.getString("error_desc")
							.equals("您的帐号已过期")) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
