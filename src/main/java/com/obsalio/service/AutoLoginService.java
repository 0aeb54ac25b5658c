/*
 * Started service that, once created, signs in again with the uid and token kept in preferences.
 * It posts them to the token login endpoint and handles the reply in a callback: when succeed is
 * "1" the response goes to ParseUtils.loginParse, otherwise the password_key preference is
 * removed. Either way the service then stops itself.
 */
package com.obsalio.service;

import com.obsalio.config.Config;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;

/**
 * 自动登录的服务 
 */
public class AutoLoginService  extends Service{
	/**
	 * Stays false until the request callback sets it, so a bound client reading it through
	 * MyBinder before the response arrives sees false.
	 */
	private boolean autoResult;
	private MyBinder myBinder = new MyBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//token登录
		String autoLoginParam = "/"+"&session[uid]="+AppSettings.getPrefString(getApplicationContext(), "uid_key", "")+
				"&session[token]="+AppSettings.getPrefString(getApplicationContext(), "token_key", "");
		
		// Missing preferences fall back to empty strings, so the request is still sent.
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/user/loginByToken",
				autoLoginParam, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						Log.e("result", result);
						//登录成功
						if(ParseUtils.publicParse(getApplicationContext(),result).get("succeed").toString().equals("1")){
						    autoResult=true;
							ParseUtils.loginParse(getApplicationContext(),result);
						}else{  // 密码修改登录密码失败
							AppSettings.removePreference(getApplicationContext(), "password_key");
							autoResult = false;
						}
						stopSelf();
					}
				});
	}
	
	public class MyBinder extends Binder{
		public boolean getAutoResult(){
			return autoResult;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		 
		return super.onUnbind(intent);
	}


	
}
