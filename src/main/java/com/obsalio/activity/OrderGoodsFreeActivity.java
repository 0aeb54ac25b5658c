/*
 * Shows the free accessory packs that can be added to an order. onCreate shows a progress dialog,
 * builds the adapter from an optional "list" intent extra, and posts act getPackList under code
 * 2015. processMessage converts the reply's data array with Gson into PackPojo objects and gives
 * them to the adapter. An error reply shows its description as a toast, and the expiry message
 * also triggers auto-login and closes the screen. Pull-to-refresh and load-more are disabled, and
 * their callbacks only reset the list's indicators.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsalio.adapter.OrderGoodsFreeAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.PackPojo;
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
 * 功能：配件
 */
public class OrderGoodsFreeActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener{
	private XListView order_money_components_lv;
	private OrderGoodsFreeAdapter adapter;
	private ArrayList<PackPojo> arrayList;
	private String sid, uid;
    private MyProgressDialog dialog;
    private List<PackPojo> list;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_money_components);
		// The dialog is shown before the request goes out and is dismissed in processMessage once
		// the reply has been parsed.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		initView();
		sid = AppSettings.getPrefString(this, "sid_key", "");
		uid = AppSettings.getPrefString(this, "uid_key", "");
		initData(sid, uid);
	}

	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("免费配件");
		// The submit label is given to the adapter; no click listener is attached to it in this
		// class.
		final TextView title_txt_right = (TextView) findViewById(R.id.title_txt_right);
		title_txt_right.setText("提交");
		title_txt_right.setVisibility(View.VISIBLE);

		order_money_components_lv = (XListView) findViewById(R.id.order_money_components_lv);
		order_money_components_lv.setXListViewListener(this);
		order_money_components_lv.setPullRefreshEnable(false);
		order_money_components_lv.setPullLoadEnable(false);
		// When the caller passes a "list" extra, the adapter gets it along with the flag false;
		// without the extra the flag is true and no list is passed.
		list = (List<PackPojo>) getIntent().getSerializableExtra("list");
		if(list==null){
			adapter=new OrderGoodsFreeAdapter(OrderGoodsFreeActivity.this, new ArrayList<PackPojo>(),title_txt_right,true);
		}else{
			adapter = new OrderGoodsFreeAdapter(OrderGoodsFreeActivity.this, new ArrayList<PackPojo>(),title_txt_right,list,false);
		}
		order_money_components_lv.setAdapter(adapter);
	}
	private void initData(String sid, String uid) {
		String params = "/&session[sid]=" + sid + "&session[uid]=" + uid
				+ "&act=" + "getPackList";

		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy", params, 2015);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 2015:
			final String json2 = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(json2);
				if(jsonObject.has("data")){
                    // If data is not a JSON array, getJSONArray throws, and the catch below shows
                    // the server-data toast.
                    JSONArray   array=jsonObject.getJSONArray("data");
                        if(array!=null&&!"".equals(array)){
                        Gson gson=new Gson();
                        // The array is turned back into text and parsed with Gson into
                        // ArrayList<PackPojo> through a TypeToken.
                        arrayList=gson.fromJson(""+array, new TypeToken<ArrayList<PackPojo>>(){}.getType());
                        }
                        adapter.setArrayList(arrayList);
                    	adapter.notifyDataSetChanged();
				}else{
					// The description is shown first; for the expiry message auto-login then runs
					// and the screen closes.
					String desc = jsonObject.getJSONObject("status").getString("error_desc");
					CustomToast.showShortToast(this, desc);
					if(desc.equals("您的帐号已过期")){
						AutoLoginUtils.login(this);
						finish();
					}else if(desc==null){
						CustomToast.showShortToast(this, "不是从购物车过来的购物");
					}
				}
				// Reached only when no JSONException was thrown; on such an exception the dialog
				// stays open.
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
		// Pull-to-refresh is disabled in initView; like onLoadMore, this loads nothing.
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
