/*
 * Shows one product's details and an auto-scrolling picture pager. onCreate shows a progress
 * dialog and reads the product id and goods type from the intent. It then posts an asynchronous
 * request: type 2 goes to the credit endpoint, and any other type goes to the goods endpoint with
 * session and city. The reply comes back to processMessage as code 2002, which fills the text
 * views and passes the picture URLs to the pager. A scheduled executor, the handler and the page
 * listener share adCurrentItem: the executor posts a what=2 message every 3 seconds, the handler
 * moves the pager on the main thread, and the listener records the new page and relights the dots.
 */
package com.obsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.adapter.HomeAdPageAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.AdJSONPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.MyViewPage;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailMoneyActivity extends BaseActivity implements OnClickListener {
	private ScheduledExecutorService scheduledExecutorService;// 图片轮播滚动
	private HomeAdPageAdapter adPageAdapter;
	private MyViewPage goods_details_vp;
	private LinearLayout home_ad_linear_dot;
	/**
	 * Index of the page last selected. The executor thread reads it to work out the next page, and
	 * the wrap-around code resets it directly.
	 */
	private int adCurrentItem = 0;
	/**
	 * Cleared when the user starts dragging and set when the pager settles on a new page. At idle
	 * it tells a drag that stayed on an edge page apart from a real page change.
	 */
	private boolean isAutoPlay = false;
	private MyProgressDialog dialog;
	private String goods_id;
	private String sid;
	private String uid;
	private TextView goods_detail_name_txt, goods_detail_price_txt,
			goods_detail_exchange_txt, goods_detail_desc_china_txt;
	/**
	 * A value of 2 means points goods; every other value takes the money-goods path.
	 */
	private int type;
	private LinearLayout goods_details_bottom;
	private RelativeLayout goods_details_look_cart_rela;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_money);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		goods_id = getIntent().getStringExtra("goods_id");
		sid = AppSettings.getPrefString(this, "sid_key", "");
		uid = AppSettings.getPrefString(this, "uid_key", "");
		// When the extra is missing this defaults to 1, which takes the money path.
		type = getIntent().getIntExtra("goods_type", 1);
		initView();
		// Only points goods show the bottom bar and the exchange button; money goods hide the
		// bottom bar.
		if (type == 2) {
			initScoreData(goods_id);
			goods_details_bottom.setVisibility(View.VISIBLE);
			goods_detail_exchange_txt.setVisibility(View.VISIBLE);
		} else {
			initData(goods_id, sid, uid);
			goods_details_bottom.setVisibility(View.GONE);
		}
	}

	private void initView() {

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		goods_details_bottom = (LinearLayout) this
				.findViewById(R.id.goods_details_bottom);
		this.findViewById(R.id.title_img_left).setOnClickListener(this);
		TextView title_txt_center = (TextView) this
				.findViewById(R.id.title_txt_center);
		goods_detail_exchange_txt = (TextView) this
				.findViewById(R.id.goods_detail_exchange_txt);
		goods_detail_exchange_txt.setOnClickListener(this);
		title_txt_center.setText("商品详情");
		// 选中的商品信息
		goods_details_vp = (MyViewPage) findViewById(R.id.home_ad_vp);
		ViewGroup.LayoutParams params = goods_details_vp.getLayoutParams();
		params.width = wm.getDefaultDisplay().getWidth();
		// The pager height is 0.93 of the screen width. For example, a 1080 px wide screen gives
		// (int)1004.4 = 1004 px.
		params.height = (int) (wm.getDefaultDisplay().getWidth() * 0.93);
		goods_details_vp.setLayoutParams(params);
		home_ad_linear_dot = (LinearLayout) this
				.findViewById(R.id.home_ad_linear_dot);
		goods_details_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adCurrentItem = position;
				setCurDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
					// Dragging clears the flag, so a drag that ends back on the first or last page
					// triggers the jump below.
					isAutoPlay = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
					// A page change is under way, so the idle state that follows must not wrap.
					isAutoPlay = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
					// 当前为最后一张，此时从右向左滑，则切换到第一张
					if (goods_details_vp.getCurrentItem() == goods_details_vp
							.getAdapter().getCount() - 1 && !isAutoPlay) {
						// With 4 pictures, index 3 jumps to 0 and the first dot is lit. Setting
						// adCurrentItem here keeps the next autoplay step at 1.
						goods_details_vp.setCurrentItem(0);
						adCurrentItem = 0;
						setCurDot(adCurrentItem);
					}
					// 当前为第一张，此时从左向右滑，则切换到最后一张
					else if (goods_details_vp.getCurrentItem() == 0
							&& !isAutoPlay) {
						goods_details_vp.setCurrentItem(goods_details_vp
								.getAdapter().getCount() - 1);
						adCurrentItem = goods_details_vp.getAdapter()
								.getCount() - 1;
						setCurDot(adCurrentItem);
					}
					break;
				}

			}
		});
		goods_detail_name_txt = (TextView) this
				.findViewById(R.id.goods_detail_name_txt);
		goods_detail_price_txt = (TextView) this
				.findViewById(R.id.goods_detail_price_txt);
		goods_detail_desc_china_txt = (TextView) this
				.findViewById(R.id.goods_detail_desc_china_txt);
	}

	// 初始化商品详情
	private void initScoreData(String id) {
		// Points goods are fetched with act=detail and no session fields. Their reply shares code
		// 2002 with the money path.
		String params = "/&id=" + goods_id + "&act=detail";
		HttpUtils.MydoPostAsyn("/app-api/?url=/credit", params, 2002);
	}

	private void initData(String goods_id, String sid, String uid) {
		String city = AppSettings.getPrefString(this, "userselectcity", "");
		Log.i("ddd", city);
		// An empty user-selected city falls back to the stored address preference, whose own
		// default is 深圳.
		if (city.equals("")) {
			city = AppSettings.getPrefString(this, "address", "深圳");
		}
		String params = "/&goods_id=" + goods_id + "&session[sid]=" + sid
				+ "&session[uid]=" + uid+"&city="+city;
		// The reply reaches processMessage as message 2002.
		HttpUtils.MydoPostAsyn("/app-api/?url=/goods", params, 2002);
	}

	/**
	 * Builds one AdJSONPojo per array entry, using the entry as the image address. An entry whose
	 * read throws JSONException is skipped, so the adapter can have fewer pages than the array.
	 */
	private void initgoodsAd(JSONArray imgArray) {
		ArrayList<AdJSONPojo> adList = new ArrayList<AdJSONPojo>();
		for (int i = 0; i < imgArray.length(); i++) {
			try {
				AdJSONPojo adPojo = new AdJSONPojo();
				String object = (String) imgArray.get(i);
				adPojo.setImg(object);
				adList.add(adPojo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adPageAdapter = new HomeAdPageAdapter(this, adList);
		goods_details_vp.setAdapter(adPageAdapter);
		// The dots are built only after the adapter is set, because addDot sizes the dot row from
		// the adapter count.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Handles replies by request code: 2002 fills the detail view, and 2004 only reports the
	 * add-to-cart outcome as a toast.
	 */
	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		// 商品详情
		case 2002:
			// The dialog is dismissed before parsing, so it also closes when the JSON is
			// malformed.
			dialog.dismiss();
			String result = (String) message.obj;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A reply that contains "data" counts as success; otherwise its status object
				// supplies error_desc for a toast.
				if (jsonObject.has("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					// 商品详情标题
					String goods_name = dataObject.getString("goods_name");
					goods_detail_name_txt.setText(goods_name);
					// 中文释义
					String china = dataObject.getString("goods_shipai");
					goods_detail_desc_china_txt.setText(china);
					// 积分商品详情
					if (type == 2) {
						// Points goods show exchange_integral followed by 积分 instead of a unit
						// price.
						String price = dataObject.getString("exchange_integral");
						goods_detail_price_txt.setText(price+"积分");
					} else {
						// 单价 1.55/瓶
						String price = dataObject.getString("shop_price");
						goods_detail_price_txt.setText(price + "/"
								+ dataObject.getString("good_unit"));

					}
					// 商品详情图片轮播
					JSONArray imgArray = dataObject.getJSONArray("pictures");
					initgoodsAd(imgArray);

				} else {
					JSONObject status = jsonObject.getJSONObject("status");
					String error = status.getString("error_desc");
					CustomToast.showShortToast(this, error);
					// On this exact expired-account message the screen finishes and
					// AutoLoginUtils.login is called.
					if (error.equals("您的帐号已过期")) {
						finish();
						AutoLoginUtils.login(this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		// 加入购物车
		case 2004:
			String messages = (String) message.obj;
			try {
				JSONObject jsonObject = new JSONObject(messages);
				if (jsonObject.has("data")) {
					CustomToast.showShortToast(this, "成功加入购物车");
				} else {
					JSONObject status = jsonObject.getJSONObject("status");
					CustomToast
							.showShortToast(this, status.getString("error_desc")
									+ ",失败加入购物车");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_detail_exchange_txt:
			// Exchanging opens ConfirmOrderActivity with the product id and closes this screen.
			Intent intent = new Intent(this, ConfirmOrderActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
			finish();
			break;
		case R.id.title_img_left:
			// The title back arrow opens MainActivity with id 1 instead of only finishing.
			Intent intent2 = new Intent(this, MainActivity.class);
			intent2.putExtra("id", 1);
			startActivity(intent2);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// System back does not start MainActivity; it only hands this intent back as an RESULT_OK
		// result.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("id", 1);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onStart() {
		// A new executor is created before super.onStart; startAd shuts down the one an earlier
		// start left running, and onDestroy the last one.
		startAd();
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		stopAd();
		super.onDestroy();
	}

	/** 开始轮播图切换 */
	public void startAd() {
		// Shutting down the previous executor first stops each restart from adding another
		// 3-second ticker.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 5秒后开始，每隔3秒钟切换一张图片
		scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				// Runs on the executor thread. For example, at index 2 of 3 pictures, (2+1)%3 = 0,
				// so autoplay wraps to the first picture.
				message.obj = (adCurrentItem + 1)
						% adPageAdapter.getCount();
				// The pager is changed only through the handler, so setCurrentItem runs on the
				// main thread.
				handler.sendMessage(message);
			}
		}, 5, 3, TimeUnit.SECONDS);
	}

	/** 停止轮播图切换 */
	public void stopAd() {
		// The field is nulled so that the next startAd creates a fresh executor without shutting
		// one down.
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
	}

	/**
	 * Created on the main thread. Message 1 builds the dot row, and message 2 moves the pager to
	 * the Integer index in obj.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				addDot();
				break;
			case 2:
				goods_details_vp.setCurrentItem((Integer) msg.obj);
				break;
			}

		}
	};

	/**
	 * Reuses existing dot views, creates missing ones at 12 px with 6 px side margins, and lights
	 * only the first. For example, 5 existing dots and 3 pictures reuse dots 0–2 and hide dots 3–4
	 * in the second loop.
	 */
	private void addDot() {
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(12, 12);
		margin.setMargins(6, 0, 6, 0);
		int j = home_ad_linear_dot.getChildCount();
		int i;
		for (i = 0; i < adPageAdapter.getCount(); i++) {

			ImageView dotImg = null;
			if (i < j) {
				dotImg = (ImageView) home_ad_linear_dot.getChildAt(i);
			} else {
				dotImg = new ImageView(this);
				home_ad_linear_dot.addView(dotImg, margin);
				// The tag holds the dot's index, so the click listener can map a tapped dot back
				// to its page.
				dotImg.setTag(i);
				dotImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						setCurView(position);
					}

				});

			}
			if (i == 0) {
				dotImg.setBackgroundResource(R.drawable.banner_circle_now);
			} else {
				dotImg.setBackgroundResource(R.drawable.banner_circle);
			}
		}

		for (; i < j; i++) {
			home_ad_linear_dot.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * 设置选中的dot
	 * 
	 * @param position
	 */
	public void setCurDot(int position) {
		// Visits every child, including dots hidden by addDot.
		for (int i = 0; i < home_ad_linear_dot.getChildCount(); i++) {
			if (position == i) {
				home_ad_linear_dot.getChildAt(i)
						.setBackgroundResource(R.drawable.banner_circle_now);
			} else {
				home_ad_linear_dot.getChildAt(i).setBackgroundResource(
						R.drawable.banner_circle);
			}
		}
	}

	/**
	 * 设置选中的view
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Negative positions are ignored. Accepted ones go through the same what=2 handler path as
		// autoplay.
		if (position < 0 || position > adPageAdapter.getCount()) {
			return;
		}
		Message message = new Message();
		message.what = 2;
		message.obj = position;
		handler.sendMessage(message);
	}

}
