/*
 * Shows the paid accessory groups that can be added to an order. onCreate runs initView, which
 * reads the optional "list" extra and builds the adapter, then shows a progress dialog and posts
 * act getGroupGoods under code 2015. processMessage reads data.group_goods. An empty array swaps
 * the list for a placeholder text and hides submit; otherwise the array is parsed with Gson into
 * GroupPojo objects for the adapter. Error replies are shown as toasts, and the expiry message
 * also triggers auto-login and closes the screen.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsalio.adapter.OrderDetailPayGoodsAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.GroupPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有偿配件
 * 
 */
public class OrderGoodsPayActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private XListView order_money_components_lv;
	private OrderDetailPayGoodsAdapter adapter;
	private ArrayList<GroupPojo> arrayList;

	private String sid, uid;
	private TextView order_money_components_txt,title_txt_right;
	private GroupPojo product;
	private MyProgressDialog dialog;
	private  List<GroupPojo> list ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_money_components);
		// initView has to run first, because it sets list from the intent and the check below
		// reads it.
		initView();
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		sid = AppSettings.getPrefString(this, "sid_key", "");
		uid = AppSettings.getPrefString(this, "uid_key", "");
		// Only logs the size of the preselected list when the caller passed one.
		if(list!=null){
			 Log.i("uuu", list.size()+"??????");
		}
		initData(sid, uid);
	}

	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("有偿配件");
		
         title_txt_right = (TextView) findViewById(R.id.title_txt_right);
		title_txt_right.setText("提交");
		title_txt_right.setVisibility(View.VISIBLE);
		// Clicks on submit reach onClick, where only the back id has a case; this id falls through
		// to default.
		title_txt_right.setOnClickListener(this);
		

		order_money_components_txt = (TextView) findViewById(R.id.order_money_components_txt);
		order_money_components_lv = (XListView) findViewById(R.id.order_money_components_lv);
		order_money_components_lv.setXListViewListener(this);
		order_money_components_lv.setPullRefreshEnable(false);
		order_money_components_lv.setPullLoadEnable(false);
		 list = (List<GroupPojo>) getIntent().getSerializableExtra("list");
		
		// Without a "list" extra the adapter is built with the flag true; with one, it gets the
		// list and the flag false.
		if(list==null){
			adapter = new OrderDetailPayGoodsAdapter(
					OrderGoodsPayActivity.this, new ArrayList<GroupPojo>(),title_txt_right, true);
			Log.i("uuu", "77777777777777777777");
		}else{
			adapter = new OrderDetailPayGoodsAdapter(
					OrderGoodsPayActivity.this, new ArrayList<GroupPojo>(),title_txt_right,list, false);
			Log.i("uuu", list.size()+"sss");
		}
		order_money_components_lv.setAdapter(adapter);
	}

	/**
	 * 接口2015
	 * 
	 * @param sid
	 * @param uid
	 */
	private void initData(String sid, String uid) {
		// Example: sid "a", uid "b" gives "/&session[sid]=a&session[uid]=b&act=getGroupGoods".
		String params = "/&session[sid]=" + sid + "&session[uid]=" + uid
				+ "&act=" + "getGroupGoods";

		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy", params, 2015);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {

		case 2015:
			final String json2 = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(json2);
				if (jsonObject.has("data")) {
					JSONObject object = jsonObject.getJSONObject("data");
					// data must be an object that holds a group_goods array; otherwise a
					// JSONException is thrown and the server-data toast is shown.
					JSONArray array = object.getJSONArray("group_goods");
					// An empty array shows the placeholder text and hides both the list and the
					// submit label; a non-empty array reverses all three.
					if (array.length() <= 0) {
						order_money_components_txt.setVisibility(View.VISIBLE);
						order_money_components_lv.setVisibility(View.GONE);
						title_txt_right.setVisibility(View.GONE);
						CustomToast.showShortToast(this, "暂无配件！");
					} else {
						order_money_components_txt.setVisibility(View.GONE);
						title_txt_right.setVisibility(View.VISIBLE);
						order_money_components_lv.setVisibility(View.VISIBLE);
						Gson gson = new Gson();
						arrayList = gson.fromJson(array.toString(),
								new TypeToken<ArrayList<GroupPojo>>() {
								}.getType());
						adapter.setArrayList(arrayList);
						adapter.notifyDataSetChanged();

					}
				} else {
					String desc = jsonObject.getJSONObject("status").getString(
							"error_desc");
					// Auto-login is given the application context before this screen finishes; the
					// description toast is still shown afterwards for every error.
					if(desc.equals("您的帐号已过期")){
						AutoLoginUtils.login(OrderGoodsPayActivity.this.getApplicationContext());
						finish();
					}
					CustomToast.showShortToast(this, desc);
				}
				// Dismissed for both the data and the error branches, but skipped when a
				// JSONException is thrown.
				dialog.dismiss();
			} catch (JSONException e) {
				CustomToast.showShortToast(this, "服务器数据有问题！");
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		CustomToast.showShortToast(this, "加载更多！");
		onLoad();

	}

	@Override
	public void onRefresh() {
		CustomToast.showShortToast(this, "刷新更多！");
		onLoad();
	}

	private void onLoad() {
		order_money_components_lv.stopLoadMore();
		order_money_components_lv.stopRefresh();
		order_money_components_lv.setRefreshTime(TimeUtils.getDate());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			finish();
			break;
		default:
			break;
		}
	}
}
