/*
 * Lets the user create a new delivery address, or edit or delete one passed in through the
 * launching intent, with a three-column province/city/district picker for the region. onCreate
 * binds the views, then initData starts the region download and, in edit mode, fills the form and
 * asks the server for the saved region ids. Each HttpUtils call carries a numeric code, and
 * processMessage switches on the same codes to load the region lists, restore ids, or finish with
 * a result after a create, update or delete. The six StringBuilder fields are the shared selection
 * state: the picker listeners write names and ids into them, the handler copies the names into the
 * region label, and the submit path sends the ids.
 */
package com.obsalio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.CityInfoEntity;
import com.obsalio.model.CityInfoModel;
import com.obsalio.util.AppSettings;
import com.obsalio.util.DensityUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.KeyBoardUtils;
import com.obsalio.util.L;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TextUtil;
import com.obsalio.util.UserUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
	private EditText name_edt, phone_edt, detail_edt, address_et,
			address_special_et;
	private Button confirm_btn;
	private boolean isDefault;
	private ImageView check_bc;
	private TextView address_tv;
	private LinearLayout picker, linear;
	private String address_id;
	/**
	 * Row indexes of the current province and city columns; the city and district listeners use
	 * them to read city.get(selectPro) and country.get(selectPro).get(selectCity).
	 */
	int selectPro, selectCity;
	private TextView deletetv;
	/**
	 * Names (pro, city, cou) and server ids (proId, cityId, couId) of the current region. The same
	 * instances live for the whole activity; updates clear one with delete(0, length()) and then
	 * append the new value.
	 */
	private StringBuilder couBuilder, cityBuilder, proBuilder, couIdBuilder,
			cityIdBuilder, proIdBuilder;
	private MyProgressDialog dialog;
	private Intent i;
	/**
	 * Row index of this address in the caller's list, read from the intent in edit mode and handed
	 * back in the delete result.
	 */
	private int position;
	private ObjectAnimator animation_in, animaiton_out;
	/**
	 * True while the picker is shown; onBackPressed checks it to slide the picker away instead of
	 * leaving the screen.
	 */
	private boolean isOpen;
	private ScrollerNumberPicker cityPicker, countryPicker, provincePicker;
	private ArrayList<CityInfoEntity> province;
	private CityInfoModel cityInfoModel; // 地址实体类
	private ArrayList<String> proName, cityName, countryName; // 省，市，县名称
	/**
	 * Parallel nested lists built from reply 1029: province.get(p) is a province, city.get(p)
	 * holds its cities, and country.get(p).get(c) holds the districts of city c, so a row index in
	 * one column addresses the next level directly.
	 */
	private ArrayList<ArrayList<CityInfoEntity>> city; // 市
	private ArrayList<ArrayList<ArrayList<CityInfoEntity>>> country; // 县
	int selectCountry = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		initView();
		initData();

	}

	/**
	 * The region download starts first, so the picker lists can arrive while the form is being
	 * filled. In edit mode the extras give the region only as text, so readCityId fetches the
	 * matching ids.
	 */
	private void initData() {
		parseAddress();
		i = getIntent();
		String whereFrom = i.getStringExtra("whereFrom");
		if (whereFrom != null && whereFrom.equals("itemOnclick")) {
			((TextView) findViewById(R.id.title_txt_center)).setText("修改地址");
			name_edt.setText(i.getStringExtra("address_name"));
			phone_edt.setText(i.getStringExtra("address_phone"));
			position = i.getIntExtra("position", 0);
			// The extra must contain a space. Index 0 becomes the region label and the rest, after
			// the first space, the detail line, spaces and all.
			String[] adressArray = i.getStringExtra("address_pro_city_country")
					.split(" ", 2);
			address_tv.setText(adressArray[0]);
			detail_edt.setText(adressArray[1]);
			address_id = i.getStringExtra("address_id");

			deletetv.setText("删除");
			deletetv.setVisibility(View.VISIBLE);
			deletetv.setOnClickListener(this);
			address_et.setText(i.getStringExtra("condo"));
			address_special_et.setText(i.getStringExtra("sign_building"));
			// Only the exact string "1" marks the address as default; any other value or a missing
			// extra leaves isDefault false.
			if ("1".equals(i.getStringExtra("address_isdefault"))) {
				isDefault = true;
				check_bc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.checked));
			} else {
				check_bc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.unchecked));
			}
			// Without this reply the id builders stay empty, and saving an edit without touching
			// the picker would send blank province, city and district ids.
			readCityId(address_id);
		} else {
			deletetv.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取用户所选城市的市级id 镇级id 省级id
	 * 
	 * @param address_id
	 *            所选地址的id
	 */
	private void readCityId(String address_id) {
		// Session uid and sid come from preferences, with an empty string when absent; the reply
		// returns under code 1015.
		String params = "/&session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"uid_key", "")
				+ "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"sid_key", "") + "&address_id=" + address_id;
		HttpUtils.MydoPostAsyn("/app-api/?url=/address/info", params, 1015);
	}

	private void initView() {
		// Must run before initData, which writes into these views. The title set here, "新建地址", is
		// what submit later compares against to choose create over update.
		address_et = (EditText) findViewById(R.id.address_et);
		address_special_et = (EditText) findViewById(R.id.address_special_et);
		check_bc = (ImageView) findViewById(R.id.check_img);
		linear = (LinearLayout) findViewById(R.id.linear);
		linear.setOnClickListener(this);
		findViewById(R.id.title_img_left).setOnClickListener(this);
		deletetv = (TextView) findViewById(R.id.title_txt_right);
		((TextView) findViewById(R.id.title_txt_center)).setText("新建地址");
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
		name_edt = (EditText) findViewById(R.id.name_edt);
		phone_edt = (EditText) findViewById(R.id.phone_edt);
		detail_edt = (EditText) findViewById(R.id.detail_edt);
		address_tv = (TextView) findViewById(R.id.address_tv);
		dialog = new MyProgressDialog(EditAddressActivity.this, "正在提交...");
		address_tv.setOnClickListener(this);
		// picker
		province = new ArrayList<CityInfoEntity>();
		city = new ArrayList<ArrayList<CityInfoEntity>>();
		country = new ArrayList<ArrayList<ArrayList<CityInfoEntity>>>();
		check_bc.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.unchecked));
		findViewById(R.id.address_tv).setOnClickListener(this);
		address_tv
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							hideAnimation();
							isOpen = false;
						} else {
							KeyBoardUtils.closeKeybord(address_et,
									getApplicationContext());
							KeyBoardUtils.closeKeybord(name_edt,
									getApplicationContext());
							KeyBoardUtils.closeKeybord(phone_edt,
									getApplicationContext());
							KeyBoardUtils.closeKeybord(address_et,
									getApplicationContext());
							KeyBoardUtils.closeKeybord(detail_edt,
									getApplicationContext());
							KeyBoardUtils.closeKeybord(address_special_et,
									getApplicationContext());
							openCitySelect();
						}
					}
				});
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.cityPicter);
		countryPicker = (ScrollerNumberPicker) findViewById(R.id.country);
		picker = (LinearLayout) findViewById(R.id.picker);

		proBuilder = new StringBuilder();
		cityBuilder = new StringBuilder();
		couBuilder = new StringBuilder();
		proIdBuilder = new StringBuilder();
		cityIdBuilder = new StringBuilder();
		couIdBuilder = new StringBuilder();

		// The slide-in animator is built once from the picker's translation at this moment, so
		// every later open animates from that starting value to -250 dp, converted to pixels by
		// DensityUtils.
		float translationY = picker.getTranslationY();
		animation_in = ObjectAnimator.ofFloat(picker, "translationY",
				translationY,
				DensityUtils.dp2px(getApplicationContext(), -250.0F));
		animation_in.setDuration(200);
	}

	/**
	 * Each opening resets the selection to this fixed province, city and district and their ids,
	 * and, once the regions have loaded, the columns to each list's first row, which they name.
	 * The text and ids are set together, so a submit without scrolling sends these ids.
	 */
	private void openCitySelect() {
		// initPicker indexes city.get(0) and country.get(0).get(0), so it is skipped until reply
		// 1029 has filled the lists; until then only the fixed text and ids below are set.
		if (!province.isEmpty()) {
			initPicker(0);
		}
		proBuilder.delete(0, proBuilder.length());
		proBuilder.append("湖南");
		cityBuilder.delete(0, cityBuilder.length());
		cityBuilder.append("衡阳");
		couBuilder.delete(0, couBuilder.length());
		couBuilder.append("雁峰区");

		proIdBuilder.delete(0, proIdBuilder.length());
		proIdBuilder.append("14");
		cityIdBuilder.delete(0, cityIdBuilder.length());
		cityIdBuilder.append("201");
		couIdBuilder.delete(0, couIdBuilder.length());
		couIdBuilder.append("1681");

		isOpen = true;
		animation_in.start();
		address_tv.setText(proBuilder.toString() + cityBuilder.toString()
				+ couBuilder.toString());
	}

	/**
	 * 初始化地址
	 * 
	 */
	private void initPicker(int provinceIndex) {
		// Fills the province column with every province name, the city column with the cities of
		// provinceIndex, and the district column with the districts of that province's first city.
		// Example: provinceIndex 0 with cities A and B, where A has districts x and y, gives the
		// columns all provinces, [A, B] and [x, y]. The province must have at least one city.
		proName = new ArrayList<String>();
		cityName = new ArrayList<String>();
		countryName = new ArrayList<String>();
		for (CityInfoEntity ems : province) {
			proName.add(ems.getName());
		}

		int size = city.get(provinceIndex).size();
		for (int i = 0; i < size; i++) {
			cityName.add(city.get(provinceIndex).get(i).getName());
			L.d(city.get(provinceIndex).get(i).getName());

		}

		int sizes = country.get(provinceIndex).get(0).size();
		for (int i = 0; i < sizes; i++) {
			countryName.add(country.get(provinceIndex).get(0).get(i)
					.getName());
		}

		cityPicker.setData(cityName);
		cityPicker.setDefault(0);
		provincePicker.setData(proName);
		provincePicker.setDefault(0);
		countryPicker.setData(countryName);
		countryPicker.setDefault(0);

		// The row indexes return to 0 to match setDefault(0) above, so the city and district
		// listeners read the first province's lists.
		selectPro = 0;
		selectCity = 0;

		selectCountry = 0;
		proBuilder.append("广东");
		cityBuilder.append("深圳");
		couBuilder.append("福田区");

		pickerLinener();

	}

	private void pickerLinener() {
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				/**
				 * 在改变省级的时候,把市级改为省级中索引 为 0 的市级 县级同样改为 省级中索引为0 的县级
				 */
				selectPro = id;
				selectCity = 0;
				proBuilder.delete(0, proBuilder.length());
				proBuilder.append(text);

				proIdBuilder.delete(0, proIdBuilder.length());
				// The id is looked up in province by the picker's row index, which lines up
				// because proName was filled from province in the same order.
				proIdBuilder.append(province.get(id).getId());
				// 加入对应的市级列表
				cityName.clear();
				for (int i = 0; i < city.get(id).size(); i++) {
					cityName.add(city.get(id).get(i).getName());
				}
				// 重新设置
				cityPicker.setData(cityName);
				cityPicker.setDefault(0);
				cityBuilder.delete(0, cityBuilder.length());
				// Example: scrolling to province row 2 takes the city text and id from
				// city.get(2).get(0) and the districts from country.get(2).get(0).
				cityBuilder.append(cityName.get(0));

				cityIdBuilder.delete(0, cityIdBuilder.length());
				cityIdBuilder.append(city.get(id).get(0).getId());

				// 加入对应的县级列表
				countryName.clear();
				for (int i = 0; i < country.get(id).get(0).size(); i++) {
					countryName.add(country.get(id).get(0).get(i).getName());
				}
				// 重新设置
				countryPicker.setData(countryName);
				countryPicker.setDefault(0);
				couBuilder.delete(0, couBuilder.length());
				couIdBuilder.delete(0, couIdBuilder.length());
				// A first city without districts leaves the district empty, as the city column does.
				if (countryName.size() > 0) {
					couBuilder.append(countryName.get(0));
					couIdBuilder.append(country.get(id).get(0).get(0).getId());
				}

				// Message 2 rewrites the label as province, city and district joined; with an
				// empty district it shows only province and city.
				hanler.sendEmptyMessage(2);
			}
		});

		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {

				// Exceptions here, such as an index past the end of a shorter list, are printed,
				// and the builders keep whatever was written before the failure.
				try {
					/*
					 * 选择更改市级的时候,只再次更改县级的值 省级不变
					 */
					selectCity = id;
					cityBuilder.delete(0, cityBuilder.length());
					cityBuilder.append(text);

					cityIdBuilder.delete(0, cityIdBuilder.length());
					// Uses selectPro from the last province change, so the city's id and districts
					// come from the province now shown.
					cityIdBuilder.append(city.get(selectPro).get(id).getId());

					// 加入对应的县级列表
					countryName.clear();
					for (int i = 0; i < country.get(selectPro).get(id).size(); i++) {
						countryName.add(country.get(selectPro).get(id).get(i)
								.getName());
					}
					// A city with no districts gets a single blank entry, so the picker is not
					// left empty, and no district id. The address text then shows only the
					// province and city, through message 3.
					if (countryName.size() > 0) {
						// 重新设置
						countryPicker.setData(countryName);
						countryPicker.setDefault(0);
						couBuilder.delete(0, couBuilder.length());
						couBuilder.append(countryName.get(0));

						couIdBuilder.delete(0, couIdBuilder.length());
						couIdBuilder.append(country.get(selectPro).get(id)
								.get(0).getId());

						hanler.sendEmptyMessage(2);
					} else {
						ArrayList<String> list = new ArrayList<String>();
						list.add(" ");
						countryPicker.setData(list);
						couIdBuilder.delete(0, couIdBuilder.length());
						address_tv.setText(proBuilder.toString()
								+ cityBuilder.toString());
						hanler.sendEmptyMessage(3);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});

		countryPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {

				try {
					/*
					 * 改变县级时，更改tv中内容显示
					 */
					selectCountry = id;
					couBuilder.delete(0, couBuilder.length());
					couBuilder.append(text);

					couIdBuilder.delete(0, couIdBuilder.length());
					// Example: selectPro 2, selectCity 1 and row 3 give the id of
					// country.get(2).get(1).get(3).
					couIdBuilder.append(country.get(selectPro)
							.get(selectCity).get(id).getId());

					// Province and city names are rebuilt from the name lists at the stored
					// indexes, so the label matches the visible columns even if the builders held
					// other text.
					proBuilder.delete(0, proBuilder.length());
					cityBuilder.delete(0, cityBuilder.length());
					proBuilder.append(proName.get(selectPro));
					cityBuilder.append(cityName.get(selectCity));
					address_tv.setText(new StringBuilder(proBuilder.toString())
							.append(cityBuilder.toString())
							.append(couBuilder.toString()).toString());
					hanler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 解析地址json
	 */
	private void parseAddress() {
		// The request is issued from a new thread; the region lists arrive later as code 1029 in
		// processMessage.
		new Thread() {
			@Override
			public void run() {
				HttpUtils.MydoGetAsyn("/app-api/?url=/inquire/available_cities", 1029);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Clicks on the region label, the default row, submit, the back arrow and the delete text
		// land here. The delete text only has this listener once initData has registered it in
		// edit mode.
		switch (v.getId()) {
		case R.id.address_tv:
			openCitySelect();
			KeyBoardUtils.closeKeybord(detail_edt, EditAddressActivity.this);
			KeyBoardUtils.closeKeybord(name_edt, EditAddressActivity.this);
			KeyBoardUtils.closeKeybord(phone_edt, EditAddressActivity.this);
			break;
		case R.id.linear:
			if (!isDefault) {
				check_bc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.checked));
				isDefault = true;
			} else {
				check_bc.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.unchecked));
				isDefault = false;
			}
			// Tapping the default row also slides the picker away.
			hideAnimation();
			break;
		case R.id.confirm_btn:
			String name_str = name_edt.getText().toString();
			String phone_str = phone_edt.getText().toString();
			String city_str = address_tv.getText().toString();
			String detail_str = detail_edt.getText().toString();
			String address_str = address_et.getText().toString();
			String address_special_str = address_special_et.getText()
					.toString();

			// Checks run in order and stop at the first failure with a single toast: name not
			// empty, phone accepted by UserUtils.isMobileNO, region label not empty, detail not
			// empty. address_et and address_special_et are not checked.
			if (TextUtil.isEmpty(name_str)) {
				CustomToast.showShortToast(EditAddressActivity.this, "收货人不能为空");
				return;
			} else if (!UserUtils.isMobileNO(phone_str)) {
				CustomToast.showShortToast(EditAddressActivity.this, "请输入正确的联系方式");
				return;
			} else if (TextUtil.isEmpty(city_str)) {
				CustomToast
						.showShortToast(EditAddressActivity.this, "所在地区不能为空");
				return;
			} else if (TextUtil.isEmpty(detail_str)) {
				CustomToast
						.showShortToast(EditAddressActivity.this, "详细地址不能为空");
				return;
			} else {
				int is_default = 0;
				if (isDefault) {
					is_default = 1;
				}
				// Create and update are told apart only by the title: initView sets "新建地址" and
				// edit mode replaces it, so changing either string changes which request is sent.
				// The dialog stays up until a reply reaches processMessage.
				if (((TextView) findViewById(R.id.title_txt_center)).getText()
						.equals("新建地址")) {
					/* 如果是新建的地址 */
					dialog.show();
					createAddress(name_str, detail_str, phone_str, is_default,
							address_str, address_special_str);
				} else {
					/* 如果是修改地址 */
					dialog.show();
					updateAddress(name_str, detail_str, phone_str, is_default,
							address_str, address_special_str);
				}
			}
			break;
		case R.id.title_img_left:
			// 退出选择省市的页面
			finish();
			hideAnimation();
			break;
		case R.id.title_txt_right:
			// 删除地址
			String param = "/&session[uid]="
					+ AppSettings.getPrefString(EditAddressActivity.this,
							"uid_key", "") + "&session[sid]="
					+ AppSettings.getPrefString(EditAddressActivity.this,
							"sid_key", "") + "&address_id="
					+ address_id;

			HttpUtils.MydoPostAsyn("/app-api/?url=/address/delete", param, 1011);
			break;
		}
	}

	private void hideAnimation() {
		// A new animator is built on each call, starting from the picker's current translation
		// even in mid-animation, and moving to 380 raw pixels, unlike the dp-based slide-in.
		float translationY = picker.getTranslationY();
		animaiton_out = ObjectAnimator.ofFloat(picker, "translationY",
				translationY, 380);
		animaiton_out.setDuration(200);
		animaiton_out.start();
	}

	/**
	 * 修改地址
	 * 
	 * @param name_str
	 * @param detail_str
	 * @param phone_str
	 * @param is_default
	 */
	private void updateAddress(String name_str, String detail_str,
			String phone_str, int is_default, String address_str,
			String address_special_str) {
		// The region goes out as the three ids in the builders, not as the label text. Country is
		// fixed at 1, is_default is 1 or 0, and address_id names the record; the reply comes back
		// as code 1014.
		String params = "/&session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"uid_key", "")
				+ "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"sid_key", "")
				+ "&address_id="
				+ address_id
				+ "&address[consignee]="
				+ name_str
				+ "&address[country]=1&address[province]="
				+ proIdBuilder.toString()
				+ "&address[city]="
				+ cityIdBuilder.toString()
				+ "&address[district]="
				+ couIdBuilder.toString()
				+ "&address[address]="
				+ detail_str
				+ "&address[tel]="
				+ phone_str
				+ "&address[default_address]="
				+ is_default
				+ "&address[condo]="
				+ address_str
				+ "&address[sign_building]=" + address_special_str;

		HttpUtils.MydoPostAsyn("/app-api/?url=/address/update", params, 1014);
	}

	/**
	 * 新建地址
	 * 
	 * @param name_str
	 * @param detail_str
	 * @param phone_str
	 * @param is_default
	 */
	private void createAddress(String name_str, String detail_str,
			String phone_str, int is_default, String address_str,
			String address_special_str) {
		// Sends the same fields as updateAddress but without address_id; the reply comes back as
		// code 1013.
		String params = "/&session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"uid_key", "")
				+ "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"sid_key", "")
				+ "&address[consignee]="
				+ name_str
				+ "&address[country]=1&address[province]="
				+ proIdBuilder.toString()
				+ "&address[city]="
				+ cityIdBuilder.toString()
				+ "&address[district]="
				+ couIdBuilder.toString()
				+ "&address[address]="
				+ detail_str
				+ "&address[tel]="
				+ phone_str
				+ "&address[default_address]="
				+ is_default
				+ "&address[condo]="
				+ address_str + "&address[sign_building]=" + address_special_str;

		HttpUtils.MydoPostAsyn("/app-api/?url=/address/add", params, 1013);
	}

	/**
	 * Created with no Looper argument while the activity is being constructed, so it handles
	 * messages on the main thread. The picker listeners post code 2 to show province, city and
	 * district, or code 3 to show only province and city when a city has no districts.
	 */
	Handler hanler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				address_tv.setText(proBuilder.toString()
						+ cityBuilder.toString() + couBuilder.toString());
				break;
			case 3:
				address_tv.setText(proBuilder.toString()
						+ cityBuilder.toString());
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// While the picker is open, Back only hides it; a second Back leaves the screen.
		if (isOpen) {
			hideAnimation();
			isOpen = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 设置默认地址
	 */
	private void setDefault() {
		// Posts address/setDefault for address_id with code 1012. processMessage has no branch for
		// 1012, so that reply only closes the progress dialog.
		String params = "/&session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"uid_key", "")
				+ "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(),
						"sid_key", "") + "&address_id="
				+ address_id;
		HttpUtils.MydoPostAsyn("/app-api/?url=/address/setDefault", params, 1012);
		Log.i("result", params);
	}

	@Override
	public void processMessage(Message message) {
		// Any reply closes the progress dialog, including replies to the region and address-info
		// requests, which never open it.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		switch (message.what) {

		case 1011:
			// The "succeed" value from publicParse has to parse as an integer; 1 means success.
			if (Integer.parseInt(ParseUtils.publicParse(EditAddressActivity.this,
					message.obj.toString()).get("succeed").toString()) == 1) {
				CustomToast.showShortToast(getApplicationContext(), "删除成功！");
				Intent it = new Intent();
				it.putExtra("position", position);
				// Result code 2001 carries the deleted row's position back to the caller.
				setResult(2001, it);
				finish();
			} else {
				CustomToast.showShortToast(getApplicationContext(), "删除失败!");
			}
			break;
		case 1013:// 新建地址回调
			if (Integer.parseInt(ParseUtils.publicParse(EditAddressActivity.this,
					message.obj.toString()).get("succeed").toString()) == 1) {

				CustomToast.showShortToast(getApplicationContext(), "创建成功");

				Intent intent = new Intent(this, AddressManager.class);

				try {
					// The created address in the reply's data object is copied into result extras
					// under XINJIAN_BACKCODE. A missing key throws JSONException before setResult,
					// so no result is set, and the screen still finishes below.
					JSONObject j = new JSONObject(message.obj.toString());
					j = j.getJSONObject("data");
					intent.putExtra("id", j.getString("id"));
					intent.putExtra("consignee", j.getString("consignee"));
					intent.putExtra("address", j.getString("address"));
					intent.putExtra("phone", j.getString("phone"));
					intent.putExtra("country_name",
							j.getString("country_name") + "");
					intent.putExtra("province_name",
							j.getString("province_name") + "");
					intent.putExtra("city_name", j.getString("city_name") + "");
					intent.putExtra("default_address",
							j.getString("default_address"));
					intent.putExtra("district_name",
							j.getString("district_name"));
					intent.putExtra("condo", j.getString("condo"));
					intent.putExtra("sign_building",
							j.getString("sign_building"));
					setResult(AddressManager.XINJIAN_BACKCODE, intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CustomToast.showShortToast(
						getApplicationContext(),
						ParseUtils.publicParse(EditAddressActivity.this,
								message.obj.toString()).get("error_desc")
								.toString());

			}
			// The screen closes after both success and failure; on failure the server's error_desc
			// is shown first.
			finish();
			break;
		case 1014:
			if (Integer.parseInt(ParseUtils.publicParse(EditAddressActivity.this,
					message.obj.toString()).get("succeed").toString()) == 1) {
				Log.i("results", message.toString());

				Intent intent = new Intent(this, AddressManager.class);
				try {
					// Copies the same extras as creation, under XIUGAIDIZHI_BACKCODE. On a JSON
					// error a success toast is shown instead and no result is set.
					JSONObject j = new JSONObject(message.obj.toString());
					j = j.getJSONObject("data");
					intent.putExtra("id", j.getString("id"));
					intent.putExtra("consignee", j.getString("consignee"));
					intent.putExtra("address", j.getString("address"));
					intent.putExtra("phone", j.getString("phone"));
					intent.putExtra("country_name",
							j.getString("country_name") + "");
					intent.putExtra("province_name",
							j.getString("province_name") + "");
					intent.putExtra("city_name", j.getString("city_name") + "");
					intent.putExtra("default_address",
							j.getString("default_address"));
					intent.putExtra("district_name",
							j.getString("district_name"));
					intent.putExtra("condo", j.getString("condo"));
					intent.putExtra("sign_building",
							j.getString("sign_building"));
					setResult(AddressManager.XIUGAIDIZHI_BACKCODE, intent);
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(getApplicationContext(), "地址修改成功");
				}
			} else {
				CustomToast.showShortToast(
						getApplicationContext(),
						ParseUtils.publicParse(EditAddressActivity.this,
								message.obj.toString()).get("error_desc")
								.toString());
			}
			finish();
			break;
		case 1015: // 获取地址的市,县,镇id
			Log.e("results", message.toString());
			if (Integer.parseInt(ParseUtils.publicParse(EditAddressActivity.this,
					message.obj.toString()).get("succeed").toString()) == 1) {
				// The server's saved province, city and district ids replace the builders, so
				// submitting an unchanged edit resends them. A later picker opening overwrites
				// them with the fixed defaults.
				HashMap<String, String> map = ParseUtils.addressInfo(message.obj
						.toString());
				proIdBuilder.delete(0, proIdBuilder.length());
				proIdBuilder.append(map.get("province"));
				cityIdBuilder.delete(0, cityIdBuilder.length());
				cityIdBuilder.append(map.get("city"));
				couIdBuilder.delete(0, couIdBuilder.length());
				couIdBuilder.append(map.get("district"));
			}

			break;
		case 1029:
			if (ParseUtils.publicParse(EditAddressActivity.this,
					message.obj.toString()).get("succeed").toString()
					.equals("1")) {
				// Gson maps the whole reply, and the loops then copy it into the flat province
				// list and the nested city and country lists, one entry per province and per city.
				// This keeps the indexes aligned with the picker rows.
				cityInfoModel = new Gson().fromJson(message.obj.toString(),
						CityInfoModel.class);
				int size = cityInfoModel.getData().getProvince().size();
				for (int i = 0; i < size; i++) {
					CityInfoEntity pcim = new CityInfoEntity();
					pcim.setId(cityInfoModel.getData().getProvince().get(i)
							.getId().toString());
					pcim.setName(cityInfoModel.getData().getProvince().get(i)
							.getName());
					pcim.setParent_id(cityInfoModel.getData().getProvince()
							.get(i).getParent_id());
					province.add(pcim);
					int citySize = cityInfoModel.getData().getProvince().get(i)
							.getCity().size();
					ArrayList<CityInfoEntity> ety = new ArrayList<CityInfoEntity>();
					ArrayList<ArrayList<CityInfoEntity>> countryEntity = new ArrayList<ArrayList<CityInfoEntity>>();
					for (int j = 0; j < citySize; j++) {
						CityInfoEntity ccim = new CityInfoEntity();
						ccim.setId(cityInfoModel.getData().getProvince()
								.get(i).getCity().get(j).getId().toString());
						ccim.setName(cityInfoModel.getData().getProvince()
								.get(i).getCity().get(j).getName());
						ccim.setParent_id(cityInfoModel.getData()
								.getProvince().get(i).getCity().get(j)
								.getParent_id());
						ety.add(ccim);
						// 解析它的下一级
						ArrayList<CityInfoEntity> countryEty = new ArrayList<CityInfoEntity>();
						try {
							try {
								int index = 0;
								// Towns are read at increasing indexes until get, or toString on a
								// null field, throws, and the inner catch ends the loop there. A
								// city with an empty or null town list gets an empty list.
								// Example: with three towns, indexes 0 to 2 are added and get(3)
								// ends the loop.
								while (true) {
									CityInfoEntity cty = new CityInfoEntity();
									String cName = cityInfoModel.getData()
											.getProvince().get(i).getCity()
											.get(j).getTown().get(index)
											.getName().toString();
									cty.setId(cityInfoModel.getData()
											.getProvince().get(i).getCity()
											.get(j).getTown().get(index)
											.getId().toString());
									cty.setName(cName);
									cty.setParent_id(cityInfoModel.getData()
											.getProvince().get(i).getCity()
											.get(j).getTown().get(index)
											.getParent_id().toString());
									countryEty.add(cty);
									index++;
								}

							} catch (Exception e) {
								// 读到县级列表末尾(或县级列表为空)时结束循环
							}
						} finally {
							// The finally adds this city's district list even when the loop
							// stopped early, so country.get(i) stays the same length as
							// city.get(i).
							countryEntity.add(countryEty);
						}

					}
					city.add(ety);
					country.add(countryEntity);
				}

				// Builds the picker columns as soon as the lists exist; this expects the first
				// province to have at least one city.
				initPicker(0);

			}
			break;
		}
	}
}
