/*
 * Shows one credit-exchange goods item with the user's credit balance, lets the user pick a
 * delivery address and submits the exchange. onCreate requests the goods detail, onResume requests
 * the balance whenever a uid is stored, and onClick posts the exchange. Each request carries its
 * own code, and processMessage switches on that code to update the views. address_id stays empty
 * until onActivityResult receives an address, so an exchange submitted before that sends an empty
 * address_id. Guests are sent to LoginActivity, and the balance is fetched on their return through
 * onResume.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换确认订单：显示积分商品和用户积分，选择收货地址后提交兑换
 */
public class ConfirmOrderActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code for AddressManager; onActivityResult checks only the result code, never this
	 * value.
	 */
	private static final int ADDRESS_REQUEST = 1;

	/**
	 * Taken from the starting Intent and appended unchanged to both the detail request and the
	 * exchange request.
	 */
	private String goods_id;
	/**
	 * Empty until an address is picked, then replaced by whatever address_id extra AddressManager
	 * returns.
	 */
	private String address_id = "";
	private TextView confirm_address_tv, addres_name_txt, addres_phone_txt, address_txt;
	private TextView my_credit, total_credit, name_goods, price_goods;
	private RelativeLayout addres_haveaddress_relative;
	private ImageView image_goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		// Must be read before the detail request below, which appends it to the parameters.
		goods_id = getIntent().getStringExtra("goods_id");
		initView();
		// 积分商品详情，回复为2101
		HttpUtils.MydoPostAsyn("/app-api/?url=/credit", "/&id=" + goods_id
				+ "&act=detail", 2101);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录后从LoginActivity返回时也会刷新用户积分
		if (isLogin()) {
			// Asks for one record of the first page; case 2102 reads only data.total_credit from
			// the reply.
			String params = "/&session[uid]="
					+ AppSettings.getPrefString(this, "uid_key", "")
					+ "&session[sid]="
					+ AppSettings.getPrefString(this, "sid_key", "")
					+ "&page=1&page_size=1";
			HttpUtils.MydoPostAsyn("/app-api/?url=/user/mycredit/", params, 2102);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title_txt_center)).setText("确认订单");
		findViewById(R.id.title_img_left).setOnClickListener(this);
		findViewById(R.id.confirm_address_ll).setOnClickListener(this);
		findViewById(R.id.confirm_order).setOnClickListener(this);
		confirm_address_tv = (TextView) findViewById(R.id.confirm_address_tv);
		addres_haveaddress_relative = (RelativeLayout) findViewById(R.id.addres_haveaddress_relative);
		addres_name_txt = (TextView) findViewById(R.id.addres_name_txt);
		addres_phone_txt = (TextView) findViewById(R.id.addres_phone_txt);
		address_txt = (TextView) findViewById(R.id.address_txt);
		my_credit = (TextView) findViewById(R.id.my_credit);
		total_credit = (TextView) findViewById(R.id.total_credit);
		image_goods = (ImageView) findViewById(R.id.image_goods);
		name_goods = (TextView) findViewById(R.id.name_goods);
		price_goods = (TextView) findViewById(R.id.price_goods);
	}

	/**
	 * A stored, non-empty uid is the only login test; the sid is never checked.
	 */
	private boolean isLogin() {
		String uid = AppSettings.getPrefString(this, "uid_key", "");
		return uid != null && !"".equals(uid);
	}

	/**
	 * 游客先去登录，登录成功后LoginActivity结束并回到本页
	 */
	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("liulang", "ConfirmOrderActivity");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			finish();
			break;
		case R.id.confirm_address_ll:
			// Both address selection and the exchange need a login; break leaves the switch
			// without opening the next screen.
			if (!isLogin()) {
				toLogin();
				break;
			}
			Intent intent = new Intent(this, AddressManager.class);
			intent.putExtra("whereFrom", "ConfirmOrderActivity");
			startActivityForResult(intent, ADDRESS_REQUEST);
			break;
		case R.id.confirm_order:
			if (!isLogin()) {
				toLogin();
				break;
			}
			// 提交兑换，回复为2103
			String params = "/&act=exchange&goods_id=" + goods_id
					+ "&address_id=" + address_id + "&session[uid]="
					+ AppSettings.getPrefString(this, "uid_key", "")
					+ "&session[sid]="
					+ AppSettings.getPrefString(this, "sid_key", "");
			// The reply is handled in case 2103, and the screen closes only when it reports
			// success.
			HttpUtils.MydoPostAsyn("/app-api/?url=/credit", params, 2103);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddressManager选中地址后以BACKCODE(1001)返回
		if (resultCode == AddressManager.BACKCODE && data != null) {
			// Overwrites any earlier choice; the placeholder text is hidden and the filled address
			// block is shown in its place.
			address_id = data.getStringExtra("address_id");
			addres_name_txt.setText(data.getStringExtra("name"));
			addres_phone_txt.setText(data.getStringExtra("address_phone"));
			address_txt.setText(data.getStringExtra("address"));
			confirm_address_tv.setVisibility(View.GONE);
			addres_haveaddress_relative.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void processMessage(Message msg) {
		String result = (String) msg.obj;
		switch (msg.what) {
		// 积分商品详情
		case 2101:
			try {
				// A reply without data is treated as an error and shows status.error_desc; if that
				// key is missing too, the JSONException is only logged.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					name_goods.setText(dataObject.getString("goods_name"));
					// The same credit price fills both the item price and the order total, so 500
					// shows 500积分 in each.
					String integral = dataObject.getString("exchange_integral");
					price_goods.setText(integral + "积分");
					total_credit.setText(integral + "积分");
					JSONArray imgArray = dataObject.getJSONArray("pictures");
					// Only the first picture is shown; an empty array leaves the image unset.
					if (imgArray.length() > 0) {
						ImageLoader.getInstance().displayImage(imgArray.getString(0), image_goods);
					}
				} else {
					CustomToast.showShortToast(this, jsonObject
							.getJSONObject("status").getString("error_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 用户积分
		case 2102:
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {
					// The balance changes only when data is present; any other reply leaves the
					// old text.
					my_credit.setText(jsonObject.getJSONObject("data").getString("total_credit") + "积分");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 兑换结果
		case 2103:
			// Success needs succeed to read "1" after toString, so both the string "1" and the
			// number 1 pass; otherwise error_desc is shown if present.
			HashMap<String, Object> map = ParseUtils.publicParse(this, result);
			if (map.get("succeed") != null && "1".equals(map.get("succeed").toString())) {
				CustomToast.showShortToast(this, "兑换成功");
				finish();
			} else if (map.get("error_desc") != null) {
				CustomToast.showShortToast(this, map.get("error_desc").toString());
			}
			break;
		}
	}
}
