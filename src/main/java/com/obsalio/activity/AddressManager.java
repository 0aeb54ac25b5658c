/*
 * Shows the user's saved addresses and, depending on the whereFrom extra, either edits them or
 * returns the tapped one to the caller. initData shows a progress dialog and posts the session ids
 * to the address list endpoint. processMessage parses reply 1002 into the array of maps, moves the
 * default address to the front and switches between the list and the empty placeholder. Results
 * from EditAddressActivity then update that same array in place, adding, replacing or removing
 * entries, and refresh the adapter, so the list stays in step without a new request.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalio.adapter.AddressManagerAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressManager extends BaseActivity implements OnClickListener {
	private ListView listview;
	private MyProgressDialog dialog;
	private AddressManagerAdapter adapter;
	private ArrayList<HashMap<String, Object>> array;
	/**
	 * whereFrom and line are static, so every instance shares them, and each onCreate overwrites
	 * them.
	 */
	public static String whereFrom;
	public static View line;
	private LinearLayout no_address_ll;
	public static int REQUSTCODE = 1000;
	public static final int BACKCODE = 1001;

	/**
	 * Each request code pairs with the result code EditAddressActivity returns; for a new address
	 * both values are 1004, and onActivityResult requires both to match.
	 */
	public static final int XIUGAIDIZHI = 1002; // 修改地址请求码
	public static final int XIUGAIDIZHI_BACKCODE = 1003; // 修改地址回写码
	public static final int XINJIAN = 1004; // 新增地址请求码
	public static final int XINJIAN_BACKCODE = 1004; // 新增地址回写码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		initView();
		initData();

	}

	private void initData() {
		// The dialog is cancelled whenever the 1002 reply arrives, whatever that reply contains.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		String uid = AppSettings.getPrefString(this,
				"uid_key", null);
		String sid = AppSettings.getPrefString(this,
				"sid_key", null);
		// uid and sid default to null, which string concatenation turns into the text "null".
		String param = "/&session[uid]=" + uid + "&session[sid]=" + sid;
		HttpUtils.MydoPostAsyn("/app-api/?url=/address/list", param, 1002);
	}

	private void initView() {

		((TextView) findViewById(R.id.title_txt_center)).setText("地址管理");
		findViewById(R.id.title_img_left).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.address_listview);
		findViewById(R.id.save).setOnClickListener(this);
		no_address_ll = (LinearLayout) findViewById(R.id.no_address_ll);
		array = new ArrayList<HashMap<String, Object>>();
		line = findViewById(R.id.line);
		// The adapter receives the same array, placeholder and list view; processMessage later
		// hands it a freshly parsed list through setArray.
		adapter = new AddressManagerAdapter(this, array, no_address_ll,
				listview);
		listview.setAdapter(adapter);

		whereFrom = getIntent().getStringExtra("whereFrom");

		listview.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long arg3) {
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getAdapter().getItem(position);
				// PersonalFragment: opens the editor for this address under XIUGAIDIZHI, passing
				// its fields and the row position so that a later delete result can remove the
				// right index.
				if ("PersonalFragment".equals(whereFrom)) {
					Intent i = new Intent(getApplicationContext(),
							EditAddressActivity.class);
					i.putExtra("position", position);
					i.putExtra("whereFrom", "itemOnclick");
					i.putExtra("address_id", (String) map.get("id"));
					i.putExtra("address_name", (String) map.get("consignee"));
					// Here the region string comes from the address_detail view's tag, not from
					// its visible text.
					i.putExtra("address_pro_city_country",
							((TextView) v.findViewById(R.id.address_detail))
									.getTag().toString());
					i.putExtra("address_isdefault",
							(String) map.get("default_address"));
					i.putExtra("address_phone", (String) map.get("phone"));
					i.putExtra("sign_building",
							(String) map.get("sign_building"));
					i.putExtra("condo", (String) map.get("condo"));
					startActivityForResult(i, XIUGAIDIZHI);
				} else if ("ConfirmOrderActivity".equals(whereFrom)) {
					// ConfirmOrderActivity: returns the tapped address's text, id, consignee and
					// phone under result code BACKCODE, then closes.
					Intent i = new Intent(getApplicationContext(),
							ConfirmOrderActivity.class);
					i.putExtra("address",
							((TextView) v.findViewById(R.id.address_detail))
									.getText().toString());
					i.putExtra("address_id", (String) map.get("id"));
					i.putExtra("name", (String) map.get("consignee"));
					i.putExtra("address_phone", (String) map.get("phone"));
					setResult(BACKCODE, i);
					finish();
				} else if ("order".equals(whereFrom)) {
					// order: returns the same fields as above, but under RESULT_OK.
					Intent i = new Intent(getApplicationContext(),
							OrderDetailActivity.class);
					i.putExtra("address_name", (String) map.get("consignee"));
					i.putExtra("address_pro_city_country",
							((TextView) v.findViewById(R.id.address_detail))
									.getText().toString());
					i.putExtra("address_phone", (String) map.get("phone"));
					i.putExtra("address_id", (String) map.get("id"));
					setResult(RESULT_OK, i);
					finish();
				}

			}

		});
		// Any caller other than PersonalFragment, including one that passes no extra, gets the
		// selection title.
		if (!"PersonalFragment".equals(whereFrom)) {
			((TextView) findViewById(R.id.title_txt_center)).setText("选择地址");
		}

	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 1002:
			String result = (String) message.obj;
			// A null or empty reply leaves the list as it was.
			if (result != null && !result.equals("")) {
				HashMap<String, Object> hashMap = ParseUtils.publicParse(
						getApplicationContext(), result);
				// publicParse reports success as succeed equal to 1; on any other value its
				// error_desc is shown as a toast.
				if ((Integer) hashMap.get("succeed") == 1) {
					// array is replaced by a newly parsed list, which is why the adapter must be
					// given it again with setArray.
					array = ParseUtils.addressDataParse(message.obj.toString());
					if (array != null && array.size() > 0) {
						// changeDate runs first so that the default address ends up as row 0.
						changeDate(array);
						no_address_ll.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
						adapter.setArray(array);
						adapter.notifyDataSetChanged();
					} else {
						no_address_ll.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					}
				} else {
					CustomToast.showShortToast(this, hashMap.get("error_desc")
							.toString());
				}
			}
			dialog.cancel();
			break;

	
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			Intent intent = new Intent(this, EditAddressActivity.class);
			startActivityForResult(intent, XINJIAN);
			break;
		case R.id.title_img_left:
			this.finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The placeholder is hidden and the list shown before either code is checked, so this
		// happens for every result that comes back.
		no_address_ll.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		// New address: builds a map with the same keys the list reply uses. A default address
		// clears default_address on every existing row and goes to the front; otherwise it is
		// appended. For example, rows [A(default), B] plus a new default C become [C, A, B], with
		// only C marked.
		if (requestCode == XINJIAN && resultCode == XINJIAN_BACKCODE) {
			HashMap<String, Object> hMap = new HashMap<String, Object>();

			hMap.put("id", data.getStringExtra("id"));
			hMap.put("consignee", data.getStringExtra("consignee"));
			hMap.put("address", data.getStringExtra("address"));
			hMap.put("country_name", data.getStringExtra("country_name"));
			hMap.put("province_name", data.getStringExtra("province_name"));
			hMap.put("city_name", data.getStringExtra("city_name"));
			hMap.put("phone", data.getStringExtra("phone"));
			hMap.put("district_name", data.getStringExtra("district_name"));
			hMap.put("default_address", data.getStringExtra("default_address"));
			hMap.put("sign_building", data.getStringExtra("sign_building"));
			hMap.put("condo", data.getStringExtra("condo"));
			if (data.getStringExtra("default_address").equals("1")) {
				for (int j = 0; j < array.size(); j++) {
					// hashmap 前一个参数是字段域名
					array.get(j).put("default_address", "0");
				}
				array.add(0, hMap);
			}
			else {

				array.add(hMap);
			}
			if (adapter != null) {
				adapter.setArray(array);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == XIUGAIDIZHI && resultCode == XIUGAIDIZHI_BACKCODE) { // 修改维护user数组
			// Edit: finds the row with the returned id, removes it and inserts the edited copy;
			// the method returns after the first match, so the loop never continues once the array
			// has changed.
			String a_id = data.getStringExtra("id");
			for (int i = 0; i < array.size(); i++) {
				if (array.get(i).get("id").equals(a_id)) {
					array.remove(i);
					HashMap<String, Object> hMap = new HashMap<String, Object>();

					hMap.put("id", data.getStringExtra("id"));
					hMap.put("consignee", data.getStringExtra("consignee"));
					hMap.put("address", data.getStringExtra("address"));
					hMap.put("country_name", data.getStringExtra("country_name"));
					hMap.put("province_name",
							data.getStringExtra("province_name"));
					hMap.put("city_name", data.getStringExtra("city_name"));
					hMap.put("phone", data.getStringExtra("phone"));
					hMap.put("district_name", data.getStringExtra("district_name"));
					// 是否默认，同一时刻应用程序至多出现一个默认
					hMap.put("default_address",
							data.getStringExtra("default_address"));
					hMap.put("sign_building",
							data.getStringExtra("sign_building"));
					hMap.put("condo", data.getStringExtra("condo"));
					if (data.getStringExtra("default_address").equals("1")) {
						for (int j = 0; j < array.size(); j++) {
							// hashmap 前一个参数是字段域名
							array.get(j).put("default_address", "0");
						}
						// A default edit goes to the front after every other row is unmarked,
						// while a non-default edit lands at the end of the list rather than at its
						// old index.
						array.add(0, hMap);
						adapter.notifyDataSetChanged();
						return;
					}

					array.add(hMap);
					adapter.notifyDataSetChanged();
					return;

				}
			}
		} else if (requestCode == XIUGAIDIZHI && resultCode == 2001) {
			// Result 2001 deletes the row at the position passed back, or row 0 when none was
			// given.
			int position = data.getIntExtra("position", 0);
			array.remove(position);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Moves the first row whose default_address is "1" to index 0 and stops, leaving the other
	 * rows in their order; for example, [A, B(default), C] becomes [B, A, C].
	 */
	private void changeDate(ArrayList<HashMap<String, Object>> arrayList) {

		for (int i = 0; i < array.size(); i++) {
			HashMap<String, Object> map = arrayList.get(i);
			if (map.get("default_address").toString().equals("1")) {
				arrayList.remove(i);
				arrayList.add(0, map);
				break;
			}
		}
	}
}
