/*
 * Shows one product's detail screen as a two-page vertical pager. The top page holds an image
 * carousel, price, materials, gifts and comments, and the bottom page holds a WebView with the
 * HTML description. onCreate builds the views and then sends requests: 2002 for the detail (via
 * initData or initScoreData, chosen by type) and 2003 for the description (via loadUrl). Replies
 * come back through processMessage, matched by the code given in each request; 2004 is the
 * add-to-cart reply. Parsing fills shared fields (quickCart, specList, spec, act_id, giftList,
 * cBoxs, num) that the click handlers read later. A main-thread Handler does the UI work: dot
 * building (1), carousel moves (2) and the page-timeout dialog (0), and a scheduled executor posts
 * move 2 every few seconds.
 */
package com.obsalio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.adapter.GoodsDetailCommentsAdapter;
import com.obsalio.adapter.HomeAdPageAdapter;
import com.obsalio.adapter.MyPagerAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.base.BaseApplication;
import com.obsalio.model.AdJSONPojo;
import com.obsalio.model.CartPojo;
import com.obsalio.model.CommentsPojo;
import com.obsalio.model.Specification;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.DialogUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.vertialviewpager.VerticalViewPager;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.MyViewPage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页商品详情页
 */
public class GoodsDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Shown in onCreate before any request goes out. It is dismissed after the detail reply, after
	 * the description HTML is handed to the WebView, and whenever the WebView reports 100%
	 * progress.
	 */
	private MyProgressDialog dialog;
	/**
	 * Taken from the "goods_id" intent extra. It goes into every request URL and is passed on to
	 * the comment and exchange screens.
	 */
	private String goods_id;
	private VerticalViewPager verticalViewPager;
	private MyPagerAdapter adapter;
	private ArrayList<View> views;
	private View topView, bottomView;
	private MyViewPage goods_details_vp;
	private LinearLayout home_ad_linear_dot, linearlayout_vertical;
	private HomeAdPageAdapter adPageAdapter;
	/**
	 * Index of the carousel page last selected. The autoplay task adds one to it to find the next
	 * page.
	 */
	private int adCurrentItem = 0;
	/**
	 * Set false when the user starts dragging and true once the pager settles. Reaching IDLE while
	 * it is still false means a drag ended without moving to another page, which is the case that
	 * wraps around to the other end.
	 */
	private boolean isAutoPlay = false;
	/**
	 * Drives the carousel autoplay. startAd replaces it and stopAd shuts it down and clears it.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	private TextView goods_details_metrial_flower_txt, goods_detail_name_txt,
			goods_detail_comment_num_txt, goods_detail_price_txt,
			goods_detail_desc_china_txt, goods_detail_desc_english_txt,
			goods_details_metrial_name_txt, goods_details_save_goods_txt;
	private TextView goods_detail_promote_name_txt,
			goods_detail_promote_price_txt;// 活动名称
	private LinearLayout goods_detail_cake_linear, comment_linear, gift_linear;
	private TextView goods_detail_gift_txt;// 赠品
	private TextView goods_detail_price_other_txt;// 活动之前的价格
	private RatingBar goods_details_rb;
	private GoodsDetailCommentsAdapter commentsAdapter;
	private WebView goods_detail_img_webview;
	/**
	 * Raw HTML of the product description from reply 2003.
	 */
	private String data;
	/**
	 * Kept so onPageFinished can turn automatic image loading back on.
	 */
	private WebSettings webSettings;
	/**
	 * Session values read from preferences in onCreate and again in onRestart. An empty string
	 * means no logged-in user, and the click handlers branch on that.
	 */
	private String sid;
	private String uid;
	private ArrayList<CommentsPojo> arrayList;
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	private ArrayList<Specification> specList;
	private CartPojo quickCart;// 加入购物车
	private RelativeLayout goods_details_look_cart_rela,goods_detail_rela,goods_detail_promote_rela;
	private Animation scaleAnimation;
	/**
	 * Read from the "goods_type" extra with a default of 1, so any value other than 2 follows the
	 * normal-goods path.
	 */
	private int type;// type=1是普通商品，type=2是积分商品
	/**
	 * Id of the first specification in the detail reply, sent with add-to-cart. It stays "" when
	 * the goods has no specifications.
	 */
	private String spec = "";
	private String msgType = "";
	private ImageButton goods_details_look_cart_img;
	/**
	 * One check box per gift, in the same order as giftList, so index j ties a box to its gift.
	 */
	private ArrayList<CheckBox> cBoxs;
	private ArrayList<CartPojo> giftList;
	private TextView goods_details_look_cart_txt,goods_detail_buy_go_txt, goods_detail_add_cart_txt,
			goods_detail_exchange_txt;
	private int goods_type;//1:商品，2:花
	/**
	 * Stock count from "goods_number". While it is 0, both add-to-cart and buy-now show a
	 * coming-soon toast instead of acting.
	 */
	private int num = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		// The progress dialog is created and shown first so it covers both requests sent below.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		goods_id = getIntent().getStringExtra("goods_id");
		sid = AppSettings.getPrefString(GoodsDetailActivity.this, "sid_key", "");
		uid = AppSettings.getPrefString(GoodsDetailActivity.this, "uid_key", "");
		System.out.println("uid" + uid);
		type = getIntent().getIntExtra("goods_type", 1);
		msgType = getIntent().getStringExtra("msgType");// 如果从消息中心进来返回时要回到消息中心，要区别其他地方的返回
		// The order matters: initView looks up widgets inside topView, and loadUrl configures the
		// WebView from bottomView, so both need the pages inflated here first.
		addScrollView();
		initView();
		loadUrl();
		// Points goods hide every cart and buy control and show only the exchange button; normal
		// goods do the reverse.
		if (type == 2) {// 积分商品
			initScoreData(goods_id);
			goods_details_look_cart_txt.setVisibility(View.INVISIBLE);
			goods_detail_buy_go_txt.setVisibility(View.INVISIBLE);
			goods_detail_add_cart_txt.setVisibility(View.INVISIBLE);
			goods_details_look_cart_img.setVisibility(View.GONE);
			goods_details_look_cart_rela.setVisibility(View.GONE);
			goods_detail_exchange_txt.setVisibility(View.VISIBLE);
		} else {
			initData(goods_id, sid, uid);
			goods_details_look_cart_txt.setVisibility(View.VISIBLE);
			goods_detail_buy_go_txt.setVisibility(View.VISIBLE);
			goods_detail_add_cart_txt.setVisibility(View.VISIBLE);
			goods_details_look_cart_img.setVisibility(View.VISIBLE);
			goods_detail_exchange_txt.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The session is read again because the user may have logged in on a LoginActivity started
		// from this screen without finishing it. The next click then uses the new session.
		sid = AppSettings.getPrefString(GoodsDetailActivity.this, "sid_key", "");
		uid = AppSettings.getPrefString(GoodsDetailActivity.this, "uid_key", "");
		System.out.println("uid" + uid);
	}

	/**
	 * The page list holds the detail page at index 0 and the web description at index 1. The
	 * timeout dialog relies on index 0 when it returns to the details.
	 */
	private void addScrollView() {
		verticalViewPager = (VerticalViewPager) findViewById(R.id.viewPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both pages are inflated without a parent; the pager adapter adds them to the pager.
		topView = inflater.inflate(R.layout.goods_detail_pager1, null);
		linearlayout_vertical = (LinearLayout) topView
				.findViewById(R.id.linearlayout_vertical);
		bottomView = inflater.inflate(R.layout.goods_detail_pager2, null);
		goods_detail_img_webview = (WebView) bottomView
				.findViewById(R.id.goods_detail_img_webview);
		views.add(topView);
		views.add(bottomView);
		adapter = new MyPagerAdapter(this, views);
		verticalViewPager.setAdapter(adapter);
	}

	private void initView() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		goods_details_look_cart_txt=(TextView)findViewById(R.id.goods_details_look_cart_txt);
		goods_detail_exchange_txt = (TextView) findViewById(R.id.goods_detail_exchange_txt);
		goods_detail_exchange_txt.setOnClickListener(this);
		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("商品详情");
		goods_details_vp = (MyViewPage) topView.findViewById(R.id.home_ad_vp);
		ViewGroup.LayoutParams params = goods_details_vp
				.getLayoutParams();
		// The carousel fills the screen width and is 0.93 of it tall. For example, 1080 px wide
		// gives (int)(1080 * 0.93) = 1004 px high.
		params.width = wm.getDefaultDisplay().getWidth();
		params.height = (int) (wm.getDefaultDisplay().getWidth() * 0.93);
		goods_details_vp.setLayoutParams(params);
		home_ad_linear_dot = (LinearLayout) topView
				.findViewById(R.id.home_ad_linear_dot);
		// The adapter starts empty; initgoodsAd gives it the pictures once the detail reply
		// arrives.
		adPageAdapter = new HomeAdPageAdapter(this,
				new ArrayList<AdJSONPojo>());
		goods_details_vp.setAdapter(adPageAdapter);
		goods_details_vp
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Keeps the autoplay position and the highlighted dot in step with manual
						// swipes.
						adCurrentItem = position;
						setCurDot(position);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Wrap-around for manual drags. A drag released on the last page without
						// settling jumps to the first page, and one released on the first page
						// jumps to the last, with the dot and the stored index updated to match.
						switch (state) {
						case ViewPager.SCROLL_STATE_DRAGGING:
							isAutoPlay = false;
							break;
						case ViewPager.SCROLL_STATE_SETTLING:
							isAutoPlay = true;
							break;
						case ViewPager.SCROLL_STATE_IDLE:
							if (goods_details_vp.getCurrentItem() == goods_details_vp
									.getAdapter().getCount() - 1 && !isAutoPlay) {
								goods_details_vp.setCurrentItem(0);
								adCurrentItem = 0;
								setCurDot(0);
							} else if (goods_details_vp.getCurrentItem() == 0
									&& !isAutoPlay) {
								goods_details_vp.setCurrentItem(goods_details_vp
										.getAdapter().getCount() - 1);
								adCurrentItem = goods_details_vp.getAdapter()
										.getCount() - 1;
								setCurDot(goods_details_vp.getAdapter()
										.getCount() - 1);
							}
							break;
						}
					}
				});
		goods_detail_buy_go_txt = (TextView) findViewById(R.id.goods_detail_buy_go_txt);
		goods_detail_buy_go_txt.setOnClickListener(this);
		goods_details_look_cart_img=(ImageButton)findViewById(R.id.goods_details_look_cart_img);
		goods_details_look_cart_img.setOnClickListener(this);
		goods_detail_add_cart_txt = (TextView) findViewById(R.id.goods_detail_add_cart_txt);
		goods_detail_add_cart_txt.setOnClickListener(this);
		goods_details_metrial_flower_txt = (TextView) topView
				.findViewById(R.id.goods_details_metrial_flower_txt);
		goods_detail_name_txt = (TextView) topView
				.findViewById(R.id.goods_detail_name_txt);
		goods_detail_comment_num_txt = (TextView) topView
				.findViewById(R.id.goods_detail_comment_num_txt);
		goods_detail_price_txt = (TextView) topView
				.findViewById(R.id.goods_detail_price_txt);
		goods_detail_desc_china_txt = (TextView) topView
				.findViewById(R.id.goods_detail_desc_china_txt);
		goods_detail_desc_english_txt = (TextView) topView
				.findViewById(R.id.goods_detail_desc_english_txt);
		goods_details_metrial_name_txt = (TextView) topView
				.findViewById(R.id.goods_details_metrial_name_txt);
		goods_details_save_goods_txt = (TextView) topView
				.findViewById(R.id.goods_details_save_goods_txt);
		goods_detail_cake_linear = (LinearLayout) topView
				.findViewById(R.id.goods_detail_cake_linear);
		goods_details_rb = (RatingBar) topView
				.findViewById(R.id.goods_details_rb);
		topView.findViewById(R.id.goods_detail_comment_all_txt)
				.setOnClickListener(this);
		LinearLayout goods_detail_move_linear = (LinearLayout) topView
				.findViewById(R.id.goods_detail_move_linear);
		goods_detail_move_linear.setOnClickListener(this);
		goods_detail_desc_english_txt = (TextView) topView
				.findViewById(R.id.goods_detail_desc_english_txt);
		comment_linear = (LinearLayout) topView
				.findViewById(R.id.comment_linear);
		goods_details_look_cart_rela = (RelativeLayout) findViewById(R.id.goods_details_look_cart_rela);
		goods_detail_gift_txt = (TextView) topView
				.findViewById(R.id.goods_detail_gift_txt);
		gift_linear = (LinearLayout) topView.findViewById(R.id.gift_linear);
		findViewById(R.id.goods_detail_rela).setOnClickListener(this);
		goods_detail_price_other_txt = (TextView) topView
				.findViewById(R.id.goods_detail_price_other_txt);
		goods_detail_promote_name_txt = (TextView) topView
				.findViewById(R.id.goods_detail_promote_name_txt);
		goods_detail_promote_price_txt = (TextView) topView
				.findViewById(R.id.goods_detail_promote_price_txt);
		goods_detail_rela=(RelativeLayout)topView.findViewById(R.id.goods_detail_rela);
		goods_detail_promote_rela=(RelativeLayout)topView.findViewById(R.id.goods_detail_promote_rela);
	}

	/**
	 * 积分商品id
	 * 
	 * @param id
	 */
	private void initScoreData(String id) {
		// Points-goods detail is fetched with a GET. Its reply uses the same code 2002 as normal
		// goods, so processMessage checks type to decide how to show the price.
		String url = "/app-api/?url=/credit/&id=" + goods_id + "&act=detail";
		HttpUtils.MydoGetAsyn(url, 2002);
	}

	private void initData(String goods_id, String sid, String uid) {
		// The city is the user's chosen city, else the stored "address", else "深圳" when neither is
		// set. It is sent along so the server can answer for that city.
		String city = AppSettings.getPrefString(GoodsDetailActivity.this,
				"userselectcity", "");
		if ("".equals(city)) {
			city = AppSettings.getPrefString(GoodsDetailActivity.this, "address", "深圳");
		}
		String url = "/app-api/?url=/goods";
		// The parameter string starts with "/&" and follows the "url=/goods" route in the POST.
		// The session pair lets the server include cart count data for a logged-in user.
		String params = "/&goods_id=" + goods_id + "&session[sid]=" + sid
				+ "&session[uid]=" + uid+"&city="+city;
		HttpUtils.MydoPostAsyn(url, params, 2002);
	}

	/**
	 * 入购物车
	 * 
	 * @param goods_id
	 */
	public void addCart(String uid, String sid, String goods_id, String number,
			String spec, String act_id, String gift) {
		// Same city fallback as initData: the chosen city, then the stored address, then "深圳".
		String city = AppSettings.getPrefString(GoodsDetailActivity.this,
				"userselectcity", "");
		if ("".equals(city)) {
			city = AppSettings.getPrefString(GoodsDetailActivity.this, "address", "深圳");
		}
		String url = "/app-api/?url=/cart/create";
		// All values are joined into one parameter string. The reply arrives as code 2004, which
		// updates the cart badge.
		String params = "/&session[sid]=" + sid + "&session[uid]=" + uid
				+ "&goods_id=" + goods_id + "&number=" + number + "&spec="
				+ spec+"&city="+city+"&act_id="+act_id+"&gift="+gift;
		HttpUtils.MydoPostAsyn(url, params, 2004);
	}

	private void giftData(ArrayList<CartPojo> giftList) {
		// The list is rebuilt on each call, so indices always match the giftList passed in.
		cBoxs = new ArrayList<CheckBox>();
		for (int i = 0; i < giftList.size(); i++) {
			final CartPojo pojo = giftList.get(i);
			View view = getLayoutInflater().inflate(R.layout.gift_item, null);
			CheckBox gift_item_cb = (CheckBox) view
					.findViewById(R.id.gift_item_cb);
			cBoxs.add(gift_item_cb);
			ImageView gift_item_img = (ImageView) view
					.findViewById(R.id.gift_item_img);
			TextView gift_item_tv_name = (TextView) view
					.findViewById(R.id.gift_item_tv_name);
			TextView gift_item_tv_desc = (TextView) view
					.findViewById(R.id.gift_item_tv_desc);
			RelativeLayout gift_rela = (RelativeLayout) view
					.findViewById(R.id.gift_rela);
			// The starting check state comes from the model; processMessage marks only the first
			// gift as checked.
			gift_item_cb.setChecked(pojo.isChecked());
			LinearLayout gift_item_linear = (LinearLayout) view
					.findViewById(R.id.gift_item_linear);
			ImageLoader.getInstance().displayImage(pojo.getImg(), gift_item_img);
			gift_item_tv_name.setText(pojo.getName());
			gift_item_tv_desc.setText(pojo.getDesc());
			// The row index is stored as the tag so the shared click logic can find the matching
			// box in cBoxs.
			gift_item_cb.setTag(i);
			gift_item_linear.setTag(i);
			// CheckBox toggles itself before calling this listener. The loop then forces the
			// clicked box back to checked and clears the others, so a second tap on a checked box
			// leaves it checked.
			gift_item_cb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int positiogn = (Integer) v.getTag();
					for (int j = 0; j < cBoxs.size(); j++) {
						if (j != positiogn) {
							cBoxs.get(j).setChecked(false);
						} else {
							cBoxs.get(positiogn).setChecked(true);
						}
					}
				}
			});
			// Tapping anywhere on the gift's row selects it the same way as tapping its box.
			gift_item_linear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int positiogn = (Integer) v.getTag();
					for (int j = 0; j < cBoxs.size(); j++) {
						if (j != positiogn) {
							cBoxs.get(j).setChecked(false);
						} else {
							cBoxs.get(positiogn).setChecked(true);
						}
					}
				}
			});
			// Opens a new detail screen for the gift's own goods id. No "goods_type" extra is
			// sent, so that screen treats the gift as normal goods.
			gift_rela.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class);
					i.putExtra("goods_id", pojo.getGoods_id());
					startActivity(i);
				}
			});

			gift_linear.addView(view);
		}
	}

	/**
	 * 优质原材料
	 * 
	 * @param data
	 */
	private void metrialData(JSONArray data) {
		// Entries whose "img" or "value" is missing are skipped after printing the error, so the
		// grid shows only the parsed ones.
		ArrayList<CartPojo> metrialList = new ArrayList<CartPojo>();
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject object = (JSONObject) data.get(i);
				CartPojo cartPojo = new CartPojo();
				cartPojo.setImg(object.getString("img"));
				cartPojo.setName(object.getString("value"));
				metrialList.add(cartPojo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 添加一行两列数据
		int out_size = (int) (metrialList.size() / 2.0);
		if (metrialList.size() % 2 != 0) {
			out_size = out_size + 1;
		}
		// index counts every cell, filled or not, so it runs from 0 to 2 × rows − 1 and matches
		// the list position for each filled cell.
		for (int i = 0, index = 0; i < out_size; i++) {
			LinearLayout layout = new LinearLayout(getApplicationContext());
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			// The first row gets 10 px of top padding and the rest get 5, separating the grid from
			// the heading above.
			if (i == 0) {
				layout.setPadding(0, 10, 0, 5);
			} else {
				layout.setPadding(0, 5, 0, 5);
			}
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			layout.setLayoutParams(params);
			for (int j = 0; j < 2; j++) {
				View view = getLayoutInflater().inflate(
						R.layout.goods_detail_metarial, null);
				// A cell is filled unless it is the second cell of the last row with an odd count.
				// With 5 items, row 2 fills j=0 (0 < 1) with item 4 and leaves j=1 empty. The
				// empty cell is still added with weight 1, so the last item keeps half the width.
				if (metrialList.size() % 2 == 0 || out_size - 1 != i
						|| (out_size - 1 == i && j < metrialList.size() % 2)) {
					CartPojo cartPojo = metrialList.get(index);
					ImageView goods_detail_metarial_iv = (ImageView) view
							.findViewById(R.id.goods_detail_metarial_iv);
					TextView goods_detail_metarial_txt = (TextView) view
							.findViewById(R.id.goods_detail_metarial_txt);
					// The image view is hidden when an entry has no image URL, so only the text
					// shows.
					if (cartPojo.getImg() == null
							|| "".equals(cartPojo.getImg())) {
						goods_detail_metarial_iv.setVisibility(View.GONE);
					} else {
						goods_detail_metarial_iv.setVisibility(View.VISIBLE);
					}
					goods_detail_metarial_txt.setText(cartPojo.getName());
					// 图片
					ImageLoader.getInstance().displayImage(cartPojo.getImg(),
							goods_detail_metarial_iv);
				}
				LayoutParams params2 = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
				view.setLayoutParams(params2);
				layout.addView(view);
				index++;
			}
			linearlayout_vertical.addView(layout);
		}

	}

	/**
	 * Each element of "pictures" is an image URL string, wrapped in an AdJSONPojo for the carousel
	 * adapter.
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
		adPageAdapter.setData(adList);
		adPageAdapter.notifyDataSetChanged();
		// Dot building goes through the handler as message 1. It runs after this reply is handled
		// and reads the updated adapter count.
		handler.sendEmptyMessage(1);// 添加底部点
	}

	/**
	 * 评论列表
	 */
	private void addComment(ArrayList<CommentsPojo> arrayList) {
		// Appends one row per comment to comment_linear without clearing it. The per-comment
		// rating and extra comment text are hidden.
		CommentsPojo commentsPojo;
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			commentsPojo = arrayList.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.goods_details_comments, null);
			TextView comments_content = (TextView) view
					.findViewById(R.id.comments_content);
			TextView nackname = (TextView) view.findViewById(R.id.nackname);
			TextView comments_time = (TextView) view
					.findViewById(R.id.comments_time);
			RatingBar goods_comment_rb = (RatingBar) view
					.findViewById(R.id.goods_comment_rb);
			goods_comment_rb.setVisibility(View.INVISIBLE);
			TextView goods_comment = (TextView) view
					.findViewById(R.id.goods_comment);
			comments_content.setText(commentsPojo.getContent());
			nackname.setText(commentsPojo.getAuthor());
			comments_time.setText(commentsPojo.getCreate());
			goods_comment.setVisibility(View.INVISIBLE);
			comment_linear.addView(view);
		}
	}

	/**
	 * Created while the activity is being built on the main thread, so every message below runs on
	 * the UI thread. That is why the autoplay executor and the WebView watchdog post here instead
	 * of touching views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				addDot();
				break;
			case 2:
				// obj carries the target page index, set by the autoplay task or by setCurView.
				goods_details_vp.setCurrentItem((Integer) (msg.obj));
				break;
			case -100:
				goods_detail_comment_num_txt.setText(commentsAdapter.getCount());
				break;
			// Timeout dialog posted by the WebView watchdog. The "取消" button sends the vertical
			// pager back to the detail page, and "重试" reloads the WebView's current URL.
			case 0:
				AlertDialog.Builder dialog = new AlertDialog.Builder(GoodsDetailActivity.this);
				dialog.setMessage("数据加载超时！");
				dialog.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								verticalViewPager.setCurrentItem(0);
							}
						});
				dialog.setNegativeButton("重试",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								goods_detail_img_webview
										.loadUrl(goods_detail_img_webview
												.getUrl());
							}
						});
				dialog.show();
				break;
			}
		};
	};
	@SuppressWarnings("deprecation")
	@Override
	public void processMessage(Message message) {
		// Dispatches each server reply by the code its request was sent with: 2002 for detail,
		// 2003 for HTML description, 2004 for add-to-cart.
		switch (message.what) {
		case 2002:// 商品详情
			String result = (String) message.obj;
			// An empty reply is treated as a server or network failure: a toast is shown and the
			// screen closes.
			if (!("".equals(result))) {
				JSONObject jsonObject;
				try {
					// A fresh quickCart is built from each detail reply and later handed to the
					// buy-now dialog.
					quickCart = new CartPojo();
					jsonObject = new JSONObject(result);
					if (jsonObject.has("data")) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String goods_name = dataObject.getString("goods_name");
						goods_detail_name_txt.setText(goods_name);
						goods_detail_desc_english_txt.setVisibility(View.GONE);
						String china = dataObject.getString("goods_shipai");
						goods_detail_desc_china_txt.setText(china);
						// Stock count kept in the field; the click handlers check it against 0.
						num=dataObject.getInt("goods_number");
						if (type == 2) {// 积分商品
							goods_detail_promote_rela.setVisibility(View.GONE);
							goods_detail_price_txt.setText(dataObject
									.getString("exchange_integral") + "积分");
						} else {
							String price = dataObject.getString("shop_price");
							
							// For normal goods, an empty promotion title means no promotion, so
							// the plain shop price per unit is shown. Otherwise the original price
							// is struck through, and the promotion name and promotion price are
							// shown instead.
							JSONObject promoteObject = dataObject
									.getJSONObject("promotion");
							String promoteTitle = promoteObject.getString("title");
							String promotePrice = promoteObject.getString("price");
							String promoteGood_unit = promoteObject
									.getString("good_unit");

							if ("".equals(promoteTitle)) {
								goods_detail_promote_rela.setVisibility(View.GONE);
								goods_detail_price_txt.setText(price + "/"+ dataObject.getString("good_unit"));
							} else {
								goods_detail_promote_rela
										.setVisibility(View.VISIBLE);
								goods_detail_price_txt.setVisibility(View.GONE);
								goods_detail_price_other_txt.getPaint().setAntiAlias(true);
								goods_detail_price_other_txt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								// Paint.setFlags replaces the whole flag set, so this last call is
								// the one that leaves strike-through plus anti-aliasing.
								goods_detail_price_other_txt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
								goods_detail_price_other_txt.setText(price + "/"
										+ promoteGood_unit);
								goods_detail_promote_name_txt
										.setText(promoteTitle
												+ ":");
								goods_detail_promote_price_txt
										.setText(promotePrice + "/"
												+ promoteGood_unit);
								// With a promotion, the cart snapshot carries the promotion price.
								price = promotePrice;
								quickCart.setPrice(price);
							}
						}
						
						goods_type = dataObject.getInt("goods_type");
						JSONObject object = dataObject.getJSONObject("img");
						String imgstr = object.getString("url");
						quickCart.setName(goods_name);
						quickCart.setImg(imgstr);
						// The numeric shop price is kept as a long on the cart snapshot, next to
						// the display strings.
						quickCart.setPrice_change(dataObject
								.getLong("shop_price_number"));
						JSONArray imgArray = dataObject
								.getJSONArray("pictures");
						initgoodsAd(imgArray);
						if (dataObject.has("sweetness")) {// 甜度
							goods_detail_cake_linear.setVisibility(View.VISIBLE);
							// The sweetness row appears only when the reply has "sweetness"; its
							// value sets the rating bar.
							goods_details_rb.setRating(dataObject
									.getLong("sweetness"));
						} else {
							goods_detail_cake_linear.setVisibility(View.GONE);
						}

						// The same "preservation" value is labelled as storage conditions for
						// goods_type 1 and as suitable people for goods_type 2. Any other type
						// shows the row with the layout's default text.
						if (dataObject.has("preservation")) {// 保存条件或者是适合人群
							goods_details_save_goods_txt
									.setVisibility(View.VISIBLE);
							if (goods_type==1) {
								goods_details_save_goods_txt.setText("保鲜条件:"+dataObject.getString("preservation"));
							}else if (goods_type==2) {
								goods_details_save_goods_txt.setText("适合人群:"+dataObject.getString("preservation"));
							}
						} else {
							goods_details_save_goods_txt.setVisibility(View.GONE);
						}
						if (dataObject.has("tips")) {
							quickCart.setWarm(dataObject
									.getString("tips"));
						}
						if (dataObject.has("cart_goods_number")) {// 购物车数量
							// This local num shadows the stock field, so the cart count never
							// changes the stock check. A count of 0 or less hides the badge; a
							// positive count shows it with the pulse animation.
							int num = dataObject
									.getInt("cart_goods_number");
							if (num <= 0) {
								goods_details_look_cart_rela.setVisibility(View.INVISIBLE);
							} else {
								setAnimation(num + "");
							}
						}
						if (dataObject.has("comments")) {// 单品评论
							JSONArray array = dataObject.getJSONArray("comments");
							// The heading shows the server's total "comments_count", while only
							// the comments in this reply are listed.
							goods_detail_comment_num_txt.setText("客户评价("+dataObject.getString("comments_count")+")");
							if (array.length() > 0) {
								Gson gson = new Gson();
								arrayList = gson
										.fromJson(array.toString(),
												new TypeToken<ArrayList<CommentsPojo>>() {}.getType());
								addComment(arrayList);
							}
						}
						// "specification" must be present, or the JSONException skips the rest of
						// the parsing. When it is non-empty, the first entry's id becomes the spec
						// sent with add-to-cart.
						JSONArray arraySpec = dataObject
								.getJSONArray("specification");// 尺寸
						if (arraySpec.length() > 0) {
							Gson gson = new Gson();
							specList = gson
									.fromJson(arraySpec.toString(),
											new TypeToken<ArrayList<Specification>>() {}.getType());
							quickCart.setSpece(specList);
							spec = specList.get(0).getId();// 默认选中第一个，及默认提交第一个
						}
						// goods_type 1 shows a materials grid built from nation.value. goods_type
						// 2 shows the "flower" text instead.
						if (goods_type==1) {
							goods_details_metrial_name_txt.setText("优质原材料：");
							if (dataObject.has("nation")) {// 优质原材料,描述
								JSONObject nationObject = dataObject
										.getJSONObject("nation");
								JSONArray nationArray = nationObject
										.getJSONArray("value");
								metrialData(nationArray);
							}
						}else if (goods_type==2) {
							goods_details_metrial_name_txt.setText("花材描述：");
							goods_details_metrial_flower_txt.setText(dataObject.getString("flower"));
							goods_details_metrial_flower_txt.setVisibility(View.VISIBLE);
						}
						
						// An activity with a "gift" array stores its act_id for the cart request
						// and marks the first gift as the default choice. Without "gift", giftList
						// stays empty, giftData adds no rows, and cBoxs becomes an empty list.
						if (dataObject.has("favourable_list")) {// 优惠活动领取赠品
							giftList = new ArrayList<CartPojo>();
							JSONObject giftObject = dataObject.getJSONObject("favourable_list");
							if (giftObject.has("gift")) {
								goods_detail_gift_txt.setText(giftObject.getString("act_name"));
								act_id = giftObject.getString("act_id");
								JSONArray giftArray = giftObject.getJSONArray("gift");
								int lenght = giftArray.length();
								if (lenght > 0) {
									for (int i = 0; i < lenght; i++) {
										CartPojo cartPojo = new CartPojo();
										JSONObject object2 = giftArray.getJSONObject(i);
										cartPojo.setGoods_id(object2.getString("id"));
										cartPojo.setName(object2.getString("name"));
										cartPojo.setPrice(object2.getString("price"));
										cartPojo.setImg(object2.getString("thumb"));
										cartPojo.setDesc(object2.getString("desc"));
										if (i == 0) {// 默认选中第一个
											cartPojo.setChecked(true);
										} else {
											cartPojo.setChecked(false);
										}
										giftList.add(cartPojo);
									}
								}
							} else {// 优惠商品没有赠品
								goods_detail_gift_txt.setVisibility(View.GONE);
								gift_linear.setVisibility(View.GONE);
							}
							giftData(giftList);// 添加赠品
						} else {// 商品没有活动
							goods_detail_gift_txt.setVisibility(View.GONE);
							gift_linear.setVisibility(View.GONE);
						}
					} else {
						// With no "data", the status text decides: the expired-account message
						// opens the login screen, and any other message is shown as a toast.
						JSONObject status = jsonObject.getJSONObject("status");
						String error = status.getString("error_desc");
						if (error.equals("您的帐号已过期")) {
							Intent intent = new Intent(this,
									LoginActivity.class);
							startActivity(intent);
						}else {
							CustomToast.showShortToast(GoodsDetailActivity.this,
									error);
						}
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CustomToast.showShortToast(GoodsDetailActivity.this, "网络服务器异常！");
				finish();
			}
			// Runs after the try block, so the dialog is dismissed even when parsing stops on a
			// JSONException.
			dialog.dismiss();
			break;
		case 2003:
			String result2 = (String) message.obj;
			try {
				JSONObject jsonObject = new JSONObject(result2);
				if (jsonObject.has("data")) {
					data = jsonObject.getString("data");
					// The HTML is loaded with a null base URL. Its links and images therefore need
					// absolute URLs.
					goods_detail_img_webview.loadDataWithBaseURL(null, data,
							mimeType, encoding, null);
					goods_detail_img_webview.setWebViewClient(new WebViewClient(){
						private Timer timer=new Timer();
						@Override
				        public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
					        // Once a page finishes, image loading is switched on if it was off.
					        // The page's watchdog is cancelled so no timeout dialog appears.
					        if (!webSettings.getLoadsImagesAutomatically()) {
					            webSettings.setLoadsImagesAutomatically(true);
					        }
					        timer.cancel();
					        timer.purge();
				        }
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
							// Each page gets its own timer: a finished page has cancelled the
							// last one, and a page left loading has its watchdog cancelled here.
							timer.cancel();
							timer=new Timer();
							// The watchdog fires once, 7 seconds after the page starts, and ends
							// its timer. The WebView may only be called on the main thread, so the
							// progress is read there; below 100, on a screen not yet destroyed, it
							// posts message 0 (the timeout dialog).
							TimerTask tt=new TimerTask() {
								@Override
								public void run() {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (!isDestroyed() && goods_detail_img_webview.getProgress()<100) {
												handler.sendEmptyMessage(0);
											}
										}
									});
									timer.cancel();
									timer.purge();										
								}
							};
							timer.schedule(tt, 7000);
						}
						// Links open inside the same WebView. The progress dialog is shown again
						// and closed by onProgressChanged at 100%.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							dialog.show();
							view.loadUrl(url);
							return true;
						}
					});
					goods_detail_img_webview
							.setWebChromeClient(new WebChromeClient() {
								@Override
								public void onProgressChanged(WebView view,
										int newProgress) {
									if (newProgress == 100) {
										dialog.dismiss();
									}
									super.onProgressChanged(view, newProgress);
								}
							});
					// The dialog is dismissed as soon as the HTML is handed over; page progress
					// may show it again for later link loads.
					dialog.dismiss();
				} else {
					JSONObject status = jsonObject.getJSONObject("status");
					String error = status.getString("error_desc");
					CustomToast.showShortToast(GoodsDetailActivity.this, error);
					// On an expired account this screen closes and AutoLoginUtils.login is asked
					// to sign in again.
					if (error.equals("您的帐号已过期")) {
						finish();
						AutoLoginUtils.login(GoodsDetailActivity.this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2004:// 入购物车
			String result3 = (String) message.obj;
			try {
				JSONObject jsonObject = new JSONObject(result3);
				// On success the badge shows the new cart count from the reply, and the app-wide
				// "EVENT_REFRESH_MESSAGE" event is raised so other screens can refresh.
				if (jsonObject.has("data")) {
					CustomToast.showShortToast(GoodsDetailActivity.this, "成功加入购物车");
					JSONObject dataObject = jsonObject.getJSONObject("data");
					int num = dataObject.getInt("cart_goods_number");
					setAnimation(num + "");
					((BaseApplication)getApplicationContext()).events.notifyMessage("EVENT_REFRESH_MESSAGE",true);
				} else {
					JSONObject status = jsonObject.getJSONObject("status");
					String error = status.getString("error_desc");
					// For "库存不足" the coming-soon toast is shown first, followed by the server's
					// own error text.
					if (error.equals("库存不足")) {
						CustomToast.showShortToast(GoodsDetailActivity.this, "商品近期上架，敬请期待！");
					}
					CustomToast.showShortToast(GoodsDetailActivity.this, status.getString("error_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Shows the badge with the count and plays a grow animation; when it ends, a shrink animation
	 * follows. setFillAfter keeps each end state. The field always points to the latest animation
	 * so onDestroy can cancel it.
	 */
	private void setAnimation(String num) {
		goods_details_look_cart_rela.setVisibility(View.VISIBLE);
		goods_details_look_cart_txt.setText(num);
		scaleAnimation = AnimationUtils.loadAnimation(
				GoodsDetailActivity.this, R.anim.circle_change_style);
		scaleAnimation.setFillAfter(true);
		goods_details_look_cart_rela.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scaleAnimation = AnimationUtils
						.loadAnimation(
								GoodsDetailActivity.this,
								R.anim.circle_change_style_small);
				scaleAnimation
						.setFillAfter(true);
				goods_details_look_cart_rela
						.startAnimation(scaleAnimation);
			}
		});
	}

	/**
	 * 加入购物车时提交的活动id
	 */
	private String act_id = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Add to cart needs stock above 0 and both uid and sid non-empty. It sends quantity "1",
		// the default spec, act_id and the id of the checked gift, or "" when none is checked.
		// Without a session it opens the login screen with "liulang" and closes this one.
		case R.id.goods_detail_add_cart_txt:// 加入购物车
			if (num==0) {
				CustomToast.showShortToast(GoodsDetailActivity.this,"您好！此款商品将于近期上架，敬请期待！");
			}else if (!uid.equals("") && !sid.equals("")) {
				String gift = "";
				for (int j = 0; cBoxs != null && j < cBoxs.size(); j++) {
					if (cBoxs.get(j).isChecked()) {
						gift = giftList.get(j).getGoods_id();
					}
				}
				addCart(uid, sid, goods_id, "1", spec, act_id, gift);
			} else {
				Intent i = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				i.putExtra("liulang", "yes");
				startActivity(i);
				finish();
			}
			break;
		case R.id.goods_detail_buy_go_txt:// 立即购买

			// Buy now needs stock above 0 and at least one of uid or sid non-empty. It opens the
			// bottom dialog with the cart snapshot, the specifications, act_id and the chosen
			// gift. The login fallback here keeps this screen open.
			if (num==0) {
				CustomToast.showShortToast(GoodsDetailActivity.this,"您好！此款商品将于近期上架，敬请期待！");
			}else if (!(uid.equals("") && sid.equals(""))) {
				String gift = "";
				for (int j = 0; cBoxs != null && j < cBoxs.size(); j++) {
					if (cBoxs.get(j).isChecked()) {
						gift = giftList.get(j).getGoods_id();
					}
				}
				DialogUtils.createBottomOutDialog(this, sid, uid, goods_id,
						quickCart, specList, act_id, gift);
			} else {
				Intent intent = new Intent(GoodsDetailActivity.this,LoginActivity.class);
				intent.putExtra("liulang", "yes");
				startActivity(intent);
			}
			break;
		// Points exchange goes straight to order confirmation with this goods id and closes the
		// detail screen.
		case R.id.goods_detail_exchange_txt:// 积分兑换
			intent = new Intent(GoodsDetailActivity.this,ConfirmOrderActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
			finish();
			break;
		case R.id.goods_detail_comment_all_txt:// 全部评论
			intent = new Intent(GoodsDetailActivity.this,GoodsCommentActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
			finish();
			break;
		case R.id.title_img_left:
			finishBack();
			break;
		// Opens the main screen on tab id 3 when uid or sid is set, and closes this screen.
		// Visitors are sent to login instead. The dialog is shown and dismissed within the same
		// click.
		case R.id.goods_detail_rela:
			dialog.show();
			if (!(uid.equals("") && sid.equals(""))) {
				Intent intent = new Intent(GoodsDetailActivity.this,MainActivity.class);
				intent.putExtra("id", 3);
				startActivity(intent);
				finish();
			} else {// 游客
				intent = new Intent(GoodsDetailActivity.this,LoginActivity.class);
				intent.putExtra("liulang", "yes");
				startActivity(intent);
			}
			dialog.dismiss();
			break;
		// Same routing as the block above, without the progress dialog.
		case R.id.goods_details_look_cart_img:// 查看购物车
			if (!(uid.equals("")&&sid.equals(""))) {
				Intent intent = new Intent(GoodsDetailActivity.this,MainActivity.class);
				intent.putExtra("id", 3);
				startActivity(intent);
				finish();
			} else {//游客
				intent = new Intent(GoodsDetailActivity.this,LoginActivity.class);
				intent.putExtra("liulang", "yes");
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * Entered from the message center, the screen just closes. From any other entry it returns
	 * RESULT_OK with an intent carrying id 1 for the caller, then closes.
	 */
	private void finishBack() {
		if (msgType != null && msgType.equals("message")) {// 如果从消息中心进入的详情
			finish();
		} else {// 其他入口进入时，退出返回MainActivity
			intent = new Intent(GoodsDetailActivity.this, MainActivity.class);
			intent.putExtra("id", 1);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		finishBack();
	};
	/**
	 * Shared by several click branches and finishBack; some branches declare a local intent that
	 * hides this field.
	 */
	private Intent intent;

	/**
	 * 网页
	 */
	@SuppressWarnings("deprecation")
	public void loadUrl() {
		// Settings are applied before the description request so they are in place when the HTML
		// arrives. JavaScript is enabled, zoom is off, and content is laid out in a single column.
		webSettings = goods_detail_img_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		if (type == 2) {
			// Points goods ask for the exchange version of the description; both replies arrive as
			// code 2003.
			HttpUtils.MydoGetAsyn("/app-api/?url=/goods/desc/&goods_id="
					+ goods_id + "&is_exchange=exchange", 2003);
		} else {
			HttpUtils.MydoGetAsyn("/app-api/?url=/goods/desc/&goods_id="
					+ goods_id, 2003);
		}

	}

	protected void onStart() {
		// Autoplay starts whenever the screen becomes visible again; startAd first shuts down any
		// executor still held.
		startAd();
		super.onStart();
	};

	@Override
	protected void onDestroy() {
		// The executor is stopped and the running animation cancelled so neither keeps working for
		// a destroyed screen.
		stopAd();
		if (scaleAnimation != null) {
			scaleAnimation.cancel();
			scaleAnimation = null;
		}
		super.onDestroy();
	}

	/**
	 * 开始轮播图切换
	 */
	public void startAd() {
		// Every call builds a new executor and overwrites the field, after shutting down the one
		// an earlier start left running; stopAd shuts down the one it holds at that moment.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				// The next page wraps modulo the page count. For example, with 4 pictures and the
				// current page at 3, (3 + 1) % 4 = 0 returns to the first.
				message.obj = (adCurrentItem + 1) % adPageAdapter.getCount();
				handler.sendMessage(message);
			}
		}, 5, 3, TimeUnit.SECONDS);
	}

	/**
	 * Must follow a startAd call; the field is cleared so the next startAd builds a fresh
	 * executor.
	 */
	public void stopAd() {
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
	}

	/**
	 * Reuses dot views already in home_ad_linear_dot and creates new ones for extra pages. Each
	 * new dot gets its index as a tag and a click listener that jumps to that page. Dots beyond
	 * the current page count are hidden.
	 */
	private void addDot() {
		ImageView dotImg = null;
		// Each dot is 14 × 14 px with 6 px on each side.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(14,
				14);
		imgParams.setMargins(6, 0, 6, 0);
		int length = home_ad_linear_dot.getChildCount();
		int i = 0;
		for (i = 0; i < adPageAdapter.getCount(); i++) {
			if (i < length) {
				dotImg = (ImageView) home_ad_linear_dot.getChildAt(i);
			} else {
				dotImg = new ImageView(this);
				home_ad_linear_dot.addView(dotImg, imgParams);
				dotImg.setTag(i);
				dotImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						setCurView(position);
					}
				});
			}
			// After a rebuild the first dot is highlighted, matching the carousel's starting page.
			if (i == 0) {
				dotImg.setBackgroundResource(R.drawable.banner_circle_now);
			} else {
				dotImg.setBackgroundResource(R.drawable.banner_circle);
			}
		}
		for (; i < length; i++) {
			home_ad_linear_dot.getChildAt(i).setVisibility(View.GONE);
		}
	}

	public void setCurDot(int position) {
		// Walks every child, hidden ones included, highlighting only the one at position.
		for (int i = 0; i < home_ad_linear_dot.getChildCount(); i++) {
			if (position == i) {
				home_ad_linear_dot.getChildAt(i)
						.setBackgroundResource(R.drawable.banner_circle_now);
			} else {
				home_ad_linear_dot.getChildAt(i)
						.setBackgroundResource(R.drawable.banner_circle);
			}
		}
	}

	/**
	 * 设置当前View
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Negative positions are ignored; otherwise the move is sent as message 2 so it runs on
		// the main thread like the autoplay moves.
		if (position < 0 || position > adPageAdapter.getCount()) {
			return;
		}
		Message message = new Message();
		message.what = 2;
		message.obj = position;
		handler.sendMessage(message);

	}

}
