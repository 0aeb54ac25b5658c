/*
 * Logs a user in with a phone number and an SMS code. Button taps reach onclick or the title bar
 * listener, which validate input and send asynchronous requests tagged 1008 for the code and 1019
 * for the login. Replies come back through processMessage with the same tag in message.what. A
 * successful login saves uid and sid to preferences under uid_key and sid_key, the keys other
 * screens read to build session parameters, and then opens MainActivity.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeCount;
import com.obsalio.util.UserUtils;
import com.obsalio.view.CustomToast;

import java.util.HashMap;

/**
 * 动态登陆
 */
public class DongTaiLoginAcitivity extends BaseActivity{
	private Button codeBtn;
	private EditText phone_edt,code_edt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dong_tai_login_acitivity);
		initView();
		initData();
	}
	
	private void initData() {
	}
	
	
	private void initView() {
		codeBtn=(Button)findViewById(R.id.getCode);
		findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView) findViewById(R.id.title_txt_center)).setText("登录");
		TextView tv=(TextView) findViewById(R.id.title_txt_right);
		tv.setVisibility(View.VISIBLE);
		tv.setText("注册");
		tv.setOnClickListener(listener);
		phone_edt=(EditText) findViewById(R.id.phone_edt);
		code_edt=(EditText) findViewById(R.id.code_edt);
		
	}

	/**
	 * Handles the title bar: back closes the screen, and the right-hand text opens registration
	 * and closes this screen.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_img_left:
				finish();
				break;
			case R.id.title_txt_right:
				//注册
				Intent intent = new Intent(DongTaiLoginAcitivity.this,
						RegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			
		}
	};
	

	@Override
	public void processMessage(Message message) {
		HashMap<String, String> map=new HashMap<>();
		switch (message.what) {
		case 1008:
			//发送验证码
			HashMap<String,String> maps=ParseUtils.parseMSG(message.obj.toString());
			if (maps.get("message").toString().equals("failed")) {
				CustomToast.showShortToast(this, ""+maps.get("error_desc").toString());
			}else{
				TimeCount time= new TimeCount(60000, 1000,codeBtn,"重新获取");//千分之一秒
				time.start();
				CustomToast.showShortToast(this, "验证码已发送");
			}
			break;
		case 1019:
			//动态登陆
			if (Integer.parseInt(ParseUtils.publicParse(getApplicationContext(), message.obj.toString()).get("succeed").toString())==1) {
				map.clear();
				map=ParseUtils.dtLogin(this, message.obj.toString());
				AppSettings.setPrefString(getApplicationContext(), "uid_key", map.get("uid"));
				AppSettings.setPrefString(getApplicationContext(), "sid_key",map.get("sid"));
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
			}else{
				CustomToast.showShortToast(getApplicationContext(), "登录失败");
			}
			break;
		default:
			break;
		}
		
	}
	
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.getCode:
			String phoneStr = phone_edt.getText().toString();
			if (!UserUtils.isMobileNO(phoneStr)) {
				CustomToast.showShortToast(getApplicationContext(), "请输入正确的手机号码");
				return;
			}
			// Reached only for a number that passes UserUtils.isMobileNO; the reply is handled
			// under 1008 in processMessage.
			String codeParam="/&act=send&mobile="+phoneStr+"&flag=dynamicLogin";
			HttpUtils.MydoGetAsyn("/app-api/?url=/sms"+codeParam, 1008);
			break;
		// Switching to another login screen finishes this one so it is not left on the back stack.
		case R.id.putongdenglu:
			Intent intent=new Intent(DongTaiLoginAcitivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.wangjimima://忘记密码
			Intent intent2=new Intent(DongTaiLoginAcitivity.this,ForgetPasswordActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.login_btn:
			//动态登陆
			String telStr=phone_edt.getText().toString();
			String codeStr=code_edt.getText().toString();
			// Login checks only that the trimmed number has 11 characters and the code is
			// non-empty, a different test from the isMobileNO check used before sending a code.
			if (telStr.trim().length()!=11) {
				CustomToast.showShortToast(getApplicationContext(),"请输入正确的手机号码");
				return;
			}
			if (codeStr.length()<=0) {
				CustomToast.showShortToast(getApplicationContext(),"请输入正确的验证码");
				return;
			}
			//动态登陆
			String param="/&mobile="+telStr+"&mobile_code="+codeStr;
			HttpUtils.MydoPostAsyn("/app-api/?url=/user/dynamicLogin",param,1019);
			break;
		default:
			break;
		}
	}
}
