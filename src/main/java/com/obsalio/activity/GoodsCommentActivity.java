/*
 * Shows all comments for one product in a pull-to-refresh list, fetched five per page. Every
 * request uses the goods_id extra from the launching intent. Refresh and load-more reset or
 * advance currentPage and set isloadMore, and the 2012 response case then replaces or extends the
 * shared arrayList before passing it to the adapter. A reply saying the session has expired closes
 * the screen and starts automatic login.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsalio.adapter.GoodsDetailCommentsAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.model.CommentsPojo;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:商品全部评论
 */
public class GoodsCommentActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Holds every page loaded so far; page-one results replace it and later pages are appended to
	 * it.
	 */
	private ArrayList<CommentsPojo> arrayList = new ArrayList<CommentsPojo>();
	private XListView goods_comment_components_lv;// 全部评论
	private GoodsDetailCommentsAdapter commentsAdapter;// 评论的适配器
	private Handler mHandler;
	private int currentPage = 1;// 页数
	private String sid, uid;
	private String goods_id;
	/**
	 * Decides whether the 2012 case appends or replaces; it is set just before each request.
	 */
	private boolean isloadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_comment_components);
		mHandler = new Handler();
		initView();
		// Must be read before initData, which puts goods_id into the request body.
		goods_id = getIntent().getStringExtra("goods_id");
		initData(currentPage);
	}

	private void initView() {

		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("全部评论");
		goods_comment_components_lv = (XListView) findViewById(R.id.goods_comment_components_lv);
		goods_comment_components_lv.setXListViewListener(this);
		goods_comment_components_lv.setPullRefreshEnable(true);
		// Load-more stays off until a response turns it on.
		goods_comment_components_lv.setPullLoadEnable(false);
		// 初始化评论适配器
		commentsAdapter = new GoodsDetailCommentsAdapter(new ArrayList<CommentsPojo>(),
				this, 2);
		goods_comment_components_lv.setAdapter(commentsAdapter);
	}

	private void initData(int currentPage) {

		// Example: currentPage 2 sends pagination['page']=2 and pagination['count']=5 with the
		// product id.
		String params2 = "/&goods_id=" + goods_id + "&pagination['page']="
				+ currentPage + "&pagination['count']=5";
		HttpUtils.MydoPostAsyn("/app-api/?url=/comments", params2, 2012);
	}

	@Override
	public void processMessage(Message msg) {

		switch (msg.what) {
		case 2012:// 商品评论
			String result2 = (String) msg.obj;
			JSONObject obj1;
			try {
				obj1 = new JSONObject(result2);
				if (obj1.has("data")) {
					final JSONArray data = obj1.getJSONArray("data");
					// Load-more is turned on only when NetDataJson.page returns 1; any other value
					// turns it off.
					int page = NetDataJson.page(obj1);
					if (page == 1) {
						goods_comment_components_lv.setPullLoadEnable(true);
					} else {
						goods_comment_components_lv.setPullLoadEnable(false);
					}
					int len = data.length();
					if(len >0){
						String jsonarr=obj1.getString("data");
						if(jsonarr!=null && !jsonarr.equals("")){
							Gson gson = new Gson();
							// The data array is read again as text and converted by Gson into
							// CommentsPojo objects.
							ArrayList<CommentsPojo> arrayList2 = gson.fromJson(jsonarr, new TypeToken<ArrayList<CommentsPojo>>(){}.getType());
							if(isloadMore){
								arrayList.addAll(arrayList2);
							}else{
								arrayList = arrayList2;
							}
							commentsAdapter.setArrayList(arrayList);
							commentsAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty data array leaves the current list unchanged and only shows a
						// toast, on any page.
						CustomToast.showShortToast(this, "此商品暂无评论！");
					}

				} else {
					String errorlog = obj1.getJSONObject("status")
							.getString("error_desc");
					CustomToast.showShortToast(this, errorlog);
					// Only this exact error text closes the screen and calls AutoLoginUtils.login;
					// any other error only shows a toast.
					if(errorlog.equals("您的帐号已过期")){
						finish();
						AutoLoginUtils.login(this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms wait, clears the list, resets to page 1 and requests it; onLoad then
		// stops the indicators right after the request is sent, before any response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				arrayList.clear();
				commentsAdapter.notifyDataSetChanged();
				currentPage = 1;
				isloadMore = false;
				initData(currentPage);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Moves to the next page before requesting it, for example from 1 to 2, and marks
				// the result to be appended.
				currentPage = currentPage + 1;
				isloadMore = true;
				initData(currentPage);
				onLoad();
			}
		}, 2000);

	}

	private void onLoad() {
		goods_comment_components_lv.stopLoadMore();
		goods_comment_components_lv.stopRefresh();
		goods_comment_components_lv.setRefreshTime(TimeUtils.getDate());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			// The back arrow opens the product detail for the same goods_id instead of only
			// closing this screen.
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

}
