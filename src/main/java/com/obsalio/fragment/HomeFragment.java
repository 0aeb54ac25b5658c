/*
 * Shows the home feed of themes and banners in a pull-to-refresh list, and lets the user pick a
 * delivery city from a paged popup. Network replies come back through HttpUtils callbacks, which
 * wrap them as Message codes for the single handler. That handler updates the list, banners, city
 * pages, toasts and progress dialog. Page 1 of the feed is written to a disk cache and read back
 * once when a request returns nothing. City changes go through two app-wide events that this
 * fragment both sends and listens to, so choosing a city reloads page 1 and sets the header title.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obsalio.activity.MainActivity;
import com.obsalio.activity.R;
import com.obsalio.adapter.HomeAdapter;
import com.obsalio.adapter.MyViewPagerAdapter;
import com.obsalio.adapter.SelectCityGridAdapter;
import com.obsalio.base.BaseApplication;
import com.obsalio.db.CacheDol;
import com.obsalio.jsondata.NetDataJson;
import com.obsalio.message.MessageListener;
import com.obsalio.model.AdJSONPojo;
import com.obsalio.model.CartPojo;
import com.obsalio.model.HomePojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.util.WriteAndReadHarddiskUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.view.MyProgressDialog;
import com.obsalio.view.MyViewPage;
import com.obsalio.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener{
	
	private Activity context; 
	private View view;
	private HomeAdapter adapter;
	private XListView home_xListView;
	/**
	 * Keys returned by app.events.addEvent; an empty key means no listener is registered, which
	 * removeEvents relies on.
	 */
	private String event_changedata_key = "";//首页定位修改
	private String event_date_key = "";//首页加载数据
	private TextView title_location;//首页title更改地址
	private Handler mHandler; //触屏刷新 控制无限滚动
	private String local;
	private ArrayList<HomePojo> arrayList; 
	private BaseApplication app;
	private View divide_line; //分割线
	private PopupWindow popupWindow;
	
	private TextView home_location_txt; //popupwindow title
	private MyViewPage home_select_vp; //城市列表
	private List<CartPojo> citys;
	private MyViewPagerAdapter viewadapter;
	private SelectCityGridAdapter cityAdapter;
	/*触屏数据*/
	private ArrayList<HomePojo> list = new ArrayList<HomePojo>();
	/**
	 * The page requested last: refresh and the city event reset it to 1, and load-more increments
	 * it before requesting.
	 */
	private int page = 1;
	/**
	 * Tells the handler whether a parsed page replaces the list (false) or is appended to it
	 * (true).
	 */
	private boolean isloadMore; // 判断是否是加载更多 默认false
	private CacheDol cacheDol;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs only on the first call. Later calls reuse the saved view and first detach it
		// from its old parent, because a view can have only one parent.
		if(view == null){
			view = inflater.inflate(R.layout.home, container, false);
			context = getActivity();
			app = (BaseApplication) context.getApplicationContext();
			// Handler codes -100, 2, -1 and 1001 dismiss this dialog, so it stays up until the
			// first feed or city reply is handled.
			dialog=new MyProgressDialog(context, "");//进度条
			dialog.show();//进度条
			initView();
			//city
			local = AppSettings.getPrefString(context, "userselectcity", "");//选择的城市
			// With no stored city, the city list is fetched and the picker opened; otherwise the
			// stored name becomes the title. The feed request does not read this value; it uses
			// BaseApplication.selectcity.
			if (local==null || "".equals(local)) {
				checkCity();
			}else {
				initText(local);
			}
			initData(page);
			addEvents();
		}else if(view.getParent() != null){
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		
		cacheDol = new CacheDol(getActivity());
		
		home_xListView = (XListView) view.findViewById(R.id.home_xListView);
		title_location = (TextView) view.findViewById(R.id.title_location);
		divide_line = view.findViewById(R.id.divide_line);
		
		home_xListView.setXListViewListener(this);
		home_xListView.setPullLoadEnable(true);
		home_xListView.setPullRefreshEnable(true);
		title_location.setOnClickListener(this);
		list.add(new HomePojo());
		adapter = new HomeAdapter(context,list);
		home_xListView.setAdapter(adapter);
		// 滑动自动停止加载网络图片
		home_xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	
		mHandler = new Handler();
	}

	/*
	 * 移除事件
	 */
	private void removeEvents() {
		// Each key is cleared after removal, so repeated calls are harmless and addEvents can
		// always call this first.
		if (!event_date_key.equals("")) {
			app.events.removeEvent(event_date_key);
			event_date_key = "";
		}
		
		if(!"".equals(event_changedata_key)){
			app.events.removeEvent(event_changedata_key);
			event_changedata_key = "";
		}
	}
	
	/**
	 * 添加事件
	 */
	private void addEvents() {
		removeEvents();
		// Fired with true when a city is chosen, including by this fragment's own confirm button.
		// It restarts paging at 1 in replace mode.
		event_date_key = app.events.addEvent("EVENT_DATA_MESSAGE", new MessageListener<Boolean>() {
			@Override
			public void onSendMessage(Boolean obj) {
				page = 1;//换城市后从第一页重新加载
				isloadMore = false;
				initData(page);
			}
		});
		event_changedata_key = app.events.addEvent("EVENT_HOME_MESSAGE", new MessageListener<String>() {
			public void onSendMessage(String value) {
				initText(value);
			}
		});
	}

	private void initText(String value) {
		title_location.setText(value);
	}
	/**
	 * 加载数据
	 */
	private void initData(final int curpage) {
		// An empty selected city falls back to the map city, which is then URL-encoded as UTF-8
		// into the query.
		String city = BaseApplication.selectcity;
		if("".equals(city)){
			city = BaseApplication.mapcity;
		}
		String url = null;
		try {
			url = Config.URL + "/app-api/?url=/home/theme/&act=list&page="+curpage+"&city="+URLEncoder.encode(city,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// Every outcome goes to handler as a Message: 2 with the data object, -1 with the
				// status object, or an empty 1001 on a parse failure or when no reply can be used.
				Message message = new Message();
				if(result!= null && !(result.equals(""))){//联网中数据不为空
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						if(jsonObject.has("data")){
							JSONObject dataObject = jsonObject.getJSONObject("data");
							message.what = 2;
							message.obj = dataObject;
							//写入硬盘缓存（只缓存第一页）
							if(curpage == 1){
							String localAddress = WriteAndReadHarddiskUtils.writeToHarddisk(context, Config.URL + "/app-api/?url=/home/theme", dataObject.toString());
							cacheDol.inserCacheData(Config.URL + "/app-api/?url=/home/theme", localAddress, curpage);
							}
						}else{
							JSONObject status = jsonObject.getJSONObject("status");
							message.what = -1;
							message.obj = status;
						}
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1001);//数据无法读取
					}
					
				}else{//网络数据为空
					// An empty reply falls back to the cached page 1: CacheDol gives the stored
					// file location, then the file content is read.
					String reString = cacheDol.readCacheDatas(Config.URL + "/app-api/?url=/home/theme");//读取缓存地址
					String chache = WriteAndReadHarddiskUtils.readCacheData(reString);
					// isflag limits this fallback to once per fragment instance; later empty
					// replies toast that the network is unavailable even when a cache exists.
					if(!"".equals(chache) &&  !isflag){
						message.what = 2;//缓存数据
						try {
							message.obj = new JSONObject(chache);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Cached content is always page 1, so the counter is reset and the next
						// load-more asks for page 2.
						setCurrentPager();
						handler.sendMessage(message);
						isflag = true;
					}else{//无缓存
						handler.sendEmptyMessage(1001);//当前网络不可用
					}
				}
			}
		});
	}
	/*
	 * 使用缓存数据（第一页）后，页码设为1，加载更多取第2页
	 */
	public void setCurrentPager(){
		page =1;
	}
	/**
	 * 城市
	 * @param jsonarray
	 */
	private void initCityData(JSONArray jsonarray) {
		// The stored index picks which city is marked checked; the popup's confirm button resets
		// it to 0, the first city.
		int index = AppSettings.getPrefInt(context, "index", 0);//默认选中的城市
		citys = new ArrayList<CartPojo>();
		int j,k;
		for( j = 0; j < jsonarray.length(); j++){
			try {
				JSONObject josnObject = (JSONObject) jsonarray.get(j);
				CartPojo cartPojo = new CartPojo();
				cartPojo.setName(josnObject.getString("name"));
				if(index == j){
					cartPojo.setChecked(true);
				}else{
					cartPojo.setChecked(false);
				}
				citys.add(cartPojo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ArrayList<GridView> array = new ArrayList<GridView>();//分页显示
		// Cities are paged 12 at a time in 4 columns, rounding up: 25 cities give 25/12 = 2 with 1
		// left over, so 3 pages.
		k = citys.size()/12;
		int l = citys.size()%12;
		if (l!=0) {
			k = k+1;//不够一页，补上
		}
		for( int i = 0 ; i <k ; i++){
			GridView cityPage = new GridView(context);
			// Each page gets the full city list, its page index, and the popup title and popup
			// that showSelectPosition sets, so that method must run first; addCity is only called
			// from there. cityAdapter ends up holding the last page's adapter.
			cityAdapter = new SelectCityGridAdapter(context, citys, i, home_location_txt, popupWindow);
			cityPage.setAdapter(cityAdapter);
			cityPage.setNumColumns(4);
			cityPage.setVerticalSpacing(10);
			cityPage.setHorizontalSpacing(8);
			cityPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					popupWindow.dismiss();
				}
			});
			array.add(cityPage);
		}
		viewadapter = new MyViewPagerAdapter(context, array);
		home_select_vp.setAdapter(viewadapter);
	}

	/**
	 * Set once the disk cache has been served; see the fallback in initData.
	 */
	private boolean isflag = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// checkCity sends -100 when no city is stored: it opens the picker and dismisses the
			// startup dialog.
			case -100:
				showSelectPosition();
				dialog.dismiss();
				break;
			case 1:
				JSONArray array = (JSONArray) msg.obj;
				initCityData(array);
				break;
			case 2:
				JSONObject homeObject = (JSONObject) msg.obj;
				try {
					JSONArray themesArray = homeObject.getJSONArray("themes");

					JSONArray bannnerArray = homeObject.getJSONArray("banners");
					// A value of 1 from NetDataJson.page keeps pull-to-load enabled; any other
					// value disables it and toasts that everything has been loaded.
					if(NetDataJson.page(homeObject) == 1){
						home_xListView.setPullLoadEnable(true);
					}else{
						home_xListView.setPullLoadEnable(false);
						CustomToast.showShortToast(getActivity(), "数据已经加载完毕了!");
					}
					arrayList = NetDataJson.themeCategory(themesArray);
					if(isloadMore){
						// When appending, the first element of each later page is skipped, so only
						// the first page's leading entry stays. Example: a parsed page of 6
						// entries adds 5.
						list.addAll(arrayList.subList(1, arrayList.size()));//去掉每页首项的空占位
					}else{
						list = arrayList;
					}
					adapter.setArrayList(list);
					adapter.notifyDataSetChanged();
					// 首页banner
					bannerList.clear();
					for (int i = 0; i < bannnerArray.length(); i++) {
						AdJSONPojo adPojo = new AdJSONPojo();
						JSONObject adObject = bannnerArray.getJSONObject(i);
						adPojo.setImg(adObject.getString("thumb"));
						String type = adObject.getString("type");
						adPojo.setType(type);
						if (type.equals("link")) {
							adPojo.setUrl(adObject.getString("url"));
						}else if(type.equals("product")){
							adPojo.setId(adObject.getString("product_id"));
						}
						bannerList.add(adPojo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				dialog.dismiss();
				break;
			case 200:
				initData(page);
				break;
			case -1:
				JSONObject status = (JSONObject) msg.obj;
				try {
					// A fixed account-expired description triggers AutoLoginUtils.login before the
					// description is toasted.
					if (status.getString("error_desc").equals("您的帐号已过期")) {
						AutoLoginUtils.login(getActivity());
					}
					CustomToast.showShortToast(getActivity(), status.getString("error_desc"));
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(getActivity(), "数据解析异常!");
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
		};
	};
	private MyProgressDialog dialog;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_location://定位
			showSelectPosition();
			break;
		default:
			break;
		}
	}
	/*
	 * popupwindow 显示
	 */
	private void showSelectPosition() {
		
		// A new popup and view tree are built each time, so home_location_txt and home_select_vp
		// always refer to the latest popup.
		View views = LayoutInflater.from(context).inflate(R.layout.home_select_city_dialog, null);
		String address = AppSettings.getPrefString(context, "address", "");//记录上次手动选择的城市
		popupWindow = MyPopupWindow.myPopupWindows(getActivity(), views, divide_line);
		// With no manually chosen address saved, outside taps do not close the popup, so the
		// confirm button is the way out.
		if(address.equals("")){
			popupWindow.setOutsideTouchable(false);
		}else{
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		// MainActivity.isflag stays true only while this popup is open; the dismiss listener
		// resets it.
		MainActivity.isflag = true;//是手动选择城市
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				MainActivity.isflag = false;
			}
		});
		home_location_txt = (TextView) views.findViewById(R.id.home_location_txt);
		// Shows the saved address, or a default city name when none is saved.
		home_location_txt.setText(AppSettings.getPrefString(context, "address", "深圳"));
		
		home_select_vp = (MyViewPage) views.findViewById(R.id.home_select_vp);
		home_select_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only the adapter last built in initCityData is refreshed on a page change.
				cityAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		TextView home_location_choice = (TextView) views.findViewById(R.id.home_location_choice);
		home_location_choice.setOnClickListener(new View.OnClickListener() {//选定城市
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Resets the checked index to the first city, then broadcasts the reload and title
				// events. This fragment receives both, so the feed restarts at page 1.
				AppSettings.setPrefInt(getActivity(), "index", 0);
				app.events.notifyMessage("EVENT_DATA_MESSAGE", true);
				app.events.notifyMessage("EVENT_HOME_MESSAGE", home_location_txt.getText().toString());
				initText(home_location_txt.getText().toString());
			}
		});
		// The grid fills after the popup is shown: addCity's reply reaches initCityData through
		// handler code 1.
		addCity();
	}
	/*
	 * 添加城市
	 */
	private void addCity() {
		HttpUtils.doGetAsyn(Config.URL + "/app-api/?url=/inquire/city", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				if (result == null || result.equals("")) {
					CustomToast.showShortToast(context, "网络服务器异常！");
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						Message message = new Message();
						if(jsonObject.has("data")){
							JSONArray dataArray = jsonObject.getJSONArray("data");
							message.what = 1;
							message.obj = dataArray;
						}else{
							JSONObject status = jsonObject.getJSONObject("status");
							message.what = -1;
							message.obj = status;
						}
						handler.sendMessage(message);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void checkCity() {
		// The reply's content is never read; any non-empty reply that parses as JSON sends -100 to
		// open the picker.
		HttpUtils.doGetAsyn(Config.URL + "/app-api/?url=/inquire/city", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				if (result != null && !result.equals("")) {
					JSONObject jobject;
					try {
						jobject = new JSONObject(result);
						jobject.toString();
						handler.sendEmptyMessage(-100);
						Log.i("wjj", "》》》》》》》》当前城市不可以配送");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/************************  轮播图 *****************************/
	public static final ArrayList<AdJSONPojo> bannerList = new ArrayList<AdJSONPojo>();  //存放服务端banner广告数据
	
	@Override
	public void onStart() {
		// The adapter's banner rotation runs only between onStart and onStop.
		adapter.startAd();
		super.onStart();
	}

	

	@Override
	public void onStop() {
		adapter.stopAd();
		super.onStop();
	}
	/*************************XListView  ***********************************/
	@Override
	public void onRefresh() {
		// After 2 seconds the list restarts at page 1 in replace mode. onLoad stops the pull
		// indicators as soon as the request is sent, not when its reply is handled.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				isloadMore = false;
				initData(page);
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Requests the next page in append mode and also calls adapter.initAd.
				page = page + 1;
				isloadMore = true;
				initData(page);
				adapter.initAd();
				onLoad();
			}
		}, 2000);
	}
	/**
	 * 加载完成
	 */
	protected void onLoad() {
		home_xListView.stopRefresh();
		home_xListView.stopLoadMore();
		home_xListView.setRefreshTime(TimeUtils.getDate());
	}
	@Override
	public void onDestroy() {
		// Unregisters both event listeners so later events no longer reach this fragment, and
		// closes the cache database opened in initView.
		removeEvents();
		if (cacheDol!=null) {
			cacheDol.closeDatabase();
		}
		super.onDestroy();
	}
}
