/*
 * Lists the orders that match a keyword passed in by the launching intent, fetched page by page
 * from the distribution endpoint. onCreate reads the stored session and the keyword, sets up the
 * list, then posts the first-page request tagged 3015. Pull-to-refresh resets the page and reuses
 * 3015, and load-more moves to the next page and uses 3016. Each reply arrives in processMessage,
 * which has JSONhandler rebuild list and goodslist, hands both to the adapter and stops the list's
 * spinners. The server's "more" flag decides whether load-more stays enabled.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obsalio.R;
import com.obsalio.adapter.DeliveryAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOrderActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView title_img_left;
	private TextView title_txt_center, no_goods;
	private XListView order_listview;

	/**
	 * Request body for the latest call; initdata rebuilds it each time from keywords, the session
	 * and the current page.
	 */
	private String params;
	/**
	 * One map per order from the latest reply only; JSONhandler replaces it on every response.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Runs parallel to list: entry i holds the goods rows of order i, because both are appended in
	 * the same loop pass.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> goodslist;
	/**
	 * Scratch map reused for each order row and each goods row while parsing.
	 */
	private HashMap<String, String> map;
	private ArrayList<HashMap<String, String>> order_list;

	private DeliveryAdapter adapter;
	private String uid;
	private String sid;
	private String keywords;
	/**
	 * 1-based page number sent with each request; onRefresh sets it back to 1 and onLoadMore
	 * raises it before sending.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchorder);
		initwidget();
		initdata(3015);

	}

	/** 3015 loads the first page, 3016 appends the next page. */
	private void initdata(final int mark_code) {
		params = "/&act=order_list&status=5&keywords=" + keywords + "&session[uid]="
				+ uid + "&session[sid]=" + sid + "&page=" + String.valueOf(page);
		Log.i("ddddddddd", "789789789789");
		// mark_code comes back as msg.what, so it picks the first-page or append branch in
		// processMessage.
		HttpUtils.MydoPostAsyn("/app-api/?url=/distribution", params, mark_code);
	}

	private void initwidget() {
		// uid and sid fall back to empty strings when no session is stored, and are read once here
		// rather than per request.
		uid = AppSettings.getPrefString(getApplicationContext(), "uid_key", "");
		sid = AppSettings.getPrefString(getApplicationContext(), "sid_key", "");
		title_img_left = (ImageView) findViewById(R.id.title_img_left);
		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText("搜索订单");
		title_img_left.setOnClickListener(this);
		order_listview = (XListView) findViewById(R.id.order_listview);
		no_goods = (TextView) findViewById(R.id.no_goods);
		// The keyword must be read here, before onCreate calls initdata, or the first request
		// would carry no keyword.
		keywords = getIntent().getStringExtra("keywords");
		order_listview.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		order_listview.setXListViewListener(this);
		// Load-more stays off until a reply reports further pages.
		order_listview.setPullLoadEnable(false);
		order_listview.setPullRefreshEnable(true);
		adapter = new DeliveryAdapter(SearchOrderActivity.this,1);
		order_listview.setAdapter(adapter);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 3015:
			String result = msg.obj.toString();
			Log.i("ssss", result);
			JSONhandler(result);
			// An empty first page swaps the list for the no_goods message.
			if (list.size() == 0) {
				no_goods.setVisibility(View.VISIBLE);
				order_listview.setVisibility(View.GONE);
			}
			// The adapter gets true for first-page results and false for appended pages, with list
			// holding only the newest page in both cases.
			adapter.setTag(true);
			adapter.setList(list, goodslist);
			onLoad();
			break;
		case 3016:
			String result2 = msg.obj.toString();
			Log.i("ssss", result2);
			JSONhandler(result2);
			adapter.setTag(false);
			adapter.setList(list, goodslist);
			onLoad();
			break;
		}
	}

	/**
	 * Both spinners are stopped whatever started the load, and the header's refresh time is
	 * updated.
	 */
	private void onLoad() {
		order_listview.stopLoadMore();
		order_listview.stopRefresh();
		order_listview.setRefreshTime(TimeUtils.getDate());

	}

	private void JSONhandler(String result) {
		try {
			// The lists are recreated before parsing, so an error reply or a JSONException leaves
			// them empty or holding only the orders parsed before the failure.
			list = new ArrayList<HashMap<String, String>>();
			goodslist = new ArrayList<ArrayList<HashMap<String, String>>>();
			JSONObject dataresult = new JSONObject(result);
			String message1 = dataresult.getString("message");
			if (message1.equals("succeed")) {
				System.out.println(result);
				String data = dataresult.getString("data");
				JSONObject datatype = new JSONObject(data);
				String datalist = datatype.getString("order_list");

				// This local page shadows the field, so reading the paginated block never changes
				// the page counter used for requests.
				String page = dataresult.getString("paginated");
				JSONObject more = new JSONObject(page);
				// A "more" value of "0" disables load-more; any other value enables it, so the
				// next pull asks for page+1.
				if (more.getString("more").equals("0")) {
					order_listview.setPullLoadEnable(false);
				} else {
					order_listview.setPullLoadEnable(true);
				}

				JSONArray ary = new JSONArray(datalist);
				for (int i = 0; i < ary.length(); i++) {
					JSONObject datas = ary.getJSONObject(i);
					map = new HashMap<String, String>();
					map.put("order_sn", datas.getString("order_sn"));
					map.put("order_id", datas.getString("order_id"));
					// The pay_name value is stored under the order_status key.
					map.put("order_status", datas.getString("pay_name"));
					map.put("consignee", datas.getString("consignee"));
					map.put("consignee_mobile",
							datas.getString("consignee_mobile"));
					map.put("order_handler", datas.getString("order_handler"));
					map.put("consignee_addr",
							datas.getString("consignee_addr"));
					map.put("shipping_time", datas.getString("shipping_time"));
					map.put("total_count", datas.getString("total_count"));
					map.put("total_fee", datas.getString("total_fee"));
					map.put("available_add_err",
							datas.getString("available_add_err"));
					// The order is added before its goods are parsed, so a failure inside the
					// goods loop leaves list one longer than goodslist.
					list.add(map);
					String orderlist = datas.getString("order_goods");
					JSONArray asy = new JSONArray(orderlist);
					order_list = new ArrayList<HashMap<String, String>>();
					for (int k = 0; k < asy.length(); k++) {
						JSONObject order_goods = asy.getJSONObject(k);

						map = new HashMap<String, String>();
						map.put("goods_thumb",
								order_goods.getString("goods_thumb")); 
						map.put("goods_name",
								order_goods.getString("goods_name"));
						map.put("goods_number",
								order_goods.getString("goods_number"));
						// goods_id holds the server's goods_attr_id value.
						map.put("goods_id",
								order_goods.getString("goods_attr_id"));
						map.put("goods_attr",
								order_goods.getString("goods_attr"));
						map.put("goods_pound",order_goods.getString("goods_pound"));
						order_list.add(map);
					}
					goodslist.add(order_list);
					Log.i("eeeeeeeeeee", goodslist.size() + "");
				}

			} else {
				// A non-succeed message shows error_desc and leaves both lists empty, which the
				// first-page branch then shows as no results.
				String error = dataresult.getString("error_desc");
				CustomToast.showShortToast(getApplicationContext(), error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

	@Override
	public void onRefresh() {
		page = 1;
		initdata(3015);

	}

	@Override
	public void onLoadMore() {
		// After the first page (page 1), each load-more asks for 2, then 3, and so on until "more"
		// comes back "0".
		page++;
		initdata(3016);

	}

}
