/*
 * Lists the user's coupons page by page and hands the tapped coupon back to the order screen.
 * onCreate reads sid and uid, then requests page 1 with act getBonusList under code 2017.
 * processMessage parses each reply, switches pull-to-load on or off from the page flag, and either
 * replaces the list (isfirst true) or appends to it (isfirst false). Pull-to-refresh resets
 * curPager to 1 and isfirst to true, and load-more sets isfirst false and increments curPager, so
 * these two fields decide how the next reply is merged. The title's right button leaves for
 * AddCouponActivity.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsalio.adapter.OrderCouponAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.model.CouponPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单优惠卷
 */
public class OrderCouponActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	private XListView coupon_list;
	private OrderCouponAdapter adapter;
	private View no_coupon_view, have_coupon_view;
	private TextView no_coupon_text, have_coupon_text;

	private final int COUNT = 5;
	/**
	 * curPager is the page number of the most recent request; more holds ParseUtils.isMoreData of
	 * the last reply.
	 */
	private int curPager = 1, more = 0;
	private String sid, uid, type;
	/**
	 * Chooses replace versus append in processMessage; refresh sets it true and load-more sets it
	 * false before sending.
	 */
	private boolean isfirst = true;
	/**
	 * Holds every coupon loaded so far; a first page replaces this reference, and later pages are
	 * appended to it.
	 */
	private ArrayList<CouponPojo> arrayList = new ArrayList<CouponPojo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_coupon);
		initView();
		sid = AppSettings.getPrefString(OrderCouponActivity.this,
				"sid_key", "");
		uid = AppSettings.getPrefString(OrderCouponActivity.this,
				"uid_key", "");
		// Both tabs and every page request send this same act value.
		type = "getBonusList";
		initData(sid, uid, type, curPager);
	}

	private void initView() {
		// 标题
		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("优惠券");
		TextView title_txt_right = (TextView) findViewById(R.id.title_txt_right);
		title_txt_right.setVisibility(View.VISIBLE);
		title_txt_right.setText("添加优惠券");
		title_txt_right.setOnClickListener(this);

		findViewById(R.id.no_coupon).setVisibility(View.GONE);
		findViewById(R.id.have_coupon).setVisibility(View.GONE);
		no_coupon_text = (TextView) findViewById(R.id.no_coupon_text);
		no_coupon_text.setOnClickListener(this);
		have_coupon_text = (TextView) findViewById(R.id.have_coupon_text);
		have_coupon_text.setOnClickListener(this);
		coupon_list = (XListView) findViewById(R.id.compon_list);
		coupon_list.setXListViewListener(this);
		// Load-more stays off until a reply's page flag turns it on.
		coupon_list.setPullLoadEnable(false);
		adapter = new OrderCouponAdapter(OrderCouponActivity.this,
				new ArrayList<CouponPojo>());
		coupon_list.setAdapter(adapter);
		no_coupon_view = findViewById(R.id.no_coupon_view);
		have_coupon_view = findViewById(R.id.have_coupon_view);
		findViewById(R.id.order_coupon_linear).setVisibility(View.GONE);
		// Shows the stored time of the last refresh, or the default label when none has been saved
		// yet.
		coupon_list.setRefreshTime(AppSettings.getPrefString(this,
				"refreshtime_ordercoupon", "首次刷新"));
		coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				CouponPojo couponPojo = (CouponPojo) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(OrderCouponActivity.this,
						OrderDetailActivity.class);
				// type_money must parse as a number, because the caller reads it as a double
				// extra.
				intent.putExtra("type",
						Double.parseDouble(couponPojo.getType_money()));
				intent.putExtra("couponid", couponPojo.getBonus_id());
				// The caller receives the coupon through the "type" (double) and "couponid" extras
				// with RESULT_OK. Opened again by AddCouponActivity, not for a result, the list
				// hands them to the waiting OrderDetailActivity (onNewIntent) instead.
				setResult(RESULT_OK, intent);
				// getCallingActivity is null when this screen was started with startActivity
				// rather than for a result. CLEAR_TOP with SINGLE_TOP then brings an existing
				// OrderDetailActivity back to the top instead of stacking a new one.
				if (getCallingActivity() == null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				finish();

			}
		});
	}

	private void initData(String sid, String uid, String act, int page) {

		// Example: sid "a", uid "b", page 2 gives
		// "/&session[sid]=a&session[uid]=b&act=getBonusList&page=2".
		String params = "/&session[sid]=" + sid + "&session[uid]=" + uid
				+ "&act=" + act + "&page=" + page;
		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy", params, 2017);

	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 2017:
			final String json2 = (String) msg.obj;
			// Computed from the raw reply before it is parsed, so it is updated even if parsing
			// fails afterwards.
			more = ParseUtils.isMoreData(json2);
			try {
				JSONObject jsonObject = new JSONObject(json2);
				if (jsonObject.has("data")) {
					JSONObject page2 = jsonObject.getJSONObject("data");
					// A page value of 1 turns pull-to-load on; 0 or any other value turns it off,
					// so the last page hides the loader.
					int count = NetDataJson.page(page2);
					if (count == 1) {
						coupon_list.setPullLoadEnable(true);
					} else {
						coupon_list.setPullLoadEnable(false);
					}

					ArrayList<CouponPojo> arrayList2 = new ArrayList<CouponPojo>();
					arrayList2 = NetDataJson.userCoupon(jsonObject);
					// A load-more reply appends its coupons and redraws without calling
					// setArrayList again.
					if (!isfirst) {
						arrayList.addAll(arrayList2);
						adapter.notifyDataSetChanged();
					} else {
						// An empty first page empties the list and shows a toast.
						if (arrayList2.size() > 0) {
							arrayList = arrayList2;
						} else {
							arrayList.clear();
							CustomToast
									.showShortToast(OrderCouponActivity.this,
											"当前没有可用优惠券");
						}
						adapter.setArrayList(arrayList);
						adapter.notifyDataSetChanged();
					}
				} else {
					try {
						String desc = jsonObject.getJSONObject("status")
								.getString("error_desc");
						// Only this exact expiry message triggers auto-login and closes the
						// screen; any other error text is shown as a toast.
						if (desc.equals("您的帐号已过期")) {
							AutoLoginUtils.login(this);
							finish();
						} else {
							CustomToast.showShortToast(this, desc);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		CustomToast.showShortToast(this, "刷新更多！");
		// The label is set from the previously stored time before the current time is saved, so it
		// shows when the last refresh happened.
		coupon_list.setRefreshTime(AppSettings.getPrefString(
				OrderCouponActivity.this, "refreshtime_ordercoupon", "首次刷新"));
		AppSettings.setPrefString(OrderCouponActivity.this,
				"refreshtime_ordercoupon", TimeUtils.getDate());
		// After a 2 s delay it resets to page 1 in replace mode. onLoad runs as soon as the
		// request has been sent, not when the reply arrives.
		coupon_list.postDelayed(new Runnable() {
			@Override
			public void run() {
				curPager = 1;
				isfirst = true;
				initData(sid, uid, type, curPager);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		coupon_list.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag is set before the request so the reply is appended; curPager goes for
				// example from 1 to 2 before page 2 is requested.
				isfirst = false;
				curPager++;
				initData(sid, uid, type, curPager);
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		coupon_list.stopLoadMore();
		coupon_list.stopRefresh();
		coupon_list.setRefreshTime(TimeUtils.getDate());
	}

	/**
	 * With true, have_coupon_text turns white, no_coupon_text turns mud, no_coupon_view becomes
	 * visible and have_coupon_view becomes invisible; with false all four are swapped.
	 */
	private void sendWayOperation(boolean ischecked) {
		if (ischecked) {
			have_coupon_text.setTextColor(getResources().getColor(
					R.color.white));
			no_coupon_text
					.setTextColor(getResources().getColor(R.color.mud));
			no_coupon_view.setVisibility(View.VISIBLE);
			have_coupon_view.setVisibility(View.INVISIBLE);
		} else {
			have_coupon_text
					.setTextColor(getResources().getColor(R.color.mud));
			no_coupon_text.setTextColor(getResources().getColor(R.color.white));
			no_coupon_view.setVisibility(View.INVISIBLE);
			have_coupon_view.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			finish();
			break;
		// Switching tabs restarts from page 1 with the list emptied; both tabs request the same
		// act.
		case R.id.no_coupon_text:
			sendWayOperation(true);
			type = "getBonusList";
			curPager = 1;
			arrayList.clear();
			initData(sid, uid, type, curPager);
			break;
		case R.id.have_coupon_text:
			sendWayOperation(false);
			type = "getBonusList";
			curPager = 1;
			arrayList.clear();
			initData(sid, uid, type, curPager);
			break;
		case R.id.title_txt_right:
			Intent intent = new Intent(OrderCouponActivity.this,
					AddCouponActivity.class);
			intent.putExtra("flag", "order");
			startActivity(intent);
			// This screen is finished, so coming back from AddCouponActivity does not return here.
			finish();
			break;
		default:
			break;
		}

	}
}
