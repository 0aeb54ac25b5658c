/*
 * Lets the user pick door delivery or self pickup, enter pickup contact details, and returns the
 * choice with its shipping fee to the calling screen. onCreate shows a progress dialog, selects
 * the option named by the "type" extra and requests the shipping list for the address in
 * "adress_id". processMessage turns the reply into a list of maps; depending on how many entries
 * came back, it fills in the delivery text fields, the self-pickup text and the fee.
 * sendWayOperation keeps string and send_id in step with the visible selection, and onClick
 * returns them with the typed fields.
 */
package com.obsalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.MyText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送方式
 * 
 */
public class OrderSendWayActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView send_way_door_txt, send_way_self_txt, order_send_way_txt;
	private LinearLayout order_send_way_range_linear, order_send_way_byself_linear;
	private String string, adress_id; // adress_id收货人id
	private EditText order_pickup_name_edit, order_pickup_phone_edit,
			order_buy_phone_edit;
	private TextView order_send_way_range, order_send_way_range_free,
			order_send_way_range_local;
	/**
	 * One map per shipping entry, keyed shipping_id, shipping_name, shipping_desc and
	 * shipping_fee; rebuilt on each 3008 reply.
	 */
	private ArrayList<HashMap<String, String>> list;
	private HashMap<String, String> map;
	private MyProgressDialog dialog;
	/**
	 * Shipping id returned with the choice, "3" for door delivery and "8" for self pickup; onClick
	 * also tests it to decide whether money is charged.
	 */
	private String send_id = "3";
	private String shipping_desc;
	private TextView ceshi;
	/**
	 * Fee of the first shipping entry; stays 0.0 until a reply with one door entry or with two
	 * entries arrives.
	 */
	private double money = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_send_way);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		initView();
		Intent intent = getIntent();
		string = intent.getStringExtra("type");
		// Must hold a decimal integer, because onClick passes it to Integer.parseInt, which throws
		// otherwise.
		adress_id = intent.getStringExtra("adress_id");
		sendWayOperation(true);
		// Any type other than "送货上门" selects self pickup.
		if (string.equals("送货上门")) {
			sendWayOperation(true);
		} else {
			sendWayOperation(false);
		}
		initdata();
	}

	// 下载配送方式
	private void initdata() {
		String params = "session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(), "uid_key",
						"")
				+ "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(), "sid_key",
						"") + "&act=getShippingList&address_id=" + adress_id;
		// 3008 is the what code processMessage matches for this reply.
		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy/", params, 3008);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText("配送方式");
		TextView txt_right = (TextView) findViewById(R.id.title_txt_right);
		txt_right.setOnClickListener(this);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText("确定");
		send_way_door_txt = (TextView) findViewById(R.id.send_way_door_txt);
		send_way_door_txt.setOnClickListener(this);
		send_way_self_txt = (TextView) findViewById(R.id.send_way_self_txt);
		send_way_self_txt.setOnClickListener(this);
		order_send_way_range_linear = (LinearLayout) findViewById(R.id.order_send_way_range_linear);
		order_send_way_byself_linear = (LinearLayout) findViewById(R.id.order_send_way_byself_linear);
		findViewById(R.id.save).setOnClickListener(this);
		ceshi = (TextView) findViewById(R.id.ceshi);
		order_send_way_txt = (TextView) findViewById(R.id.send_say);
		order_pickup_name_edit = (EditText) findViewById(R.id.order_pickup_name_edit);
		order_pickup_phone_edit = (EditText) findViewById(R.id.order_pickup_phone_edit);
		order_buy_phone_edit = (EditText) findViewById(R.id.order_buy_phone_edit);
		order_send_way_range = (TextView) findViewById(R.id.order_send_way_range);
		order_send_way_range_free = (TextView) findViewById(R.id.order_send_way_range_free);
		order_send_way_range_local = (TextView) findViewById(R.id.order_send_way_range_local);
	}

	/**
	 * 设置送货上门和自提文本框的背景以及文本颜色
	 * 
	 * @param flag
	 */
	@SuppressWarnings("deprecation")
	private void sendWayOperation(boolean flag) {
		if (flag) {
			send_way_door_txt.setBackgroundResource(R.drawable.button_1);
			send_way_self_txt.setBackgroundResource(R.drawable.button_2);
			send_way_self_txt.setTextColor(getResources().getColor(R.color.mud));
			send_way_door_txt.setTextColor(getResources().getColor(
					R.color.cart_light_coffee));
			ceshi.setVisibility(View.VISIBLE);// 这个显示上门配送配送方式示文本
			// Door delivery hides the pickup fields but keeps their space (INVISIBLE); self pickup
			// shows them and hides ceshi.
			order_send_way_byself_linear.setVisibility(View.INVISIBLE);
			string = "送货上门";
			send_id = "3";
		} else {
			send_way_self_txt.setBackgroundResource(R.drawable.button_1);
			send_way_door_txt.setBackgroundResource(R.drawable.button_2);
			send_way_self_txt.setTextColor(getResources().getColor(
					R.color.cart_light_coffee));
			send_way_door_txt.setTextColor(getResources()
					.getColor(R.color.mud));
			ceshi.setVisibility(View.INVISIBLE);
			order_send_way_byself_linear.setVisibility(View.VISIBLE);
			string = "自提";
			send_id = "8";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_way_door_txt:
			sendWayOperation(true);
			break;
		case R.id.send_way_self_txt:
			sendWayOperation(false);
			break;
		case R.id.title_img_left:
			finish();
			break;
		case R.id.save:
		case R.id.title_txt_right:
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("type", string);
			intent.putExtra("send_id", send_id);
			intent.putExtra("pickup_name", order_pickup_name_edit.getText()
					.toString());
			intent.putExtra("pickup_mobile", order_pickup_phone_edit.getText()
					.toString());
			intent.putExtra("my_mobile", order_buy_phone_edit.getText()
					.toString());
			intent.putExtra("address_id_old", Integer.parseInt(adress_id));
			// Example: with a fee of 12.5, door delivery returns 12.5 and self pickup 0.0.
			intent.putExtra("money", send_id.equals("3") ? money : 0.0);// 自提不收运费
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
		case 3008:
			// Dismissed before parsing, so it closes even when the reply fails to parse.
			dialog.dismiss();
			list = new ArrayList<HashMap<String, String>>();
			String result = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("message").equals("succeed")) {
					String data = jsonObject.getString("data");
					String shipping_list = new JSONObject(data)
							.getString("shipping_list");// 在data里面
					// getString returns the nested array as JSON text, which is parsed again as a
					// JSONArray.
					JSONArray ary = new JSONArray(shipping_list);
					for (int i = 0; i < ary.length(); i++) {
						map = new HashMap<String, String>();
						JSONObject obj = ary.getJSONObject(i);
						map.put("shipping_id", obj.getString("shipping_id"));
						map.put("shipping_name", obj.getString("shipping_name"));
						map.put("shipping_desc", obj.getString("shipping_desc"));
						map.put("shipping_fee", obj.getString("shipping_fee"));
						list.add(map);
					}
				} else {
					// On failure the toast shows the server's erro_code text and the list stays
					// empty, so nothing below changes.
					CustomToast.showShortToast(getApplicationContext(),
							jsonObject.getString("erro_code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only one or two entries are handled; zero, three or more leave the screen and money
			// unchanged.
			if (list.size() == 1) {
				if (list.get(0).get("shipping_name").equals("送货上门")) {
					sendWayOperation(true);

					//解析送货上门的描述文本
					MyText myText = new MyText(list.get(0).get("shipping_desc"));
					// The door description passes through MyText.subAbove(), is trimmed and
					// stripped of spaces, and written-out "\n" sequences become real line breaks
					// before it is shown in ceshi.
					ceshi.setText(myText.subAbove().trim().replace(" ", "")
							.replace("\\n", "\n"));
					// Splits on line breaks, written or real. The description needs at least three
					// lines: "A\nB\nC" puts A, B and C into the range, free and local fields.
					String[] strings = list.get(0).get("shipping_desc")
							.replace("\\n", "\n").split("\\n");
					order_send_way_range.setText(strings[0]);
					order_send_way_range_free.setText(strings[1]);
					order_send_way_range_local.setText(strings[2]);

					// parseDouble turns "10" into 10.0 and throws NumberFormatException on a
					// non-numeric fee.
					money = Double.parseDouble((list.get(0).get("shipping_fee")));
				} else if (list.get(0).get("shipping_name").equals("自提")) {
					sendWayOperation(false);
					order_send_way_txt.setText(list.get(0).get("shipping_desc"));
				}
			} else if (list.size() == 2) {
				// With two entries, the first is read as door delivery and the second as self
				// pickup, and door delivery is selected whatever type came in.
				sendWayOperation(true);
				// Same three-line split rule as the single-entry door case.
				String[] strings = list.get(0).get("shipping_desc").replace("\\n", "\n").split("\\n");
				order_send_way_range.setText(strings[0]);
				order_send_way_range_free.setText(strings[1]);
				order_send_way_range_local.setText(strings[2]);
				order_send_way_txt.setText(list.get(1).get("shipping_desc"));
				money = Double.parseDouble((list.get(0).get("shipping_fee")));
			}
			break;
		default:
			break;
		}
	}
}
