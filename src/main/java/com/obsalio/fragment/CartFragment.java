/*
 * Shows the signed-in user's shopping cart. On start it reads the stored session ids and, if
 * either is present, posts a cart-list request. The callback parses the reply and passes it
 * through the handler to the UI thread, which fills the adapter and shows either the list or the
 * empty view. Selection lives in each CartPojo's checked flag inside the adapter's list, and the
 * select-all button, the app-wide event listeners and the total line all read or write that flag.
 * The edit button switches between checkout mode, where checked items are serialized to JSON for
 * the order screen, and delete mode, where their rec_ids are posted and the unchecked items are
 * kept on success.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.OrderDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.adapter.CartAdapter;
import com.obsalio.base.BaseApplication;
import com.obsalio.message.MessageListener;
import com.obsalio.model.BoundsPojo;
import com.obsalio.model.CartEntity;
import com.obsalio.model.CartPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated layout kept for the fragment's life and reused by onCreateView; initView looks up
	 * every widget from it.
	 */
	private View view;
	private Activity context;

	private TextView cart_txt_select_all;// 全选
	private TextView my_shopping_tv_total_money;// 合计
	private Button my_shopping_btn_count;// 结算
	private Button my_shopping_btn_delete;// 删除
	private TextView title_txt_right;// 编辑
	/**
	 * Handed to the adapter in initView; the select-all handler and getParams reassign it to
	 * adapter.getArrayList(), so both names are expected to refer to the list being shown.
	 */
	private ArrayList<CartPojo> arrayList = new ArrayList<CartPojo>();// 数据
	/**
	 * Unchecked items gathered when delete is tapped; they become the shown list only after the
	 * server confirms the deletion as message 2.
	 */
	private ArrayList<CartPojo> arrayListdelet;
	private LinearLayout cart_linear_empty;// 空购物车视图
	private RelativeLayout linear_bottom;// 编辑界面底部视图
	private CartAdapter adapter;
	private XListView cart_lv;
	/**
	 * True in normal mode, where the title button reads 编辑; false in edit mode, where the delete
	 * button replaces the total and checkout button.
	 */
	private boolean flag = true;
	private boolean state = false;// 标记是否选中
	/**
	 * Inverted meaning: true says the next tap on select-all will check every item, false says it
	 * will uncheck them; initChenk keeps it in step when rows are toggled one by one.
	 */
	private boolean ischecked = true;// 标记全选状态
	private int lenth = 1;// 标记选中商品的数量

	private Double total, goods_amount;

	private String sid, uid;

	private MyProgressDialog dialog;
	/**
	 * After a load this holds the rec_id of the last parsed item; deletion builds its ids from the
	 * checked items instead.
	 */
	private String rec_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment's view is built once and kept across view rebuilds, so a kept view still
		// attached is first detached from its old parent; a View can have only one parent, and
		// returning it while still attached makes the framework throw when it adds it again.
		if (view == null) {
			view = inflater.inflate(R.layout.cart, container, false);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		context = getActivity();
		app = (BaseApplication) context.getApplicationContext();
		initView();
		// Both ids fall back to "" when not stored; the branch below loads the cart unless both
		// are missing.
		sid = AppSettings.getPrefString(getActivity(), "sid_key", "");
		uid = AppSettings.getPrefString(getActivity(), "uid_key", "");

		// Runs on every start; addEvents first calls removeEvents so earlier listeners are not
		// left attached.
		addEvents();

		if (sid.equals("") && uid.equals("")) {
			// 加载view
			cart_linear_empty.setVisibility(View.VISIBLE);
		} else {
			initData();
		}

	}

	/**
	 * Keys returned by app.events.addEvent, kept so the listeners can be removed later; "" marks a
	 * slot with nothing registered.
	 */
	private String event_total_key = "";
	private String event_check_key = "";
	private String event_update_key = "";
	private String event_refresh_key = "";

	private BaseApplication app;

	private void removeEvents() {
		if (!event_total_key.equals("")) {
			app.events.removeEvent(event_total_key);
			event_total_key = "";
		}

		if (!event_check_key.equals("")) {
			app.events.removeEvent(event_check_key);
			event_check_key = "";
		}

		if (!event_update_key.equals("")) {
			app.events.removeEvent(event_check_key);
			event_check_key = "";
		}
		if (!event_refresh_key.equals("")) {
			app.events.removeEvent(event_refresh_key);
			event_refresh_key = "";
		}
	}

	private void addEvents() {
		removeEvents();

		// EVENT_CART_TEXT makes the footer total be recomputed; initTotal rebuilds the sum from
		// the checked items in the adapter.
		event_total_key = app.events.addEvent("EVENT_CART_TEXT",
				new MessageListener<Double>() {

					@Override
					public void onSendMessage(Double totol) {
						initTotal(totol);
					}
				});

		// EVENT_CHECK_ALL, whatever Boolean it carries, re-syncs the select-all button with the
		// items' checked flags.
		event_check_key = app.events.addEvent(
				"EVENT_CHECK_ALL", new MessageListener<Boolean>() {

					@Override
					public void onSendMessage(Boolean obj) {
						initChenk();
					}
				});

		// EVENT_DATA_MESSAGE reloads the cart, but only while both session ids are non-empty.
		event_refresh_key = app.events.addEvent(
				"EVENT_DATA_MESSAGE", new MessageListener<Boolean>() {

					@Override
					public void onSendMessage(Boolean obj) {
						if(!"".equals(sid) && !"".equals(uid)){
							initData();
						}
					}
				});
	}

	/**
	 * Posts the checked items, as the JSON built by getParams, for a batch update. A reply
	 * containing data reaches the handler as message 4 with the raw string; otherwise its status
	 * object goes as -1. A null or empty reply shows a server-error toast instead.
	 */
	private void UpdateData(String cart_goods) {

		String specStr = getParams();
		String parasm = "/&session[sid]=" + sid + "&session[uid]=" + uid
				+ "&cart_goods=" + specStr;
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/cart/muitiUpdate", parasm,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						if (result != null && !result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Message m = new Message();
								if (jsonObject.has("data")) {
									m.what = 4;
									m.obj = result;
								} else {
									JSONObject status = jsonObject
											.getJSONObject("status");
									m.what = -1;
									m.obj = status;
								}
								handler.sendMessage(m);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							CustomToast.showShortToast(context,
									"网络服务器异常！");
						}
					}
				});
	}

	/** 根据选中商品的数目设置全选的状态 */
	private void initChenk() {
		// Counts the checked items and shows select-all as checked only when every item is. For
		// example, 3 of 3 checked shows checked and arms the next tap to clear all, while 2 of 3
		// shows unchecked. An empty cart counts as all checked, because 0 equals 0.
		lenth = 0;
		
		int size = arrayList.size();
		
		for (int i = 0; i < size; i++) {
			CartPojo cartPojo = arrayList.get(i);
			boolean chenk = cartPojo.isChecked();
			if (chenk) {
				lenth++;
			}

		}

		if (lenth == size) {
			ischecked = false;
			cart_txt_select_all.setBackgroundResource(R.drawable.checked);
		} else {
			ischecked = true;
			cart_txt_select_all.setBackgroundResource(R.drawable.unchecked);
		}
	}

	/**
	 * Sums the subtotal strings of the checked items, formats the sum to two decimals and shows
	 * it. For example, checked subtotals "12.50" and "3" display 合计:￥15.50; a subtotal that is not
	 * a number makes parseDouble throw.
	 */
	private void initTotal(Double total) {
		goods_amount = 0d;
		ArrayList<CartPojo> cartPojos = adapter.getArrayList();

		for (int i = 0; i < adapter.getCount(); i++) {
			CartPojo pojo = cartPojos.get(i);
			boolean checked = pojo.isChecked();
			if (checked) {
				goods_amount = goods_amount +
				Double.parseDouble((pojo.getTotal()));
			}
		}

		DecimalFormat df2 = new DecimalFormat("0.00");
		my_shopping_tv_total_money.setText("合计:￥" + df2.format(goods_amount));
	}

	/**
	 * Looks up the widgets and wires the listeners. It runs on every onStart, so each start wraps
	 * arrayList in a fresh CartAdapter.
	 */
	private void initView() {
		ImageView title_img_left = (ImageView) view
				.findViewById(R.id.title_img_left);
		title_img_left.setOnClickListener(this);
		title_img_left.setVisibility(View.GONE);
		TextView shopping_tv_title = (TextView) view
				.findViewById(R.id.title_txt_center);
		shopping_tv_title.setText("购物车");
		title_txt_right = (TextView) view.findViewById(R.id.title_txt_right);// 编辑
		title_txt_right.setVisibility(View.VISIBLE);
		title_txt_right.setText("编辑");
		title_txt_right.setOnClickListener(this);
		my_shopping_btn_count = (Button) view
				.findViewById(R.id.my_shopping_btn_count);// 结算
		my_shopping_btn_count.setOnClickListener(this);

		cart_lv = (XListView) view.findViewById(R.id.cart_lv);
		// Pull-to-refresh and load-more are both off; the list is reloaded through initData
		// instead.
		cart_lv.setPullLoadEnable(false);
		cart_lv.setPullRefreshEnable(false);
		adapter = new CartAdapter(context, arrayList); // 全选checkbox进行刷新显示ListView中的item数据
		cart_lv.setAdapter(adapter);
		// Image loading pauses while the list is scrolled or flung, which keeps scrolling smooth.
		cart_lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		cart_txt_select_all = (TextView) view
				.findViewById(R.id.cart_txt_select_all);
		cart_txt_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When ischecked is true, every item's flag is set to true and the checked
				// drawable is shown; otherwise every flag is cleared. The flag is flipped
				// afterwards so the next tap does the opposite, and notifyDataSetChanged redraws
				// the rows.
				if (ischecked) {
					cart_txt_select_all
							.setBackgroundResource(R.drawable.checked);
					arrayList = adapter.getArrayList();
					for (int i = 0; i < arrayList.size(); i++) {
						CartPojo cartPojo = arrayList.get(i);
						cartPojo.setChecked(ischecked);

						arrayList.set(i, cartPojo);
					}

					adapter.setArrayList(arrayList);
					adapter.notifyDataSetChanged();
					ischecked = false;
				} else {
					cart_txt_select_all
							.setBackgroundResource(R.drawable.unchecked);
					arrayList = adapter.getArrayList();
					for (int i = 0; i < arrayList.size(); i++) {
						CartPojo cartPojo = arrayList.get(i);
						cartPojo.setChecked(ischecked);

						arrayList.set(i, cartPojo);
					}

					adapter.setArrayList(arrayList);
					
					adapter.notifyDataSetChanged();
					ischecked = true;
				}

			}
		});

		my_shopping_tv_total_money = (TextView) view
				.findViewById(R.id.my_shopping_tv_total_money);

		cart_linear_empty = (LinearLayout) view
				.findViewById(R.id.cart_linear_empty);

		linear_bottom = (RelativeLayout) view
				.findViewById(R.id.cart_linear_bottom);

		my_shopping_btn_delete = (Button) view
				.findViewById(R.id.my_shopping_btn_delete);// 删除
		my_shopping_btn_delete.setOnClickListener(this);
		
		// The go-shopping button in the empty-cart view.
		view.findViewById(R.id.cart_txt_go).setOnClickListener(this);

	}

	/**
	 * Fetches the cart. The top-level JSON is parsed on the callback's thread, then the data
	 * object goes to the handler as message 1, or the status object as -1. An empty reply or a
	 * JSONException produces no message.
	 */
	private void initData() {
		String parasm = "/&session[sid]=" + sid + "&session[uid]=" + uid;
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/cart/list", parasm,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						if (result != null && !result.equals("")) {
							try {
								Log.i("123456", result);
								JSONObject jsonObject = new JSONObject(result);
								Message m = new Message();
								if (jsonObject.has("data")) {

									JSONObject dataObject = jsonObject
											.getJSONObject("data");

									m.what = 1;
									m.obj = dataObject;
								} else {
									JSONObject status = jsonObject
											.getJSONObject("status");
									m.what = -1;
									m.obj = status;
								}
								handler.sendMessage(m);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Posts the comma-separated rec_ids to the batch-delete endpoint; success arrives as message
	 * 2, failure as -2 with the status object.
	 */
	private void deleteData(String rec_id) {
		String parasm = "/&session[sid]=" + sid + "&session[uid]=" + uid
				+ "&rec_ids=" + rec_id;
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/cart/muitiDelete", parasm,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						if (result != null && !result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Message m = new Message();
								if (jsonObject.has("data")) {
									JSONObject dataObject = jsonObject
											.getJSONObject("data");
									m.what = 2;
									m.obj = dataObject;
								} else {
									JSONObject status = jsonObject
											.getJSONObject("status");
									m.what = -2;
									m.obj = status;
								}
								handler.sendMessage(m);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Created on the fragment's thread, so messages sent from the HTTP callbacks run here on the
	 * main thread, where views may be touched. Codes: 1 cart loaded, -1 load or update error, -2
	 * delete error, 2 delete done.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				JSONObject dataObject = (JSONObject) msg.obj;
				try {
					// The list is rebuilt from scratch on each load, so items gone from the server
					// disappear.
					arrayList.clear();

					JSONArray goodsArray = dataObject.getJSONArray("goods_list");
					if (goodsArray.length() <= 0) {
						//关闭批量操作按钮
						title_txt_right.setVisibility(View.INVISIBLE);
					}else {
						//打开批量操作按钮
						title_txt_right.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < goodsArray.length(); i++) {
						JSONObject goodObject = (JSONObject) goodsArray.get(i);
						rec_id = goodObject.getString("rec_id");
						JSONObject img = goodObject.getJSONObject("img");
						CartPojo cartPojo = new CartPojo();
						cartPojo.setName(goodObject.getString("goods_name"));
						String price = goodObject.getString("goods_price");
						// Drops the first character of the price, e.g. a leading currency sign, so
						// "￥12.50" becomes "12.50".
						cartPojo.setCatprice(price.substring(1, price.length()));
						cartPojo.setPrice(price.substring(1, price.length()));
						cartPojo.setNum(goodObject.getInt("goods_number"));
						cartPojo.setGoods_id(goodObject.getString("goods_id"));
						String subtotal = goodObject.getString("subtotal");
						cartPojo.setTotal(subtotal.substring(1, subtotal.length()));
						int goods_type = goodObject.getInt("goods_type");
						cartPojo.setRec_id(rec_id);
						// Type 1 goods with available_pounds carry weight options. Their current
						// weight is stored via setBang, and the options are parsed by Gson into
						// BoundsPojo objects.
						if (goods_type == 1) {
							if (goodObject.has("available_pounds")) {
								int bang = goodObject.getInt("goods_pound");// 磅数
								cartPojo.setBang(bang);

								JSONArray available_pounds = goodObject
										.getJSONArray("available_pounds");// 可选的重量
								if (available_pounds.length() > 0) {
									Gson gson = new Gson();

									ArrayList<BoundsPojo> list = gson.fromJson(
											available_pounds + "",
											new TypeToken<ArrayList<BoundsPojo>>() {
											}.getType());
									cartPojo.setSpecifications(list);
									int size2 = list.size();
									String goods_format_pound = goodObject
											.getString("goods_format_pound");
									// Finds the option whose attr_value equals goods_format_pound
									// and takes its goods_attr_id as the spec sent at checkout,
									// with a desc of the value plus its price text. If several
									// match, the last one wins; if none does, spec and desc stay
									// unset.
									for (int j = 0; j < size2; j++) {
										if (goods_format_pound.equals(list
												.get(j).getAttr_value())) {
											cartPojo.setSpec(list.get(j)
													.getGoods_attr_id());

											cartPojo.setDesc(list.get(j)
													.getAttr_value()
													+ " "
													+ list.get(j)
															.getAttr_price_desc());
										}
									}

								}

							} else {
								cartPojo.setBang(0);
							}

						} else {
							// Other goods show the server's tips text as their description and
							// have no weight.
							String getgives = goodObject.getString("tips");
							cartPojo.setDesc(getgives);
							cartPojo.setBang(0);
						}

						cartPojo.setImg(img.getString("url"));
						arrayList.add(cartPojo);
					}

					JSONObject totalJsonObject = dataObject
							.getJSONObject("total");
					// The server's goods_amount decides whether the list or the empty view shows,
					// so a total of 0 or less counts as an empty cart even if goods_list had
					// entries.
					goods_amount = totalJsonObject.getDouble("goods_amount");
					if (goods_amount <= 0) {
						linear_bottom.setVisibility(View.GONE);
						cart_lv.setVisibility(View.GONE);
						cart_linear_empty.setVisibility(View.VISIBLE);
						title_txt_right.setVisibility(View.GONE);
					} else {
						linear_bottom.setVisibility(View.VISIBLE);
						cart_lv.setVisibility(View.VISIBLE);
						cart_linear_empty.setVisibility(View.GONE);
						title_txt_right.setVisibility(View.VISIBLE);
					}
					// Reset before initTotal, which sums only checked items, so the footer shows
					// the current selection rather than the server total.
					goods_amount = 0d;
					initTotal(goods_amount);
					adapter.setArrayList(arrayList);
					adapter.notifyDataSetChanged();
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -2:
				JSONObject obj1 = (JSONObject) msg.obj;
				try {
					String error_desc = obj1.getString("error_desc");
					// The expired-account message opens the login screen with extra "liulang" set
					// to "cart"; the error toast is shown in every case.
					if (error_desc.equals("您的帐号已过期")) {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra("liulang", "cart");
						startActivity(intent);
					}
					CustomToast.showShortToast(getActivity(), error_desc);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(getActivity(), "数据解析异常！");
				}

				break;
			case -1:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					String error_desc = obj.getString("error_desc");
					// Unlike the delete error above, this path also calls AutoLoginUtils.login
					// before opening the login screen.
					if (error_desc.equals("您的帐号已过期")) {
						// 自动登录
						AutoLoginUtils.login(getActivity());

						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra("liulang", "cart");
						startActivity(intent);
					}
					CustomToast.showShortToast(getActivity(), error_desc);
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(getActivity(), "数据解析异常！");
				}
				break;
			case 2:
				// 删除成功
				CustomToast.showShortToast(getActivity(), "删除成功！");
				// Shows the kept unchecked items, then sends EVENT_CART_TEXT so the total is
				// recomputed. If nothing is left, the empty view replaces the list and footer.
				adapter.setArrayList(arrayListdelet);
				adapter.notifyDataSetChanged();
				app.events.notifyMessage("EVENT_CART_TEXT", 0d);
				if(arrayListdelet.size()<=0){
					cart_lv.setVisibility(View.GONE);
					linear_bottom.setVisibility(View.GONE);
					cart_linear_empty.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				JSONObject obj2 = (JSONObject) msg.obj;
				CustomToast.showShortToast(getActivity(), "修改成功！");
				Intent intent2 = new Intent(getActivity(),
						OrderDetailActivity.class);
				startActivity(intent2);
				break;

			case 4:
				String result = (String) msg.obj;

				break;
			}
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_txt_go:
			// Switches the main pager to page index 1.
			MainActivity.viewPager.setCurrentItem(1);
			break;
		case R.id.my_shopping_btn_count:

			// The checked items as JSON go to the order screen under "spec", with type "2"; with
			// nothing checked the string is "[]".
			String specStr = getParams();
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("spec", specStr);
			intent.putExtra("type", "2");
			getActivity().startActivity(intent);
			break;
		case R.id.my_shopping_btn_delete:
			StringBuilder cartIdSb = new StringBuilder();

			arrayListdelet = new ArrayList<CartPojo>();

			cartIdSb.delete(0, cartIdSb.length());

			// Checked rows give their rec_id plus a comma, and unchecked rows are kept. For
			// example, A checked with rec_id 5, B unchecked and C checked with 9 give "5,9," and
			// keep [B].
			for (int i = 0; i < adapter.getArrayList().size(); i++) {
				CartPojo cartPojo = adapter.getArrayList().get(i);
				Boolean goods_checked = cartPojo.isChecked();
				if (goods_checked) {
					String cartIdString = cartPojo.getRec_id();
					cartIdSb.append(cartIdString + ",");
				} else {
					arrayListdelet.add(cartPojo);
				}

			}
			if (cartIdSb.length() > 0) {
				// Removes the trailing comma, so "5,9," is sent as "5,9".
				cartIdSb.deleteCharAt(cartIdSb.length() - 1);

				deleteData(cartIdSb.toString());
				
			} else {
				CustomToast.showShortToast(getActivity(), "没有可删的数据！");
			}
			break;
		case R.id.title_txt_right:
			// Toggles between normal and edit mode; the two branches must stay mirror images, or
			// the footer can show both or neither of the delete and checkout controls.
			if (flag) {
				flag = false;
				title_txt_right.setText("完成");
				my_shopping_btn_delete.setVisibility(View.VISIBLE);
				my_shopping_tv_total_money.setVisibility(View.GONE);
				my_shopping_btn_count.setVisibility(View.GONE);
			} else {
				flag = true;
				title_txt_right.setText("编辑");
				my_shopping_btn_delete.setVisibility(View.GONE);
				my_shopping_tv_total_money.setVisibility(View.VISIBLE);
				my_shopping_btn_count.setVisibility(View.VISIBLE);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Rebinds arrayList to the adapter's list and serializes one CartEntity, holding goods id,
	 * quantity and spec, per checked item. For example, two checked rows give a two-element JSON
	 * array. state becomes true once any checked item is found; with none checked it keeps its
	 * earlier value.
	 */
	private String getParams() {
		arrayList = adapter.getArrayList();
		ArrayList<CartEntity> cartEntities = new ArrayList<CartEntity>();
		for (int i = 0; i < arrayList.size(); i++) {
			CartPojo cartPojo = arrayList.get(i);
			boolean chenk = cartPojo.isChecked();
			if (chenk) {
				state = true;
				CartEntity goodsEntity = new CartEntity();
				goodsEntity.setId(cartPojo.getGoods_id());
				goodsEntity.setNumber(cartPojo.getNum());
				goodsEntity.setSpec(cartPojo.getSpec());
				cartEntities.add(goodsEntity);
			}
		}
		Gson gson = new Gson();
		return gson.toJson(cartEntities);
	}

}
