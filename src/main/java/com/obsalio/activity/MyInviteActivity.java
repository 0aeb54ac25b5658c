/*
 * Loads the user's invitation records once and lists them. Both pull gestures are turned off, so
 * the XListView callbacks do nothing. The request goes out tagged 1995, and processMessage builds
 * a new adapter from the reply.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obsalio.adapter.MyInviteAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.FreeEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的邀请
*/ 
public class MyInviteActivity extends BaseActivity implements
	XListView.IXListViewListener {
	private XListView xListView;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);
		 initView();
		 initdata();

	}
	private void initView() {
		((TextView)findViewById(R.id.title_txt_center)).setText("我的邀请");
		findViewById(R.id.title_img_left).setOnClickListener(new View.OnClickListener(){

			@Override public void onClick(View v) {
				finish();
			}
			
		});
		xListView=(XListView) findViewById(R.id.invite_xListView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		
	}
	private void initdata() {
		// Sends the session with act=my_invitation; the reply arrives under 1995.
		String obj="session[uid]="+ AppSettings.getPrefString(
				getApplicationContext(), "uid_key", "")+"&session[sid]="+ AppSettings.getPrefString(
						getApplicationContext(), "sid_key", "")+"&act=my_invitation";
		HttpUtils.MydoPostAsyn("/app-api/?url=/activity", obj, 1995);
		
	}
	@Override public void processMessage(Message msg) {
		if(msg.what == 1995){
			String results = (String) msg.obj;
			JSONObject datas;
			try {
				datas = new JSONObject(results);
				if(datas.has("data")){
					ArrayList<FreeEntity> list=new ArrayList<FreeEntity>();
					// data is read as an array, and each item's points, time and desc go into the
					// FreeEntity fields pack_id, pack_type and pack.
					JSONArray array=datas.getJSONArray("data");
					if(array.length()>0){
						for(int i=0;i<array.length();i++){
							JSONObject tempobject=array.getJSONObject(i);
							FreeEntity free=new FreeEntity();
							free.setPack_id(tempobject.getString("points"));
							free.setPack_type(tempobject.getString("time"));
							free.setPack(tempobject.getString("desc"));
							list.add(free);
						}
						// A new adapter is set on every reply with items; an empty array only
						// shows a toast and leaves the list as it is.
						MyInviteAdapter adpter=new MyInviteAdapter(this, list);
						xListView.setAdapter(adpter);
					}else{
						CustomToast.showLongToast(getApplicationContext(), "您还没有邀请，赶紧去邀请吧！");
					}
				}else{
					try {
						// The account-expired text starts AutoLoginUtils.login and opens
						// LoginActivity without closing this screen; the error is toasted in every
						// case.
						String error_str = datas.getJSONObject("status").getString("error_desc");
						if(error_str.equals("您的帐号已过期")){
							AutoLoginUtils.login(this);
							Intent intent=new Intent(this, LoginActivity.class);
							startActivity(intent);
						}
						CustomToast.showShortToast(this, error_str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				// Unreadable JSON is only printed, and nothing changes on screen.
				e.printStackTrace();
			}
		}
		
	}
	@Override public void onRefresh() {
	}
	@Override public void onLoadMore() {
	}

}
