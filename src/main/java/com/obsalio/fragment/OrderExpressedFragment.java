/*
 * Shows the signed-in user's orders requested with status 3 in a pull-to-refresh list, fetched one
 * page at a time. onCreate requests page 1. loadData posts the uid, sid and page from preferences,
 * and the reply comes back to handler as a message. handler parses the reply and either replaces
 * the list and adapter or appends to them, then sets whether load-more is offered. onRefresh and
 * onLoadMore reset or advance curPager after a delay, and an app-wide event listener clears
 * allow_comment on a matching order. arraylist, adapter, curPager, more and isfirst are shared by
 * all of these paths.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.adapter.OrderExpressedAdapter;
import com.obsalio.base.BaseApplication;
import com.obsalio.message.MessageListener;
import com.obsalio.model.OrderEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

/**
 * 
 * 
 * 我的订单 - 配送中
 * 
 */
@SuppressLint({ "NewApi", "ValidFragment" })
@TargetApi(11)
public class OrderExpressedFragment extends Fragment implements XListView.IXListViewListener {

    private View view;
    private BaseApplication app;
    private LinearLayout ll;
    private XListView xListView;
    private Handler handler_XListView;
    // Stays null until the first reply reaches handler, and is rebuilt each time isfirst is true.
    private OrderExpressedAdapter adapter = null;
    // Outer list has one entry per row, and each entry is a group of orders. It starts empty in
    // initView, is replaced by the parsed first page, and later pages are appended to it.
    private ArrayList<ArrayList<OrderEntity>> arraylist;
    private final int COUNT = 5;
    // Page sent to the server. It is reset to 1 on refresh and raised only by onLoadMore while
    // more is non-zero.
    private int curPager = 1;
    private MyProgressDialog dialog;
    private int more = 0;// 是否还有更多 0表示全部加载 1表示还有更多
    // While true, the next reply replaces arraylist and builds a new adapter instead of appending.
    // onRefresh sets it back to true.
    private boolean isfirst = true;
    private Button guangguang_btn;
    private Context context;

    // The context given here is used for preferences, toasts and the button's intent, not the
    // attached activity.
    public OrderExpressedFragment(Context context) {
	this.context = context;
    }

    // Holds the key returned by addEvent so the listener can later be removed. removeEvents resets
    // it after removal.
    private String event_getdata_key = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.all_myorder, null);
	// app must be set before addEvents, which reads app.events.
	app = (BaseApplication) getActivity().getApplicationContext();
	initView();
	// Runs after initView because the listener reads arraylist and adapter.
	addEvents();
	return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The request starts before onCreateView builds the list, and the reply only reaches the views
	// later through handler's message queue.
	loadData(curPager + "");
    }

    private void removeEvents() {
	if (!event_getdata_key.equals("")) {
	    app.events.removeEvent(event_getdata_key);
	    event_getdata_key = "";
	}
    }

    private void addEvents() {
	// Removing any earlier registration first keeps a single listener per fragment when
	// onCreateView runs again.
	removeEvents();
	event_getdata_key = app.events.addEvent("EVENT_UPDATEDATA_MESSAGE",
		new MessageListener<Message>() {

		    @Override
		    public void onSendMessage(Message obj) {
			// position indexes the outer list, which holds one group per row. Every order in that
			// group with a matching order_id gets allow_comment "0". A position from another
			// list may lie past this one's end; nothing here changes then.
			int postion = obj.getData().getInt("position");
			if (postion >= arraylist.size()) {
			    return;
			}
			String order_id = obj.getData().getString("order_id");
			ArrayList<OrderEntity> list = arraylist.get(postion);
			for (OrderEntity l : list) {
			    if (order_id.equals(l.getOrder_id())) {
				l.setAllow_comment("0");
				// The adapter is re-set and notified once for each matching order inside the loop.
				adapter.setArraylist(arraylist);
				adapter.notifyDataSetChanged();
			    }
			}
		    }
		});
    }

    private void loadData(String curPage) {
	// Each call makes a new dialog. The field keeps only the latest one, which is the one handler
	// cancels.
	dialog = new MyProgressDialog(getActivity(), "");
	dialog.show();
	// Builds the form body with uid and sid from preferences, status 3 and the page. For curPage
	// "2" it ends in "&status=3&page=2".
	String param = "/&session[uid]="
		+ AppSettings.getPrefString(getActivity(), "uid_key", null)
		+ "&session[sid]="
		+ AppSettings.getPrefString(getActivity(), "sid_key", "")
		+ "&status=3&page=" + curPage;
	Log.e("uid",
		AppSettings.getPrefString(getActivity(), "uid_key", ""));
	// The callback only wraps the reply in a Message. handler was built at field init, so it runs
	// the parsing on the looper of the thread that created the fragment.
	HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/user/order_list", param,
		new HttpUtils.CallBack() {
		    @Override
		    public void onRequestComplete(String result) {
			Message msg = new Message();
			msg.obj = result;
			// 200 is the only code handler acts on.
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
	    // more is read from the whole reply before the switch. The field comment gives its
	    // meanings, 0 and 1.
	    more = ParseUtils.isMoreData(msg.obj.toString());
	    switch (msg.what) {
	    case 200:
		ArrayList<ArrayList<OrderEntity>> arr = new ArrayList<ArrayList<OrderEntity>>();
		arr = ParseUtils.myOrderParse(msg.obj.toString());
		// For example, the first page of 3 groups becomes arraylist. A second page of 2 groups is
		// appended, which gives 5 rows.
		if (isfirst) {
		    arraylist = arr;
		    adapter = new OrderExpressedAdapter(getActivity(), arraylist);
		    xListView.setAdapter(adapter);
		    isfirst = false;
		} else {
		    arraylist.addAll(arr);
		    adapter.notifyDataSetChanged();
		}
		// A value other than 0 or 1 leaves load-more as it was.
		if (more == 0) {
		    xListView.setPullLoadEnable(false);
		} else if (more == 1) {
		    xListView.setPullLoadEnable(true);
		}
		// An empty list shows the ll placeholder and hides the list.
		if (arraylist.size() <= 0) {
		    ll.setVisibility(LinearLayout.VISIBLE);
		    xListView.setVisibility(LinearLayout.GONE);
		} else {
		    ll.setVisibility(LinearLayout.GONE);
		    xListView.setVisibility(LinearLayout.VISIBLE);
		}
		dialog.cancel();
		break;
	    }
	}

    };

    @Override
    public void onRefresh() {
	// Shows the time stored by the previous refresh, or the default if there is none, and then
	// stores the current time for the next refresh.
	xListView
		.setRefreshTime(AppSettings.getPrefString(context,
			"refreshtime_orderexpressed", "首次刷新"));
	AppSettings.setPrefString(context, "refreshtime_orderexpressed",
		TimeUtils.getDate());
	handler_XListView.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		curPager = 1;
		// Clearing and notifying first removes the old rows right away. isfirst makes the reply
		// build a new adapter.
		arraylist.clear();
		adapter.notifyDataSetChanged();
		isfirst = true;
		loadData(curPager + "");
		// Ends both pull animations and turns load-more off as soon as the request is sent.
		// handler turns load-more back on if the reply reports more.
		onload();
	    }
	}, 2000);
    }

    @Override
    public void onLoadMore() {
	handler_XListView.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		// more comes from the latest reply. 0 means nothing is requested, only the toast is shown.
		if (more == 0) {
		    CustomToast.showShortToast(context, "已加载全部");
		    xListView.setPullLoadEnable(false);
		} else {
		    // With pages 1 and 2 loaded, this requests page 3.
		    curPager++;
		    loadData(curPager + "");
		    onload();
		}
	    }
	}, 1000);
    }

    private void onload() {
	xListView.setPullLoadEnable(false);
	xListView.stopRefresh();
	xListView.stopLoadMore();
    }

    // The delayed refresh and load-more jobs end with the view they would fill, and the listener
    // that onCreateView added is removed.
    @Override
    public void onDestroyView() {
	super.onDestroyView();
	// A null token removes every pending job and message on handler_XListView, but not on handler.
	handler_XListView.removeCallbacksAndMessages(null);
	removeEvents();
    }

    private void initView() {
	handler_XListView = new Handler();
	// Starts empty so that a refresh before any reply still has a list to clear.
	arraylist = new ArrayList<ArrayList<OrderEntity>>();
	xListView = (XListView) view.findViewById(R.id.xListView);
	xListView.setPullLoadEnable(false);
	xListView.setPullRefreshEnable(true);
	xListView.setXListViewListener(this);
	xListView
		.setRefreshTime(AppSettings.getPrefString(context,
			"refreshtime_orderexpressed", "首次刷新"));
	ll = (LinearLayout) view.findViewById(R.id.ll);
	guangguang_btn = (Button) view.findViewById(R.id.guangguang_btn);
	guangguang_btn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("id", 1);
		startActivity(intent);
	    }
	});
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Acts only on request 1000 with result 200. The position extra defaults to 0, and the first
	// order in that group gets allow_comment "0".
	if (requestCode == 1000 && resultCode == 200) {
	    int position = data.getIntExtra("position", 0);
	    arraylist.get(position).get(0).setAllow_comment("0");
	    adapter.notifyDataSetChanged();
	}
    }

}
