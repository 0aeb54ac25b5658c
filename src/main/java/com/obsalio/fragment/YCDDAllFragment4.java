/*
 * Pages through the orders that the distribution endpoint returns for status=3 and error=3,
 * showing them in a pull-to-refresh list. Creating the view and onRefresh load page 1 with flag
 * 100, while onLoadMore loads the next page with flag 200. The callback parses the response into
 * list and queues 201 or 202 from its more value. It then queues the flag, so handlers switches
 * pull-to-load before it builds a new adapter (100) or feeds the page to the existing one (200).
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalio.activity.R;
import com.obsalio.adapter.YCDDAllAdapter;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.HttpUtils.CallBack;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;
import com.obsalio.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 异常订单列表
 * 
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class YCDDAllFragment4 extends Fragment implements IXListViewListener {
	private XListView xListView;
	private View view;
	private Context context;
	/**
	 * Only the latest server page, replaced on each success and given to the adapter with mode 1
	 * for refresh or mode 2 for load-more.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> list;
	private YCDDAllAdapter adapter;
	private Handler mHandler = new Handler();
	private int count = 5;
	private MyProgressDialog dialog;
	/**
	 * Page number sent to the server; set to 1 on create and refresh, incremented before each
	 * load-more request.
	 */
	private int currentPager;

	public YCDDAllFragment4(Context context) {
		this.context = context;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view survives between onCreateView calls; on reuse it is detached from its old
		// parent, since a view can belong to only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.all_myorder, null);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		initView();
		currentPager = 1;
		initData(currentPager, 100);
		return view;
	}


	/**
	 * 网络获取数据
	 */
	private void initData(int curpager, final int flag) {
		// Falls back to an empty string when no uid is stored; uid and sid are sent as
		// session[uid] and session[sid].
		String uid = AppSettings.getPrefString(context, "uid_key",
				"");
		String sid = AppSettings.getPrefString(context, "sid_key",
				"");
		String params = "/&act=order_list&status=3&session[uid]=" + uid
				+ "&session[sid]=" + sid + "&page=" + curpager + "&error=3";
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/distribution", params,
				new CallBack() {
					@Override
					public void onRequestComplete(String result) {
						HashMap<String, Object> map = ParseUtils.publicParse(
								context, result);
						if (map.get("succeed").toString().equals("1")) {
							// more is read from the first entry of the first group, e.g. a
							// response whose first entry has more "1" queues 201 and enables
							// pull-to-load.
							list = ParseUtils.parseAbnormalOrder(result);
							// The "more" flag is read from the first entry of the first group; an
							// empty result has no more.
							String more = list.isEmpty() ? "0" : list.get(0).get(0).get("more");
							if(more.equals("1")){
								handlers.sendEmptyMessage(201);
							}else{
								handlers.sendEmptyMessage(202);
							}
							handlers.sendEmptyMessage(flag);
						} else {
							Message message = new Message();
							message.obj = "" + map.get("error_desc");
							message.what = -100;
							// Called directly, not posted, so the toast appears on the thread that
							// runs this callback.
							handlers.handleMessage(message);
						}
					}
				});

	}

	/**
	 * 初始化xlistview
	 */
	private void initView() {
		xListView = (XListView) view.findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);

		dialog = new MyProgressDialog(context, "");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPager = 1;
				initData(currentPager, 100);
				// Runs right after the request is issued, so the indicators stop at once; a later
				// 201 message turns pull-to-load back on.
				stopXlistView();

			}
		}, 1000);
	}

	/**
	 * 停止刷新和加载状态
	 */
	private void stopXlistView() {
		xListView.setPullLoadEnable(false);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request, so a failed load-more still moves the page
				// forward.
				currentPager++;
				initData(currentPager, 200);
				stopXlistView();
			}
		}, 1000);
	}

	/**
	 * 更新列表
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 下拉刷新
				adapter = new YCDDAllAdapter(context, list);
				adapter.setList(list, 1);
				xListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 200:// 上拉加载
				// Uses the adapter made by an earlier case 100.
				adapter.setList(list, 2);
				adapter.notifyDataSetChanged();
				break;
			case 201://可以加载
				xListView.setPullLoadEnable(true);
				break;
			case 202://不可以加载
				xListView.setPullLoadEnable(false);
				break;
			case -100:// 错误信息
				CustomToast.showLongToast(context, msg.obj.toString());
				break;
			}
			// Every case falls through to here, so each handled message dismisses the dialog if it
			// is showing.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};
	};

}
