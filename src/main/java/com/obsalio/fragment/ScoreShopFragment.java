/*
 * Shows a paged points-mall list in an XListView, fetched by GET with page number, page size 5 and
 * the chosen city. The first onCreateView shows a progress dialog, builds the adapter over the
 * shared list, loads page 1 and subscribes to the app's "EVENT_DATA_MESSAGE" event, which clears
 * the list and reloads page 1. The network callback stores the raw body in results and posts a
 * code: 200 appends a first page, 100 appends a further page, and 1000014 or 1001 report failure.
 * Page 1 responses are written to disk and indexed in CacheDol, and that copy is read back once
 * when a request returns nothing. Pull-to-refresh and load-more both start their request after a
 * 2-second delay.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.adapter.ScoreShopAdapter;
import com.obsalio.base.BaseApplication;
import com.obsalio.db.CacheDol;
import com.obsalio.message.MessageListener;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.util.WriteAndReadHarddiskUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ScoreShopFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener{

	private ScoreShopAdapter adapter;
	private XListView xListView;
	private Handler mHandler;
	// The same list object is handed to the adapter; case 100 appends to it directly and then
	// calls notifys.
	private ArrayList<HashMap<String,String>> map;
	private Activity activity;
	private View view;
	// Written by the callback just before a code is posted; each handler case parses whatever body
	// was stored last.
	private String results;
	private ArrayList<HashMap<String, String>> arrayList;
	private MyProgressDialog dialog;
	// One-based; onLoadMore increments it, while refresh, the city event and the cache fallback
	// reset it to 1.
	private int page = 1;
	private final int PAGE_SIZE = 5;  
	private CacheDol cacheDol;
	private Context context;
	private BaseApplication app;
	private int page_count = 0;
	// Empty means no event subscription is registered; removeEvents relies on this to avoid
	// removing twice.
	private String event_date_key = "";
	private SharedPreferences.Editor editor;
	// The "scoreshop" preferences hold the "time" of the last pull-to-refresh, shown by onLoad.
	private SharedPreferences spf;
	private boolean isNoNetWork;
	public ScoreShopFragment(Context context) {
		this.context = context;
	}
	public ScoreShopFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup happens only once per instance; later calls just detach the cached view, so the
		// dialog, data load and event subscription are not repeated.
		if(view==null){
			view = inflater.inflate(R.layout.scoreshopfragment_view,container, false);
			activity= getActivity();
			dialog = new MyProgressDialog(activity, "");
			dialog.show();
			app=(BaseApplication)getActivity().getApplicationContext();
			// initView must come first: it creates cacheDol, spf, editor and the adapter that the
			// data callback and event listener use.
			initView();
			initData();
			addEvents();
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();  
			if(parent != null){
	        parent.removeView(view); 
			}
		}
		
		return view;
	}

	private void initView() {
		cacheDol = new CacheDol(getActivity());
		ImageView title_img_left = (ImageView) view.findViewById(R.id.title_img_left);
		title_img_left.setOnClickListener(this);
		title_img_left.setVisibility(View.GONE);//隐藏返回键
		TextView title_txt_center = (TextView) view.findViewById(R.id.title_txt_center);
		title_txt_center.setText("积分商城");
		xListView = (XListView) view.findViewById(R.id.mylistviews);
		// Load-more stays off until a response's first row has a "more" value other than "0".
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		spf = activity.getSharedPreferences("scoreshop",Context.MODE_PRIVATE);
		editor = spf.edit();
					
		map = new ArrayList<HashMap<String,String>>();
		adapter = new ScoreShopAdapter(getActivity(), map);
		xListView.setAdapter(adapter);
		
	}
	private void removeEvents(){
		// Called before each subscription so at most one listener from this fragment stays
		// registered.
		if(!(event_date_key.equals(""))){
			app.events.removeEvent(event_date_key);
			event_date_key="";
		}
	}
	/**
	 * 添加所有事件
	 */
	private void addEvents(){
		removeEvents();
		event_date_key=app.events.addEvent("EVENT_DATA_MESSAGE", new MessageListener<Boolean>(){

			@Override
			public void onSendMessage(Boolean obj) {
				adapter.clearDatas();//换城市后从第一页重新加载
				page = 1;
				initData();
			}
			
		});
	}

	private void initData() {
		arrayList = new ArrayList<HashMap<String,String>>();
	    // Code 200 selects the handler case that appends the rows and hides the progress dialog.
	    getData(page,PAGE_SIZE,200);
	
	}
	// Makes the cached first page display only once; later empty responses post 1001 until
	// onRefresh clears it.
	private boolean isflag = false;
	private void getData(final int page, int page_size, final int code) {
		// Requests are made only while the fragment is attached, since the preference reads use
		// the stored activity.
		if(this!=null&&isAdded()){
                String city = AppSettings.getPrefString(activity, "userselectcity", "");
                // City comes from "userselectcity", then from "address", then from the built-in
                // default.
                if("".equals(city)){
                	city = AppSettings.getPrefString(activity, "address","深圳");
                }
                HttpUtils.doGetAsyn(Config.URL + "/app-api/?url=/credit/&act=list&page="+page+"&page_size="+page_size+"&city="+city, new HttpUtils.CallBack() {
    			@Override
    			public void onRequestComplete(String result) {
    				Log.i("result", "jfshangcheng:"+result);
    						// A null or empty body is treated as no network and takes the cache
    						// path.
    						if(result != null && !result.equals("")) {
    							HashMap<String, Object> data = ParseUtils.publicParse(getActivity(), result);
    							// String.valueOf turns a missing "succeed" into "null", so such
    							// responses post 1000014.
    							if("1".equals(String.valueOf(data.get("succeed")))){//1代表成功
    								results = result;
    								// 发送获取结果
    								handler.sendEmptyMessage(code);
    								// 存储数据（只缓存第一页）
    								if(page == 1){
    								String address = WriteAndReadHarddiskUtils.writeToHarddisk(context, "/app-api/?url=/credit", result);
    								cacheDol.inserCacheData("/app-api/?url=/credit", address, page);
    								}
    							}else{
    								handler.sendEmptyMessage(1000014);
    							}
    						}else {
    							// 无网络时读取缓存数据
    							String reString = WriteAndReadHarddiskUtils.readCacheData(cacheDol
    									.readCacheDatas("/app-api/?url=/"+ "credit"));
    							results = reString;
    							// E.g. first empty response with a cached copy: page is reset to
    							// 1, isflag becomes true and the cached body is posted; a second
    							// empty response posts 1001 instead.
    							if(!"".equals(reString)&&!isflag){
                                	   setCurrentPager();
                                	   isflag = true;
                                	   handler.sendEmptyMessage(code);
    							}else{
                                	   handler.sendEmptyMessage(1001);
    							}
    							
    						}
    			}
    		});
		}
	}
   public void setCurrentPager(){
	   this.page = 1;//缓存为第一页，下次加载从第二页开始
   }
	@Override
	public void onRefresh() {
		// The reset and new request run on mHandler after 2 seconds.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing the adapter and resetting page and isflag before the request lets the
				// reply repopulate from page 1 and allows the cache fallback again.
				arrayList.clear();
                adapter.clearDatas();
                page = 1;
                isflag = false;
                editor.putString("time", TimeUtils.getDate());
    			editor.commit();
				getData(page, PAGE_SIZE, 200);
				// Runs right after the request is issued, not when it completes, so the refresh
				// indicator stops before data arrives.
				onLoad();

			}
		}, 2000);
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
		// This second call replaces "刚刚" with the stored refresh time, or an empty string if none
		// was saved.
		xListView.setRefreshTime(spf.getString("time", ""));
	}

	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page is advanced before the request, and a failed request does not roll it
				// back.
				page = page+1;
				getData(page, PAGE_SIZE, 100);
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * 处理信息任务
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				ArrayList<HashMap<String, String>> lists = ParseUtils.jfShip(results);
				if(lists.size()>0){
					adapter.addDatas(lists);
				    
					// Only the first row's "more" value is checked; "0" turns load-more off and
					// any other value turns it on.
					if(lists.get(0).get("more").equals("0")){//判断是否还有信息
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);
					}
				}
				// Cases 200, 1001 and 1000014 close the progress dialog; case 100 does not.
				dialog.dismiss();
				break;
			case 100:
				ArrayList<HashMap<String,String>> alist = new ArrayList<HashMap<String,String>>();
				 alist = ParseUtils.jfShip(results);
				 // 判断是否还有信息
				if(alist.isEmpty() || alist.get(0).get("more").equals("0")){
					xListView.setPullLoadEnable(false);
				}else{
					xListView.setPullLoadEnable(true);
				}
                if(alist.size()>0){
                	for(int i = 0 ; i < alist.size();i++){
                		 map.add(alist.get(i));
                	}
                	adapter.notifys();
                }else{
               	// An empty further page ends paging with a toast and disables load-more.
               	CustomToast.showShortToast(getActivity(), "已加载全部");
                xListView.setPullLoadEnable(false);
                }
				break;
			case 1000:
				page = 2;
				break;
			case 1001:
				CustomToast.showShortToast(getActivity(), "当前网络不可用");
				dialog.dismiss();
				break;
			case 1000014:
				CustomToast.showShortToast(getActivity(), "拉取信息失败");
				dialog.dismiss();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onDestroy() {
		if(cacheDol!= null) {
			// cacheDol exists only after initView ran, hence the null check before closing its
			// database.
			cacheDol.closeDatabase();
		}
		super.onDestroy();
	}
}
