/*
 * Shows a pull-to-refresh, paged list of search results for one category, fetched by an
 * asynchronous POST that sends the category id, page number and city. A page-1 load starts when
 * the view is created and again each time the fragment becomes visible, both with the category id
 * saved in the "id" preference. Each response is turned into a Message for handler, which parses
 * the paging flag and items into the adapter. Page 1 of each category is written to disk and
 * indexed in CacheDol, and an empty response falls back to that copy once per instance. Two
 * app-wide events are subscribed: one stores a category id, the other reloads page 1 for it.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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
import com.obsalio.util.AppSettings;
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

/**
 *搜索分类的fragment
 */
@SuppressLint("ValidFragment")
public class ClazzItemFragment extends Fragment implements XListView.IXListViewListener {

	public ClazzAdapter adapter;
	private XListView clazz_xListView;
	private Handler mHandler;
	private View view;
	private BaseApplication app;
	/**
	 * Last page requested; load-more increments it and every page-1 load resets it.
	 */
	private int currentPage = 1;
	/**
	 * Category id from EVENT_CLASS_MESSAGE, read only by the EVENT_DATA_MESSAGE reload.
	 */
	private String id = "";
	/**
	 * Read by handler when a result arrives to choose between appending and replacing.
	 */
	private boolean isloadMore;
	/**
	 * Items currently given to the adapter, built up across pages.
	 */
	private ArrayList<CartPojo> arrayLists;
	private CacheDol cacheDol;
	private Context context;
	/**
	 * Keys returned by addEvent; an empty string means no listener is registered.
	 */
	private String event_refreshdata_key = "";
	private String event_date_key = "";
	private boolean once = false;
	private MyProgressDialog dialog;

	@SuppressLint("ValidFragment")
	public ClazzItemFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.clazzfragment, null);
		app = (BaseApplication) getActivity().getApplicationContext();
		// Shown before the first request and dismissed by every handler branch.
		dialog = new MyProgressDialog(getActivity(), "");
		dialog.show();
		initView();
		// With no saved preference the id is empty.
		initData(AppSettings.getPrefString(app, "id", ""), 1);
		addEvents();
		arrayLists = new ArrayList<CartPojo>();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the tab becomes visible page 1 is requested again; getActivity is null before
		// the fragment is attached, so the load is skipped then.
		if (isVisibleToUser) {
			try {
				FragmentActivity fact = getActivity();
				if (fact != null)
					initData(AppSettings.getPrefString(fact, "id", ""), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			once = true;
		} else {
			once = false;
		}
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
		// Image loading pauses while the list scrolls or flings.
		clazz_xListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		// Runs the two-second delayed refresh and load-more tasks.
		mHandler = new Handler();
	}

	/**
	 * 移除事件
	 */
	private void removeEvents() {
		// Clearing each key makes a second call a no-op and lets addEvents call this first.
		if (!"".equals(event_refreshdata_key)) {
			app.events.removeEvent(event_refreshdata_key);
			event_refreshdata_key = "";
		}
		if (!event_date_key.equals("")) {
			app.events.removeEvent(event_date_key);
			event_date_key = "";
		}
	}

	/**
	 * 添加事件
	 */
	private void addEvents() {
		// Dropping old listeners first keeps a repeated call from registering twice.
		removeEvents();
		event_refreshdata_key = app.events.addEvent("EVENT_CLASS_MESSAGE",
				new MessageListener<String>() {
					@Override
					public void onSendMessage(String value) {
						// Only stores the id; loading waits for EVENT_DATA_MESSAGE.
						id = value;
					}
				});
		event_date_key = app.events.addEvent("EVENT_DATA_MESSAGE",
				new MessageListener<Boolean>() {
					@Override
					public void onSendMessage(Boolean obj) {
						// Uses the last stored id, still empty if EVENT_CLASS_MESSAGE has not
						// fired.
						initData(id, 1);
					}
				});
	}

	private void initData(final String id, final int currentPage) {
		Log.i("ddd", "");
		// A page-1 load (city change, tab shown, refresh) replaces the list; later pages append.
		this.currentPage = currentPage;
		isloadMore = currentPage > 1;
		// The selected city wins; the map city is used only when none is selected.
		String city = BaseApplication.selectcity;
		if ("".equals(city)) {
			city = BaseApplication.mapcity;
		}
		// Example: id "12", page 2, city "X" sends
		// "/&filter[category_id]=12&pagination[page]=2&city=X".
		HttpUtils.doPostAsyn(
				Config.URL + "/app-api/?url=/search",
				"/&filter[category_id]=" + id + "&pagination[page]="
						+ currentPage + "&city=" + city,
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Message message = new Message();
						if (result != null && !result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("data")) {
									message.what = 2;
									message.obj = result;
									// The cache key is the search URL plus the category id,
									// without the page; only page 1 is written there.
									if (currentPage == 1) {
									String localAddress = WriteAndReadHarddiskUtils
											.writeToHarddisk(
													ClazzItemFragment.this.context,
													Config.URL + "/app-api/?url=/search"
															+ id, result);
									cacheDol.inserCacheData(
											Config.URL + "/app-api/?url=/search"
													+ id, localAddress, 1);
									}
								} else {
									// A body without "data" must carry "status"; if it has
									// neither, getJSONObject throws and the catch reports the
									// network-error message.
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
									.readCacheDatas(Config.URL + "/app-api/?url=/search"
											+ id);
							// No response: the cached page 1 is used only if both the index entry
							// and the file content are non-empty.
							if (cocaladdress != null
									&& !"".equals(cocaladdress)) {
								String reString = WriteAndReadHarddiskUtils
										.readCacheData(cocaladdress);
								// isflag lets the cache be shown at most once per instance; later
								// failures show the network toast.
								if (!"".equals(reString) && !isflag) {
									message.what = 2;
									message.obj = reString;
									// The cache holds page 1: currentPage goes back to 1, so the
									// next load-more requests page 2.
									setCurrentPager();
									handler.sendMessage(message);
									isflag = true;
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

	private boolean isflag = false;

	public void setCurrentPager() {
		currentPage = 1;
	}

	/**
	 * Runs the UI work for the callback's messages: 2 carries response JSON, -1 the status object,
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
					// A missing "paginated" or "more" throws, and the list is left as it was.
					int more = paging.getInt("more");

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
					// An empty page leaves the adapter's list unchanged.
					if (arrayList2.size() > 0) {
						adapter.setArrayList(arrayLists);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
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
				dialog.dismiss();
				break;

			case 1001:
				CustomToast.showShortToast(getActivity(), "当前网络不可用");
				dialog.dismiss();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// After two seconds reloads page 1 with the preference id; onLoad stops the header as soon
		// as the request is sent, not when it returns.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPage = 1;
				isloadMore = false;
				initData(AppSettings.getPrefString(getActivity(), "id", ""),
						currentPage);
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
				initData(AppSettings.getPrefString(getActivity(), "id", ""),
						currentPage);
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
		// The keys stay empty unless addEvents ran, so app is not touched when no view was
		// created.
		removeEvents();
		// cacheDol and mHandler are only created in onCreateView, so they can still be null here.
		if (mHandler != null) {
			// A refresh or load-more still waiting for its delay would run without an activity.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (cacheDol != null) {
			cacheDol.closeDatabase();
		}
		super.onDestroy();
	}
}
