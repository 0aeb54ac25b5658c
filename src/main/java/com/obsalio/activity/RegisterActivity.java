/*
 * Registers a new account by phone number in two stages, each a chain of asynchronous requests
 * whose numeric tag selects a case in processMessage, where success fires the next request. The
 * code button runs 999 to check the number is unregistered, then 1008 to send the SMS and start a
 * 60-second button countdown. The register button runs 1004 to recheck the number, 1006 to verify
 * the SMS code, 1005 to check a referrer if one was entered, and 1007 to sign up. Handlers read
 * the String snapshots taken at click time, and the progress dialog spans the whole registration
 * chain.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeCount;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

	private EditText phone;
	private EditText code;
	private EditText tuijianren;
	private EditText pwd;
	private String phoneStr;
	/**
	 * Trimmed inputs captured on click and read by the reply handlers; tjrPhone holds the referrer
	 * while its check is pending and is cleared if that check fails.
	 */
	private String pwdStr, codeStr, tuijianStr, tjrPhone;
	private Button codeBtn;
	private MyProgressDialog dialog;
	private TextView register_protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		codeBtn = (Button) findViewById(R.id.getCode);
		findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView) findViewById(R.id.title_txt_center)).setText("注册");

		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.pwd);
		code = (EditText) findViewById(R.id.code);
		tuijianren = (EditText) findViewById(R.id.tuijianren);
		// Shown only for registration; each failing step of the chain dismisses it, while success
		// finishes the activity instead.
		dialog = new MyProgressDialog(this, "正在注册，请稍后...");
		register_protocol = (TextView) findViewById(R.id.register_protocol);
		register_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		register_protocol.getPaint().setAntiAlias(true);// 抗锯齿
		register_protocol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterActivity.this,
						PublicSettingActivty.class);
				i.putExtra("whereFrom", "RegisterActivity");
				startActivity(i);
			}
		});
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.getCode:// 获取验证码
			phoneStr = phone.getText().toString().trim();
			// Only length is checked: an 11-character entry passes and 10 or 12 fail, whatever the
			// characters are.
			if (phoneStr.trim().length() == 11) {
				HttpUtils.MydoGetAsyn("/app-api/?url=/inquire/mobile/&mobile="+phoneStr, 999);
			} else {
				CustomToast.showShortToast(this, "请输入正确的手机号码");
			}
			break;
		case R.id.register_btn:// 注册
			phoneStr = phone.getText().toString().trim();
			pwdStr = pwd.getText().toString().trim();
			codeStr = code.getText().toString().trim();
			tuijianStr = tuijianren.getText().toString().trim();
			// Checks run phone, then password, then code, and only the first failure is toasted; a
			// 6-character password passes, while 5 or 21 fail.
			if (phoneStr.trim().length() == 11) {
				if (pwdStr.length() >= 6 && pwdStr.length() <= 20) {
					if (codeStr.length() > 0) {
						dialog.show();
						HttpUtils.MydoGetAsyn("/app-api/?url=/inquire/mobile/&mobile="+phoneStr, 1004);
					} else {
						CustomToast.showShortToast(this, "请输入正确的验证码");
					}
				} else {
					CustomToast.showShortToast(this, "请输入6到20位的密码");
				}
			} else {
				CustomToast.showShortToast(this, "请输入正确的手机号码");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void processMessage(Message msg) {
		Map<String, ?> map = null;
		switch (msg.what) {
		case 999:
			map = ParseUtils.publicParse(RegisterActivity.this,msg.obj.toString());
			// A succeed of 1 means the number exists, so no SMS is sent; any other value requests
			// the code with flag=register, answered as 1008.
			if (Integer.parseInt(map.get("succeed").toString()) == 1 ) {// 手机号已注册
				CustomToast.showShortToast(RegisterActivity.this, "该手机号已注册");
			} else{
				//未注册，发送验证码
				HttpUtils.MydoGetAsyn("/app-api/?url=/sms/&act=send&mobile="+ phoneStr + "&flag=register", 1008);
			}
			break;
		case 1004://判断是否注册过
			map = ParseUtils.publicParse(RegisterActivity.this,msg.obj.toString());
			if (Integer.parseInt(map.get("succeed").toString()) == 1 ) {// 注册过
				CustomToast.showShortToast(RegisterActivity.this, "该手机号码已注册");
				dialog.dismiss();
			}else{//没注册过
				HttpUtils.MydoGetAsyn("/app-api/?url=/sms/&act=check&mobile="+ phoneStr + "&mobile_code="+ codeStr, 1006);
			}
			break;
		case 1005://判断推荐人是否存在
			map = ParseUtils.publicParse(RegisterActivity.this,msg.obj.toString());
			if (Integer.parseInt(map.get("succeed").toString()) == 1) {// 存在
				String str = "/&name=" + phoneStr + "&password=" + OrderDetailActivity.encode(pwdStr)+ "&recuser="+tjrPhone;
				HttpUtils.MydoPostAsyn("/app-api/?url=/user/signup",str, 1007);
			}else{//推荐人不存在
				CustomToast.showShortToast(RegisterActivity.this, "请输入有效的推荐人手机号码");
				dialog.dismiss();
				tjrPhone="";
			}
			break;
		case 1006://验证手机号码 回调
			Log.i("wjj", msg.obj.toString());
			map = ParseUtils.publicParse(RegisterActivity.this,msg.obj.toString());
			if (Integer.parseInt(map.get("succeed").toString()) == 1 ) {// 验证正确				
				// Branches on the field's current length; a filled referrer inserts the 1005
				// existence check before signup.
				if (tuijianren.length() > 0) { // 填了推荐人
					HttpUtils.MydoGetAsyn("/app-api/?url=/inquire/mobile/&mobile="+ tuijianStr, 1005);
					// Set after the request is issued; the 1005 handler reads it when the reply
					// arrives and sends it as recuser.
					tjrPhone=tuijianStr;
				} else {// 没填推荐人
					String str = "/&name=" + phoneStr + "&password=" + OrderDetailActivity.encode(pwdStr);
					HttpUtils.MydoPostAsyn("/app-api/?url=/user/signup",str, 1007);
				}
			}else{
				CustomToast.showShortToast(RegisterActivity.this, "验证错误");
				dialog.dismiss();
			}
			break;
		case 1007://注册
			map = ParseUtils.publicParse(RegisterActivity.this,msg.obj.toString());
			if (Integer.parseInt(map.get("succeed").toString()) == 1 ) {// 注册成功
				CustomToast.showShortToast(RegisterActivity.this, "注册成功！");
				// The phone is saved under user_key before LoginActivity opens with the liulang
				// source extra, and finish drops this screen.
				AppSettings.setPrefString(RegisterActivity.this, "user_key", phoneStr);// 手机号码
				Intent i=new Intent(RegisterActivity.this, LoginActivity.class);
				i.putExtra("liulang", "RegisterActivity");// 标记来源为注册页面
				startActivity(i);
				finish();
			}else{
				CustomToast.showShortToast(RegisterActivity.this, "注册失败！");
				dialog.dismiss();
			}
			break;
		case 1008://获取验证码
			HashMap<String, String> msgHashMap=ParseUtils.parseMSG(msg.obj.toString());
			// 1008 is parsed with parseMSG, not publicParse; failed shows the server's error_desc,
			// otherwise TimeCount runs 60000 ms in 1000 ms ticks on codeBtn.
			if(msgHashMap.get("message").toString().equals("failed")){
				CustomToast.showShortToast(this, msgHashMap.get("error_desc").toString());
			}else {
				new TimeCount(60000L, 1000L, codeBtn, "重新获取").start();
				CustomToast.showShortToast(this, "验证码已发送");
			}
			break;
		default:
			break;
		}
	}

	// 点击事件的监听器

	OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_img_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
