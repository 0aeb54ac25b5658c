/*
 * Shows the referral-reward page: a list built from the activity endpoint's detail reply, plus
 * links to the user's own invites and to a share screen. onCreate shows a progress dialog, sets
 * the layout, wires the title bar and posts the session request. processMessage receives the reply
 * under code 2020. It turns the data array into FreeEntity rows for PersonInviteShareAdapter, or
 * reacts to an error status. It then dismisses the dialog.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.adapter.PersonInviteShareAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.FreeEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyListView;
import com.obsalio.view.MyProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInviteShareActivity extends BaseActivity {

	private MyProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown before any layout or request so it covers the whole load. Only processMessage
		// dismisses it.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		setContentView(R.layout.inviteshare);
		initView();
		initData();
	}

	private ScrollView scrollview;
	private MyListView listview;
	private void initView() {
		
		((TextView)findViewById(R.id.title_txt_center)).setText("推荐有奖");
		findViewById(R.id.title_img_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title_txt_right=(TextView) findViewById(R.id.title_txt_right);
		title_txt_right.setText("我的邀请");
		title_txt_right.setVisibility(View.VISIBLE);
		title_txt_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonInviteShareActivity.this,MyInviteActivity.class));
			}
		});
		TextView share_invite_txt=(TextView) findViewById(R.id.share_invite_txt);
		share_invite_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonInviteShareActivity.this,ShareActivity.class));
			}
		});
		
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		scrollview.smoothScrollTo(0, 0);
		listview = (MyListView)findViewById(R.id.listview);
	}
	
	
	private void initData() {
		
		// uid defaults to null while sid defaults to an empty string. String concatenation writes
		// a missing uid as the text "null".
		String params = "/&session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(), "uid_key", null)
				+ "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(), "sid_key", "")
				+ "&act=detail";
			// Code 2020 tags this request so that processMessage can match its reply.
			HttpUtils.MydoPostAsyn("/app-api/?url=/activity", params, 2020);
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 2020:
			String result = (String) message.obj;
			JSONObject datas;
			try {
				datas = new JSONObject(result);
				if(datas.has("data")){
					 // FreeEntity carries two row shapes. A banner row holds file_url in pack; a
					 // text row holds title in pack_id and content in pack_type. A data array of 3
					 // items yields 4 rows: one banner, then one text row per item.
					 ArrayList<FreeEntity> list = new ArrayList<FreeEntity>();
					 JSONArray array = datas.getJSONArray("data");
					 for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						// The first entry also carries the banner image
						if(i==0){
							FreeEntity bannerEntity = new FreeEntity();
							bannerEntity.setPack(object.getString("file_url"));
							list.add(bannerEntity);
							FreeEntity freeEntity = new FreeEntity();
							freeEntity.setPack_id(object.getString("title"));
							freeEntity.setPack_type(object.getString("content"));
							list.add(freeEntity);
						}else{
							FreeEntity freeEntity = new FreeEntity();
							freeEntity.setPack_id(object.getString("title"));
							freeEntity.setPack_type(object.getString("content"));
							list.add(freeEntity);
							
						}
					}
					 // An empty data array still sets an adapter, with no rows.
					 PersonInviteShareAdapter adapter = new PersonInviteShareAdapter(this, list);
					 listview.setAdapter(adapter);
				}else{
					// For the expired-account text, AutoLoginUtils.login is called and
					// LoginActivity is started. The toast below shows the error text in every
					// error case.
					String error = datas.getJSONObject("status").getString("error_desc");
					if(error.equals("您的帐号已过期")){
						AutoLoginUtils.login(this);
						Intent intent = new Intent(this,
								LoginActivity.class);
						startActivity(intent);
					}
					CustomToast.showShortToast(this, error);
				}
				// Dismissal happens on the success path, on the error path and in the catch. If
				// any element lacks a key, getString throws, no adapter is set and the dialog
				// still closes.
				dialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}
		
	}

}
