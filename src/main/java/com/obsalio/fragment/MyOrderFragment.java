/*
 * Lists the user's orders with status 1, page by page, in a pull-to-refresh list; an empty-state
 * panel replaces the list when there are none. loadData posts the stored session uid and sid with
 * a page number, and the raw reply reaches handler as code 200. The handler parses the reply,
 * either builds the adapter or appends to its list, and decides whether load-more is allowed.
 * Refresh and load-more run as delayed jobs on handler_XListView, which are cleared when the view
 * is destroyed.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.adapter.MyNoPayOrderAdapter;
import com.obsalio.model.OrderEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class MyOrderFragment extends Fragment implements XListView.IXListViewListener {
	private View view;
	private XListView xListView;
	private MyNoPayOrderAdapter adapter = null;
	private ArrayList<ArrayList<OrderEntity>> arraylist;
	private Handler handler_XListView;
	private final int COUNT = 5;
	private int curPager = 1;
	private int more = 0;
	private Context context;
	private MyProgressDialog dialog;
	private LinearLayout ll;

	// The context passed here is used for dialogs, preferences and the intent, instead of the
	// attached activity.
	public MyOrderFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_myorder, null);
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first page is requested in onCreate, before onCreateView; the reply then fills the
		// views set up in initView.
		loadData(curPager + "");
	}

	/**
	 * 获取数据
	 * 
	 * @param page
	 */
	private void loadData(String page) {
		// Each call shows a new progress dialog, which the handler dismisses when the reply
		// arrives.
		dialog = new MyProgressDialog(context, "");
		dialog.show();
		// Form body with the session ids from preferences, the status filter 1 and the page
		// number; a missing uid is appended as the text null.
		String param = "/&session[uid]="
				+ AppSettings.getPrefString(getActivity(), "uid_key", null)
				+ "&session[sid]="
				+ AppSettings.getPrefString(getActivity(), "sid_key", "")
				+ "&status=1&page=" + page;
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/user/order_list", param,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						msg.obj = result;
						msg.what = 200;
						handler.sendMessage(msg);
					}
				});

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that lands once the screen has closed has no screen to show it on.
			if (getActivity() == null) {
				return;
			}
			dialog.dismiss();
			// Read from the raw reply: 0 disables pull-to-load, 1 enables it, and any other value
			// leaves the setting as it was.
			more = ParseUtils.isMoreData(msg.obj.toString());
			switch (msg.what) {
			case 200:
				ArrayList<ArrayList<OrderEntity>> arraylists = new ArrayList<ArrayList<OrderEntity>>();
				arraylists = ParseUtils.myOrderParse(msg.obj.toString());
				// The first reply, or the first after a refresh, builds a new adapter over the
				// parsed list; later replies append to the same list.
				if (isfirst) {
					// 当前数据
					arraylist = arraylists;
					adapter = new MyNoPayOrderAdapter(getActivity(), arraylist);
					xListView.setAdapter(adapter);
					isfirst = false;
				} else {
					arraylist.addAll(arraylists);
					adapter.notifyDataSetChanged();
				}

				if (more == 0) {
					xListView.setPullLoadEnable(false);
				} else if (more == 1) {
					xListView.setPullLoadEnable(true);
				}
				// The empty panel ll is shown instead of the list whenever no orders have been
				// collected.
				if (arraylist.size() <= 0) {
					ll.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
				} else {
					ll.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// The label shows the previously stored refresh time, or a default text before the first
		// refresh; then the current time is stored for next time.
		xListView.setRefreshTime(AppSettings.getPrefString(context,
				"refreshtime_myorder", "首次刷新"));
		AppSettings.setPrefString(context, "refreshtime_myorder",
				TimeUtils.getDate());// 记录刷新时间
		handler_XListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				curPager = 1;
				// The list is cleared and shown empty before page 1 is requested again.
				arraylist.clear();
				adapter.notifyDataSetChanged();
				isfirst = true;
				loadData(curPager + "");
				onload();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler_XListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				++curPager;
				loadData(curPager + "");
				onload();
			}
		}, 1000);
	}

	private void onload() {
		// Pull-to-load stays off after each request until the handler's more value turns it back
		// on.
		xListView.setPullLoadEnable(false);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	// The delayed refresh and load-more jobs end with the view they would fill.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler_XListView.removeCallbacksAndMessages(null);
	}

	private boolean isfirst = true;
	private Button guangguang_btn;

	private void initView() {
		handler_XListView = new Handler();
		arraylist = new ArrayList<ArrayList<OrderEntity>>();
		xListView = (XListView) view.findViewById(R.id.xListView);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(AppSettings.getPrefString(context,
				"refreshtime_myorder", "首次刷新"));
		ll = (LinearLayout) view.findViewById(R.id.ll);
		guangguang_btn = (Button) view.findViewById(R.id.guangguang_btn);
		guangguang_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainActivity.class);
				// Opens MainActivity with an id extra of 1.
				intent.putExtra("id", 1);
				startActivity(intent);
			}
		});
	}
}
