/*
 * Service that, once created, reads the bundled regions_new.json asset on a background thread,
 * inserts each region's id, name and parent_id through CityDol, then sets the isOnce preference to
 * "false" and stops itself. It cannot be bound, and neither constructor does anything.
 */
package com.obsalio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obsalio.activity.MainActivity;
import com.obsalio.db.CityDol;
import com.obsalio.util.AppSettings;
import com.obsalio.util.GetAssetsFile;
import com.obsalio.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfoService  extends Service {
	
	public CityInfoService(Context mContext) {
		
	}

	public CityInfoService() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		L.i("service启动了");
		writeCityInfo();
	}
	
	
	/**
	 * 数据库 插入 城市数据
	 */
	private void writeCityInfo() {
				
		// The asset read and the inserts run on a new thread so they stay off the main thread,
		// where onCreate is called.
		new Thread(){
			public void run() {
				StringBuilder json = GetAssetsFile.getJson(getApplicationContext(), "regions_new.json");
				L.i(json.toString());
				//获取城市对象
				CityDol cityDol = new CityDol(getApplicationContext());
				try {
					JSONObject job = new JSONObject(json.toString());
					JSONArray ja = job.getJSONArray("regions");
					//取出所有的城市数据 插入数据库中
					for (int i = 0; i < ja.length(); i++) {
						cityDol.insertData(ja.getJSONObject(i).getString("id"), ja.getJSONObject(i).getString("name"), 
								ja.getJSONObject(i).getString("parent_id"));
					}
					cityDol.closeDB();
				} catch (JSONException e) {
					// A JSONException is only printed; the isOnce update and stopSelf after the
					// catch still run.
					e.printStackTrace();
				}
				//插入结束将这个城市信息是否提取过的标记改为false
				AppSettings.setPrefString(getApplicationContext(), "isOnce", "false");
				//还需要将其Service注销
				stopSelf();
			};
		}.start();
	}
	
}
