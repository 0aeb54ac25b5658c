/*
 * Hosts five tab fragments in a ViewPager driven by a bottom bar of image buttons, opening on the
 * tab given by the "id" extra. Once per calendar day it posts the installed version name to the
 * server, and if the server's version differs it starts an Update that binds DownloadService
 * through connction. It finishes itself on a "closeActivity" broadcast, binds AutoLoginService
 * when launched with whereFrom "autoLogin", and needs two back presses within 3 seconds to exit.
 * initView must run before addScrollView and before the tab selection in onCreate, because both
 * use viewPager.
 */
package com.obsalio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.obsalio.adapter.ViewPageAdapter2;
import com.obsalio.base.ActivityList;
import com.obsalio.base.BaseActivity;
import com.obsalio.base.BaseApplication;
import com.obsalio.fragment.CartFragment;
import com.obsalio.fragment.ClassFragment;
import com.obsalio.fragment.HomeFragment;
import com.obsalio.fragment.PersonalFragment;
import com.obsalio.fragment.ScoreShopFragment;
import com.obsalio.service.AutoLoginService;
import com.obsalio.service.DownloadService;
import com.obsalio.service.NotificationUpdateActivity;
import com.obsalio.service.Update;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ImageView home_img;
	private ImageView home_class_img;
	private ImageView home_point_shoping_img;
	private ImageView home_cart_img;
	private ImageView home_personal_img;
	/**
	 * Static and public, so it holds the pager of whichever instance ran initView last.
	 */
	public static ViewPager viewPager;
	private ArrayList<Fragment> views;
	private ViewPageAdapter2 viewPageAdapter2;
	/**
	 * While true, bottom-bar clicks are ignored; nothing in this class sets it.
	 */
	public static boolean isflag = false;
	private Timer timer = new Timer();
	private BaseApplication app;
	private static Activity act = null;
	private String curentVersion;
	public static Intent i;
	private int id;
	private BroadcastReceiver receiver;
	private Intent serviceIntent;

	private TimerTask timeTask;

	private DownloadService.DownloadBinder binder;// 下载的服务对象 
	private boolean isBinded;// 是否绑定成功的标志
	public static final int code = 100;

	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (BaseApplication) getApplicationContext();
		initView();
		addScrollView();
		// LoginActivity sends "closeActivity" before starting a new MainActivity, so this receiver
		// keeps only the newest instance alive.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					MainActivity.this.finish();
				} catch (Exception e) {

				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("closeActivity");
		registerReceiver(receiver, filter);
		
		

		Intent intent2 = getIntent();
		if (intent2 != null) {
			// A missing extra gives 0, the home tab; the value 1 also fires EVENT_IMG_ANIMATION
			// through app.events.
			id = intent2.getIntExtra("id", 0);
			if(id == 1) {
				app.events.notifyMessage(true, "EVENT_IMG_ANIMATION", id);
			}
			// This works only because addScrollView has already set the adapter.
			viewPager.setCurrentItem(id);
		}
		if(intent2.getStringExtra("whereFrom") != null){
			if(intent2.getStringExtra("whereFrom").equals("autoLogin")){
			serviceIntent = new Intent(MainActivity.this,AutoLoginService.class);
            // conn is unbound again in onDestroy.
            bindService(serviceIntent, conn,BIND_AUTO_CREATE); 
			}
		}
		//如果上一次更新检查和现在的天数不相同，就检查更新
		if(!TimeUtils.getYMD().equals(AppSettings.getPrefString(MainActivity.this,
				"updatelasttime", ""))){
			
			// The date stamp is written right after the request is sent, so a failed check is not
			// retried until the day changes.
			getVersionCode();
			AppSettings.setPrefString(MainActivity.this,
					"updatelasttime",TimeUtils.getYMD());
			}
		
		// The Baidu silent update runs on every onCreate, independent of the daily check above.
		BDAutoUpdateSDK.silenceUpdateAction(MainActivity.this);
		
		
	}
	
	/**
	 * 获取版本号
	 */
	private void getVersionCode() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			final String param = "/&version=" + info.versionName;
		
			

			// The reply returns to processMessage under code 1030.
			HttpUtils.MydoPostAsyn("/app-api/?url=/check_version",
					param, 1030);
			curentVersion = info.versionName;
			

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 1030:
			String responseInfo = message.obj.toString();

			HashMap<String, Object> hashMap = ParseUtils
					.publicParse(MainActivity.this, responseInfo);
			// Comparing through toString accepts succeed whether the parser stored it as a number
			// or a string.
			if("1".equals(hashMap.get("succeed").toString())){
			try {
				JSONObject j = new JSONObject(message.obj.toString());

				JSONObject jv = j.getJSONObject("data");
				
				// Any difference counts as an update, not only a newer version: a server "2.0"
				// against an installed "2.1" still returns true.
				boolean isUpdate = checkVersion(jv.getString("version"));
				if (isUpdate) {
				
					// Update receives connction, so the DownloadService binding reports back to
					// this activity.
					Update u = new Update(MainActivity.this, app, connction);

					try {
						u.CheckUpdate(jv.getString("version"),
								jv.getString("url"), jv.getString("desc"),
								"Setting");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			break;
			default:
				break;
		}
	}
	
	
	/**
	 * Returns false when the package info lookup fails.
	 */
	private boolean checkVersion(String ServiceVersion) {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		boolean isUpdate = false;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			if (!ServiceVersion.equals(version)) {
				
				isUpdate = true;
			} else {
				isUpdate = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isUpdate;
	}
	
	

	/**
	 * Once bound, it keeps the download binder, registers the callback, and starts the download.
	 */
	ServiceConnection connction = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};
	/**
	 * Results from the download service are ignored.
	 */
	private NotificationUpdateActivity.ICallbackResult callback = new NotificationUpdateActivity.ICallbackResult() {

		@Override
		public void OnBackResult(Object result) {
		}
	};
	/**
	 * Holds only the AutoLoginService binding started in onCreate, and unbinds it if the service
	 * disconnects.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			unbindService(conn);
		}
		
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
		}
	};
	/**
	 * Because super is not called, nothing is saved, so the system does not restore view or
	 * fragment state for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initView() {
		 app = (BaseApplication) getApplication();
		home_img = (ImageView) findViewById(R.id.home_img);
		home_img.setOnClickListener(this);
		home_class_img = (ImageView) findViewById(R.id.home_class_img);
		home_class_img.setOnClickListener(this);
		home_point_shoping_img = (ImageView) findViewById(R.id.home_point_shoping_img);
		home_point_shoping_img.setOnClickListener(this);
		home_cart_img = (ImageView) findViewById(R.id.home_cart_img);
		home_cart_img.setOnClickListener(this);
		home_personal_img = (ImageView) findViewById(R.id.home_personal_img);
		home_personal_img.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		//设置viewPager切换速度
		ViewPagerScroller scroller = new ViewPagerScroller(this);  
		// Uses a 1000 ms scroll duration, so animated page changes take one second.
		scroller.setScrollDuration(1000);//1s  
		scroller.initViewPagerScroll(viewPager); 
		
		
		// addScrollView later raises this to 4, which keeps all five pages alive: the current page
		// plus four others.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeImag(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	private void addScrollView() {
		views = new ArrayList<Fragment>();
		views.add(new HomeFragment());
		// The insertion order fixes the page indices 0 to 4 used by changeImag, onClick,
		// CheckLogin and the "id" extra.
		views.add(new ClassFragment(MainActivity.this));
		views.add(new ScoreShopFragment(this));
		views.add(new CartFragment());
		views.add(new PersonalFragment());

		viewPageAdapter2 = new ViewPageAdapter2(getSupportFragmentManager(),
				views);
		viewPager.setAdapter(viewPageAdapter2);
		viewPager.setOffscreenPageLimit(4);
	}

	/**
	 * The selected tab gets its "_2" drawable and every other tab its "_1"; an index outside 0 to
	 * 4 changes nothing.
	 */
	public void changeImag(int type) {
		switch (type) {
		case 0:
			home_img.setImageResource(R.drawable.home_2);
			home_class_img.setImageResource(R.drawable.sort_1);
			home_point_shoping_img.setImageResource(R.drawable.shop_1);
            home_cart_img.setImageResource(R.drawable.cart_1);
			home_personal_img.setImageResource(R.drawable.mine_1);
			break;
		case 1:
			home_img.setImageResource(R.drawable.home_1);
			home_class_img.setImageResource(R.drawable.sort_2);
			home_point_shoping_img.setImageResource(R.drawable.shop_1);
            home_cart_img.setImageResource(R.drawable.cart_1);
			home_personal_img.setImageResource(R.drawable.mine_1);
			break;
			
		case 2:
			home_img.setImageResource(R.drawable.home_1);
			home_class_img.setImageResource(R.drawable.sort_1);
			home_point_shoping_img.setImageResource(R.drawable.shop_2);
            home_cart_img.setImageResource(R.drawable.cart_1);
			home_personal_img.setImageResource(R.drawable.mine_1);
			break;
		case 3:
			home_img.setImageResource(R.drawable.home_1);
			home_class_img.setImageResource(R.drawable.sort_1);
			home_point_shoping_img.setImageResource(R.drawable.shop_1);
            home_cart_img.setImageResource(R.drawable.cart_2);
			home_personal_img.setImageResource(R.drawable.mine_1);
			break;
		case 4:
			home_img.setImageResource(R.drawable.home_1);
			home_class_img.setImageResource(R.drawable.sort_1);
			home_point_shoping_img.setImageResource(R.drawable.shop_1);
            home_cart_img.setImageResource(R.drawable.cart_1);
			home_personal_img.setImageResource(R.drawable.mine_2);
			break;
		}
	}

	/**
	 * Switches tab only when the "key" preference is non-empty; otherwise the call does nothing.
	 */
	public void CheckLogin(int type) {
		if (!AppSettings.getPrefString(this, "key", "").equals("")) {
			viewPager.setCurrentItem(type);
		}
	}
	

	@Override
	public void onClick(View v) {
		if (!isflag) {
			switch (v.getId()) {
			case R.id.home_img:
				// Passing false jumps straight to the page without the one-second scroll
				// animation.
				viewPager.setCurrentItem(0,false);
				break;
			case R.id.home_class_img:
				viewPager.setCurrentItem(1,false);
				break;
			case R.id.home_point_shoping_img:
				viewPager.setCurrentItem(2,false);
				break;
			case R.id.home_cart_img:
				viewPager.setCurrentItem(3,false);
				break;
			case R.id.home_personal_img:
				viewPager.setCurrentItem(4,false);
				break;
			}
		}
	}
	

	boolean isExit = false;
	@Override
	public void onBackPressed() {
		// Pressing back at 0 s and again at 2 s exits; pressing at 0 s and 4 s shows the toast
		// twice, because the timer cleared isExit at 3 s.
		if (isExit) {
			// ActivityList.tuichu runs before this activity finishes itself.
			ActivityList.tuichu();
			MainActivity.this.finish();
		} else {
			isExit = true;
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			timeTask = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			timer.schedule(timeTask, 3000);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver is unregistered first, so a failing unbindService(conn) cannot skip it;
			// connction is in its own try, so it is unbound even if conn was never bound.
			unregisterReceiver(receiver);
			unbindService(conn);
		} catch (Exception e) {
		}
		try {
			unbindService(connction);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
