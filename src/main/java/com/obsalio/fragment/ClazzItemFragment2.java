/*
 * Shows a pull-to-refresh, paged list of search results across all categories: every request sends
 * an empty category_id with the page number and city. Page 1 is loaded when the view is created
 * and whenever EVENT_DATA_MESSAGE fires, not when the fragment becomes visible. The callback turns
 * each response into a Message, and handler parses the paging flag and items into the adapter.
 * Page 1 is cached under one fixed "searchall" key and used once per instance when a request
 * returns nothing. currentPage and id are static, so every instance shares them.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obsalio.activity.R;
import com.obsalio.adapter.ClazzAdapter;
import com.obsalio.base.BaseApplication;
import com.obsalio.db.CacheDol;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.message.MessageListener;
import com.obsalio.model.CartPojo;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.util.WriteAndReadHarddiskUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ClazzItemFragment2 extends Fragment implements XListView.IXListViewListener {

	public ClazzAdapter adapter;
	private XListView clazz_xListView;
	private Handler mHandler;
	private View view;
	private BaseApplication app;
	/**
	 * Static, so the page count is shared by all instances; each page-1 load resets it.
	 */
	private static int currentPage = 1;
	/**
	 * Static and empty; refresh and load-more pass it on to initData.
	 */
	private static String id = "";
	private boolean isloadMore;
	private ArrayList<CartPojo> arrayLists;
	private CacheDol cacheDol;
	private Context context;
	private String event_date_key = "";
	
	/**
	 * Stays true only while every visibility call reports visible.
	 */
	private boolean once = true;
	private MyProgressDialog dialog2;

	/**
	 * Leaves context null; context is used only to write the cached page 1 to disk.
	 */
	public ClazzItemFragment2() {
		super();
	}

	@SuppressLint("ValidFragment")
	public ClazzItemFragment2(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.clazzfragment, null);
		app = (BaseApplication) getActivity().getApplicationContext();
		dialog2 = new MyProgressDialog(getActivity(), "");
		dialog2.show();
		initView();
		// Created before the request, unlike in ClazzItemFragment.
		arrayLists = new ArrayList<CartPojo>();
		initData("", 1);
		addEvents();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility changes only update once; no data is loaded here.
		if (!isVisibleToUser || !once) {
			once = false;
		}
	}

	/**
	 * 移除事件
	 */
	private void removeEvents() {
		// Clearing the key makes a repeated call a no-op.
		if (!event_date_key.equals("")) {
			app.events.removeEvent(event_date_key);
			event_date_key = "";
		}
	}

	/**
	 * 添加事件
	 */
	private void addEvents() {
		// Removing first keeps a repeated call from subscribing twice.
		removeEvents();
		event_date_key = app.events.addEvent("EVENT_DATA_MESSAGE",
				new MessageListener<Boolean>() {
					@Override
					public void onSendMessage(Boolean obj) {
						// Any EVENT_DATA_MESSAGE reloads page 1 without a category.
						initData("", 1);
					}
				});
	}

	private void initView() {
		cacheDol = new CacheDol(getActivity());
		clazz_xListView = (XListView) view.findViewById(R.id.clazz_xListView);
		clazz_xListView.setXListViewListener(this);
		clazz_xListView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports paginated.more == 1.
		clazz_xListView.setPullLoadEnable(false);
		adapter = new ClazzAdapter(getActivity(), new ArrayList<CartPojo>());
		clazz_xListView.setAdapter(adapter);
		clazz_xListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		mHandler = new Handler();
	}
	/**
	 * Set after the cached page 1 has been shown once; later empty responses show the network
	 * toast.
	 */
	private boolean isflag = false;
	private void initData(String id, final int currentPage) {
		// A page-1 load (city change, refresh) replaces the list; later pages append.
		ClazzItemFragment2.currentPage = currentPage;
		isloadMore = currentPage > 1;
		// The selected city wins; the map city is used only when none is selected.
		String city = BaseApplication.selectcity;
		if ("".equals(city)) {
			city = BaseApplication.mapcity;
		}
		// Example: page 3, city "X" sends "/&filter[category_id]=&pagination[page]=3&city=X".
		HttpUtils
				.doPostAsyn(
						Config.URL + "/app-api/?url=/search",
						"/&filter[category_id]=&pagination[page]=" + currentPage
								+ "&city=" + city,
						new HttpUtils.CallBack() {
							
							@Override
							public void onRequestComplete(String result) {
								Message message = new Message();
								if (result != null && !result.equals("")) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject.has("data")) {
											message.what = 2;
											message.obj = result;
											if (currentPage == 1) {// 只缓存第一页
											// One fixed key for all pages of all categories, so
											// each page-1 response replaces the previous one.
											String localAddress = WriteAndReadHarddiskUtils
													.writeToHarddisk(
															ClazzItemFragment2.this.context,
															Config.URL + "/app-api/?url=/searchall",
															result);
											cacheDol.inserCacheData(
													Config.URL + "/app-api/?url=/searchall",
													localAddress, 1);
											}
										} else {
											// Without "data" the body must carry "status"; if it
											// has neither, the catch reports the network-error
											// message.
											JSONObject status = jsonObject
													.getJSONObject("status");
											message.what = -1;
											message.obj = status;
										}
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(1001);
									}
								} else {
									// no response: fall back to the cached result once
									String cocaladdress = cacheDol
											.readCacheDatas(Config.URL + "/app-api/?url=/searchall");
									// Falls back only when both the index entry and the file
									// content are non-empty.
									if (cocaladdress != null
											&& !"".equals(cocaladdress)) {
										String reString = WriteAndReadHarddiskUtils
												.readCacheData(cocaladdress);
										if (!"".equals(reString) && !isflag) {
											message.what = 2;
											message.obj = reString;
											// The cache holds page 1: the shared static page goes
											// back to 1, so the next load-more asks for page 2.
											setCurrentPager();
											isflag = true;
											handler.sendMessage(message);
										} else {
											handler.sendEmptyMessage(1001);
										}
									} else {
										handler.sendEmptyMessage(1001);
									}

								}

							}
						});

	}

	public void setCurrentPager() {
		currentPage = 1;
	}

	/**
	 * Turns the callback's messages into UI work: 2 carries response JSON, -1 the status object,
	 * 1001 a failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject paging = jsonObject.getJSONObject("paginated");
					int more = paging.getInt("more");

					// paginated.more == 1 keeps load-more on; any other value turns it off.
					if (more == 1) {
						clazz_xListView.setPullLoadEnable(true);
					} else {
						clazz_xListView.setPullLoadEnable(false);
					}
					JSONArray dataArrays = jsonObject.getJSONArray("data");
					ArrayList<CartPojo> arrayList2 = new ArrayList<CartPojo>();
					arrayList2 = NetDataJson.goodsCategory(dataArrays);
					// isloadMore belongs to the latest initData call, not necessarily the request
					// that produced this message.
					if (isloadMore) {
						arrayLists.addAll(arrayList2);
					} else {
						arrayLists = arrayList2;
					}
					// The adapter is always updated, so an empty page 1 clears the list.
					adapter.setArrayList(arrayLists);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog2.dismiss();
				break;

			case -1:
				JSONObject status = (JSONObject) msg.obj;
				try {
					// The server's error_desc is shown; if it is missing a parse-error toast is
					// shown.
					CustomToast.showShortToast(getActivity(),
							status.getString("error_desc"));
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(getActivity(), "数据解析异常！");
				}
				dialog2.dismiss();
				break;
				
			case 1001:
				CustomToast.showShortToast(getActivity(), "当前网络不可用");
				dialog2.dismiss();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// After two seconds reloads page 1; onLoad stops the header as soon as the request is
		// sent.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage = 1;
				isloadMore = false;
				initData(id, currentPage);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Example: with page 1 shown this requests page 2 and marks the result to be appended.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage++;
				isloadMore = true;
				initData(id, currentPage);
				onLoad();
			}
		}, 2000);
	}

	protected void onLoad() {
		clazz_xListView.stopRefresh();
		clazz_xListView.stopLoadMore();
		clazz_xListView.setRefreshTime(TimeUtils.getDate());
	}

	@Override
	public void onDestroy() {
		// The event key is empty and cacheDol null when no view was created, so both steps are
		// skipped then.
		removeEvents();
		if (cacheDol != null) {
			cacheDol.closeDatabase();
		}
		super.onDestroy();
	}

}
