/*
 * Lists abnormal orders (order_list with status 3 from the distribution endpoint), page by page,
 * for the stored session. Every onCreateView rebinds the list, shows a progress dialog and reloads
 * page 1. The callback posts 201 or 202 to set whether load-more is allowed, then the given flag:
 * 100 builds a new adapter and 200 passes the latest page to the existing one. The handler closes
 * the dialog after handling any message. Refresh and load-more start their requests after a
 * 1-second delay.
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
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class YCDDAllFragment extends Fragment implements XListView.IXListViewListener {
	private Context context;
	private View view;
	private XListView xListView;
	private YCDDAllAdapter adapter;
	private Handler mHandler = new Handler();
	private int count = 5;
	/**
	 * Replaced by each response's parsed groups of rows; the "more" flag is read from the first
	 * row of the first group.
	 */
	private ArrayList<ArrayList<HashMap<String,String>>> list;
	private int currentPager;
	
	private Handler handlers = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100://第一次加载
				// A fresh adapter is built for every page-1 load, so a refresh replaces the list
				// instead of appending to it.
				adapter = new YCDDAllAdapter(context,list);
				adapter.setList(list,1);
				xListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 200://加载更多
				// Reuses the adapter made by case 100, so a 100 message must have been handled
				// before any 200.
				adapter.setList(list,2);
				adapter.notifyDataSetChanged();
				break;
			case 201://还有更多
				xListView.setPullLoadEnable(true);
				break;
			case 202://不在有更多
				xListView.setPullLoadEnable(false);
				break;
			case -100://数据为error_desc
				CustomToast.showLongToast(context, msg.obj.toString());
				break;
			default:
				break;
			}
			// Runs after every message, so the first 201 or 202 already dismisses the dialog.
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	public YCDDAllFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			view = inflater.inflate(R.layout.all_myorder, null);
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();  
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// Unlike the view itself, binding, the dialog and the page-1 load repeat on every
		// onCreateView, including reuse.
		initView();
		currentPager=1;
		initData(currentPager, 100);
		return view;
	}
		
	/**
	 * 加载数据
	 * @param curpager 页码
	 * @param flag 加载完成后发送的消息
	 */
	private void initData(final int curpager, final int flag) {
		String uid = AppSettings.getPrefString(context, "uid_key", "");
		String sid = AppSettings.getPrefString(context, "sid_key", "");
		String params = "/&act=order_list&status=3&session[uid]="+uid+"&session[sid]="+sid+"&page="+curpager;
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/distribution", params,new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				HashMap<String, Object> map = ParseUtils.publicParse(context, result);
				if(map.get("succeed").toString().equals("1")){
					list=ParseUtils.parseAbnormalOrder(result);
					// 201 or 202 is queued before the flag, so the load-more state is set before
					// the list is updated.
					if(!list.isEmpty() && list.get(0).get(0).get("more").equals("1")){
						handlers.sendEmptyMessage(201);
					}else{
						handlers.sendEmptyMessage(202);					
					}
					handlers.sendEmptyMessage(flag);					
				}else{
					Message message = new Message();
					// Concatenating with "" means a missing error_desc is shown as the text
					// "null".
					message.obj=""+map.get("error_desc");
					message.what=-100;
					handlers.handleMessage(message);
				}
			}
		});
	}
	private MyProgressDialog dialog;
	private void initView() {
		xListView = (XListView) view.findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		dialog = new MyProgressDialog(context, "");
		dialog.show();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentPager=1;
				initData(currentPager,100);
				stopXlistView();
			}

		}, 1000);
	}
	
	/**
	 * 停止下拉加载、刷新
	 */
	private void stopXlistView(){
		// Load-more is disabled here right after the request is sent; a later 201 turns it back
		// on.
		xListView.setPullLoadEnable(false);
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the request, and it is not rolled back on failure.
				currentPager++;
				initData(currentPager,200);
				stopXlistView();
			}

		}, 1000);
	}
}
