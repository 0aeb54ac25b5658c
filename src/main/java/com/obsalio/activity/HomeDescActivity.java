/*
 * Shows one theme article as a swipeable ViewPager: the first page holds the spaced-out title, the
 * English title and the body text, and each later page holds one goods item. onCreate shows a
 * progress dialog, sets up the views and sends an async request tagged 3009. processMessage
 * receives the reply, parses the JSON into list, builds the page views, sets the adapter and
 * closes the dialog. indexPage is shared by the page-change listener, the animated "next" image
 * and the "look" button, so it must track the page on screen. Page n (n ≥ 1) always maps to list
 * entry n - 1.
 */
package com.obsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.adapter.HomeDescPageAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.PullableScrollView;
import com.obsalio.view.ViewPageTransformer;
import com.obsalio.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 首页详情
 * **/
public class HomeDescActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null until a successful 3009 reply builds the pages; onPageSelected and changView read its
	 * count.
	 */
	private HomeDescPageAdapter adapter;

	private ImageView back_imag;

	private ImageView backgroud_theme;

	private TextView home_desc_title;

	private TextView home_desc_description;

	private TextView home_desc_content;

	private ImageView home_desc_pic;

	private View view1;

	private View view2;

	private ImageView home_desc_next_txt;

	/**
	 * Index of the shown page: 0 is the text page, and any higher value n shows goods entry n - 1.
	 */
	private int indexPage = 0;

	private TextView tv_home;

	private TextView tv_title;

	private TextView tv_en;

	private WindowManager wm;

	private String back_theme;

	private ViewPager home_desc_vp;

	private AnimationDrawable rocketAnimation;

	private ArrayList<HashMap<String, String>> list;

	private HashMap<String, String> map;

	/**
	 * Article id from the "id" intent extra, sent as article_id in the detail request.
	 */
	private String actal_id;

	private MyProgressDialog dialog;

	Handler handler = new Handler();

	private String title;

	private String content;

	private String en_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_desc);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		initView();
		initData();
	}

	/**
	 * 控件的初始化
	 */
	private void initView() {
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		actal_id = getIntent().getStringExtra("id");
		TextView locatin = (TextView) findViewById(R.id.title_location);
		locatin.setVisibility(View.GONE);
		back_imag = (ImageView) findViewById(R.id.title_back_img);
		back_imag.setOnClickListener(this);
		back_imag.setVisibility(View.VISIBLE);

		backgroud_theme = (ImageView) findViewById(R.id.backgroud_theme);
		home_desc_next_txt = (ImageView) findViewById(R.id.home_desc_next_txt);
		home_desc_next_txt.setOnClickListener(this);
		// The cast requires the layout to give this image an animation-list background; any other
		// drawable throws ClassCastException here.
		rocketAnimation = (AnimationDrawable) home_desc_next_txt
				.getBackground();

		// Kept hidden until the reply shows whether there is more than one page to move to.
		home_desc_next_txt.setVisibility(View.INVISIBLE);

		rocketAnimation.start();
		home_desc_vp = (ViewPager) findViewById(R.id.home_desc_vp);
		ViewPagerScroller viewPagerScroller = new ViewPagerScroller(this);
		viewPagerScroller.initViewPagerScroll(home_desc_vp);
		final ViewPageTransformer pageTransformer = new ViewPageTransformer();
		pageTransformer.setFlag(3);
		home_desc_vp.setPageTransformer(true, pageTransformer);
		home_desc_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swipes update indexPage so the next image and the "look" button act on the page
				// actually shown.
				indexPage = position;
				// The arrow is hidden on the last page. With 3 goods there are 4 pages, so
				// position 3 hides it.
				if (position == adapter.getCount() - 1) {
					home_desc_next_txt.setVisibility(View.GONE);
				} else {
					home_desc_next_txt.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		// The animation is stopped before the activity is torn down; the field is cleared only
		// when it was still running.
		if (rocketAnimation != null) {
			if (rocketAnimation.isRunning()) {
				rocketAnimation.stop();
				rocketAnimation = null;

			}
		}
		super.onDestroy();
	}

	private void time() {
		Runnable refresh = new Runnable() {
			@Override
			public void run() {
				rocketAnimation.start();
				handler.postDelayed(this, 2000);
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The user-chosen city comes first; if it is empty, the saved "address" is used, falling
		// back to "深圳".
		String city = AppSettings.getPrefString(this, "userselectcity", "");
		if ("".equals(city)) {
			city = AppSettings.getPrefString(this, "address", "深圳");
		}
		String params = "/&act=detail&article_id=" + actal_id + "&city=" + city;
		// The reply returns through processMessage with what == 3009.
		HttpUtils.MydoPostAsyn("/app-api/?url=/home/theme", params, 3009);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 3009:
			// A fresh list for each reply, so goods from an earlier reply are never mixed in.
			list = new ArrayList<HashMap<String, String>>();
			String result = (String) msg.obj;
			try {
				JSONObject dataresult = new JSONObject(result);
				String message = dataresult.getString("message");
				// On any other message no pages or adapter are built, but the dialog below is
				// still dismissed.
				if (message.equals("succeed")) {
					String data = dataresult.getString("data");
					Log.i("msg", data);
					JSONObject dataObject = new JSONObject(data);
					title = dataObject.getString("title");
					Log.i("msg", title);
					content = dataObject.getString("content");
					Log.i("msg", content);
					en_title = dataObject.getString("en_title");
					back_theme = dataObject.getString("bgimg");

					String goodlist = dataObject.getString("goods_list");
					if (goodlist != null) {
						JSONArray goodsArray = new JSONArray(goodlist);
						for (int i = 0; i < goodsArray.length(); i++) {
							JSONObject goodsJson = goodsArray.getJSONObject(i);
							// Each goods object becomes a map; note that goods_id is stored under
							// the key "id", which both click paths read.
							map = new HashMap<String, String>();
							map.put("id", goodsJson.getString("goods_id"));
							map.put("goods_name",
									goodsJson.getString("goods_name"));
							map.put("goods_thumb",
									goodsJson.getString("goods_thumb"));
							map.put("goods_shipai",
									goodsJson.getString("goods_shipai"));
							map.put("goods_en_title",
									goodsJson.getString("goods_en_title"));
							list.add(map);
						}
					}
					ImageLoader.getInstance()
							.displayImage(back_theme, backgroud_theme);

					ArrayList<View> views = new ArrayList<View>();
					StringBuffer titleText = new StringBuffer();
					// Runs list.size() + 1 times: i == 0 builds the text page and each i ≥ 1
					// builds the page for list.get(i - 1). For example, 2 goods give 3 pages.
					for (int i = 0; i < list.size() + 1; i++) {
						if (i == 0) {
							view1 = View.inflate(this, R.layout.home_desc_txt_item, null);
							tv_home = (TextView) view1.findViewById(R.id.tv_home);
							tv_title = (TextView) view1.findViewById(R.id.tv_title);
							tv_en = (TextView) view1.findViewById(R.id.tv_en);
							for (int j = 0; j < title.length(); j++) {
								// Every character is followed by two spaces, so "AB" becomes "A  B
								// ".
								titleText.append(title.charAt(j) + "  ");
							}
							tv_title.setText(titleText.toString());
							tv_en.setText(en_title);
							tv_home.setText("  " + content);
							tv_home.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

								}
							});
							views.add(view1);
						} else {
							view2 = View.inflate(this, R.layout.home_desc_mutiple_item, null);
							TextView tv = (TextView) view2.findViewById(R.id.home_desc_look_txt);
							tv.requestFocus();
							// The activity handles this click and picks the goods item through
							// indexPage, not through this view.
							tv.setOnClickListener(this);
							home_desc_title = (TextView) view2.findViewById(R.id.home_desc_title);
							home_desc_description = (TextView) view2.findViewById(R.id.home_desc_description);
							home_desc_content = (TextView) view2.findViewById(R.id.home_desc_content);
							home_desc_pic = (ImageView) view2.findViewById(R.id.home_desc_pic);
							home_desc_title.setText(list.get(i - 1).get("goods_name"));
							home_desc_content.setText(list.get(i - 1).get("goods_shipai"));
							// An empty English name hides the description line rather than leaving
							// a blank gap.
							if ("".equals(list.get(i - 1).get("goods_en_title"))) {
								home_desc_description.setVisibility(View.GONE);
							} else {
								home_desc_description.setText(list.get(i - 1).get("goods_en_title"));
							}
							ImageLoader.getInstance().displayImage(list.get(i - 1).get("goods_thumb"), home_desc_pic);
							// The tag carries the page index, because the click listener cannot
							// capture the changing loop variable i.
							home_desc_pic.setTag(i);
							home_desc_pic.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Converts the page index back to list position i - 1 to get
									// the goods id.
									int i = (Integer) v.getTag();
									Intent intent = new Intent(HomeDescActivity.this, GoodsDetailActivity.class);
									intent.putExtra("goods_id", list.get(i - 1).get("id"));
									startActivity(intent);
								}
							});
							final PullableScrollView canPullScro = (PullableScrollView) view2.findViewById(R.id.canPullScro);
							canPullScro.setcanPull(true, true);
							views.add(view2);
						}
					}
					// A single view means no goods, so there is nothing for the arrow to advance
					// to.
					if (views.size() == 1) {
						home_desc_next_txt.setVisibility(View.INVISIBLE);
					} else {
						home_desc_next_txt.setVisibility(View.VISIBLE);
					}
					adapter = new HomeDescPageAdapter(views);
					home_desc_vp.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after a JSONException as well, because the exception is caught above.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.home_desc_next_txt:
			// indexPage is incremented before changView, which moves the pager only while the
			// index is below the page count.
			indexPage++;
			changView(indexPage);
			break;
		case R.id.home_desc_look_txt:
			intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("type", 1);
			// indexPage - 1 skips the text page, so on page 2 this opens list.get(1). This path
			// also passes type 1, which the picture click does not.
			intent.putExtra("goods_id", list.get(indexPage - 1).get("id"));
			startActivity(intent);
			break;
		case R.id.title_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	public void click(View view) {
	}

	// 点击切换图片展示
	private void changView(int position) {
		// Negative positions do nothing. A position at or past the count leaves the pager where it
		// is, and a valid one calls setCurrentItem, which triggers onPageSelected.
		if (position >= 0) {
			if (position >= adapter.getCount()) {
				position = adapter.getCount() - 1;
			} else {
				home_desc_vp.setCurrentItem(position);
			}
		}
	}

}
