/*
 * Shows the signed-in user's profile summary (membership rank and level, user name and avatar) and
 * sends taps on its entries to other screens. The inflated view is kept for the life of the
 * instance and only detached from its old parent when the view is created again. Every onStart
 * rebinds the views, rereads uid and sid from preferences, posts them to the user-info endpoint
 * and reattaches the click listeners. The network callback only wraps the raw response in a
 * Message, and the handler parses it and updates the views on the handler's thread. With no stored
 * session, any tap opens the login screen instead.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.AddressManager;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.MessageActivity;
import com.obsalio.activity.MyOrderActivity;
import com.obsalio.activity.MyPropertyActivity;
import com.obsalio.activity.PersonInviteShareActivity;
import com.obsalio.activity.PersonalInformationAcitivity;
import com.obsalio.activity.R;
import com.obsalio.activity.SettingActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PersonalFragment extends Fragment implements View.OnClickListener{
	private LinearLayout personal_address,personal_myorder,personal_prite,personal_property;
	private ImageView personal_message,personal_setting,personal_touxiang;
	private TextView vip_tv,username_tv;
	/**
	 * Kept across onCreateView calls so the same hierarchy, and the views found in it, are reused.
	 */
	private View view;
	/**
	 * 定义uid和sid
	 */
	private String uid,sid;
	/**
	 * Only assigned in onClick when a session exists, just before it is used to build intents.
	 */
	private Context context ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view is still attached to its previous container, and adding it again would
		// throw IllegalStateException, so it is removed from that parent first.
		if(view==null){
			view = inflater.inflate(R.layout.activity_personals, container,false);
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();  
	        parent.removeView(view); 
		}
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Must run before the session check, because it is what loads uid and sid, and listener()
		// needs the views it binds.
		initView();
		// The request is skipped only when both values are empty, e.g. uid "" with sid "abc" still
		// sends it.
		if(!(uid.equals("")&&sid.equals(""))){
			initData();
		}
		listener();
		
	}
	
	/**
	 * 请求个人中心数据
	 */
	private void initData() {
		// The session is sent as form-style fields in the POST body; values are concatenated
		// without encoding.
		String postData = "/&session[uid]="+uid+"&session[sid]="+sid;
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/user/info", postData, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Log.i("wjjs", result);
				Message msg = new Message();
				// The what value 1 is the only case the handler acts on; obj carries the unparsed
				// response.
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		
	}
	private void listener() {
		personal_address.setOnClickListener(this);;
		personal_message.setOnClickListener(this);
		personal_myorder.setOnClickListener(this);
		personal_prite.setOnClickListener(this);
		personal_property.setOnClickListener(this);
		personal_setting.setOnClickListener(this);
		personal_touxiang.setOnClickListener(this);
		
	}
	private void initView() {
		personal_address = (LinearLayout) view.findViewById(R.id.personal_address);
		personal_message = (ImageView) view.findViewById(R.id.personal_message);
		personal_myorder = (LinearLayout) view.findViewById(R.id.personal_myorder);
		personal_prite= (LinearLayout) view.findViewById(R.id.personal_prite);
		personal_property = (LinearLayout) view.findViewById(R.id.personal_property);
		personal_setting = (ImageView) view.findViewById(R.id.personal_setting);
		personal_touxiang = (ImageView) view.findViewById(R.id.personal_touxiang);
		vip_tv = (TextView) view.findViewById(R.id.vip_tv);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		
		// An empty default for both keys is what onStart and onClick treat as not logged in.
		uid = AppSettings.getPrefString(getActivity(), "uid_key", "");
		sid = AppSettings.getPrefString(getActivity(), "sid_key", "");
		
	}

	@Override
	public void onClick(View view) {
		// Same both-empty test as onStart; the login screen gets "liulang" = "yes" here, while the
		// expired-session path sends "person".
		if((uid.equals("")&&sid.equals(""))){
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("liulang", "yes");
			startActivity(intent);
		}else{
			context = getActivity();
			// Views are matched by identity against the fields bound in initView, so each branch
			// needs its view bound first.
			if(view == personal_address){//收货地址
				Intent intent  = new Intent(context, AddressManager.class);
				intent.putExtra("whereFrom", "PersonalFragment");
				startActivity(intent);
			}
			else if(view == personal_message){//消息
				Intent intent  = new Intent(context, MessageActivity.class);
				startActivity(intent);
			}
			else if(view == personal_myorder){//我的订单
				Intent intent  = new Intent(context, MyOrderActivity.class);
				startActivity(intent);
			}
			else if(view == personal_prite){//分享邀请
				Intent intent  = new Intent(context, PersonInviteShareActivity.class);
				startActivity(intent);
			}
			else if(view == personal_property){//我的资产
				Intent intent  = new Intent(context, MyPropertyActivity.class);
				startActivity(intent);
			}else if(view == personal_setting){//设置
				Intent intent  = new Intent(context, SettingActivity.class);
				startActivity(intent);
			}else if(view == personal_touxiang){//个人信息
				Intent intent  = new Intent(context, PersonalInformationAcitivity.class);
				startActivity(intent);
			}
		}
	}
	
	// 处理个人信息请求结果
	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// An empty map from publicParse means nothing is shown or changed for this
					// response.
					HashMap<String, Object> map = ParseUtils.publicParse(getActivity(), msg.obj.toString());
					Log.d("tag",msg.obj.toString());
					if(map.size()>0){
						if(map.get("succeed").toString().equals("1")){
							HashMap<String, String> hashmap = ParseUtils.vipInfoParse(msg.obj.toString());
							// With rank_name "A" and rank_level "3" this shows "A\tLv3"; a missing
							// key is concatenated as "null".
							vip_tv.setText(hashmap.get("rank_name")+"\tLv"+hashmap.get("rank_level"));
							username_tv.setText("用户名："+hashmap.get("name"));
							// The avatar is loaded only when the key is present; otherwise the
							// image view keeps its current drawable.
							if(hashmap.get("avatar")!=null){
								ImageLoader.getInstance().displayImage(hashmap.get("avatar"), personal_touxiang);
							}
							Log.i("result", "avatar:\t\t"+hashmap.get("avatar"));
						}else{
							JSONObject object;
							try {
								object = new JSONObject(msg.obj.toString());
								String error = object.getString("error_desc");
								// Only this exact error text triggers auto-login and the login
								// screen; every failure with a readable error_desc still shows it
								// as a toast, while a JSONException skips the toast.
								if(error.equals("您的帐号已过期")){
									AutoLoginUtils.login(getActivity());
									Intent intent_pf = new Intent(getActivity(), LoginActivity.class);
									intent_pf.putExtra("liulang", "person");
									startActivity(intent_pf);
								}
								
								CustomToast.showShortToast(getActivity(),error);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}
					break;

				default:
					break;
				}
			}
		};
		
}
