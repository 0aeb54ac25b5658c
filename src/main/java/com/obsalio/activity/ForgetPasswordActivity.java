/*
 * Runs the forgotten-password screen as a chain of asynchronous requests, where each request code
 * passed to HttpUtils is answered by the matching case in processMessage, which then sends the
 * next request. The code button checks that the number is registered (999), asks for an SMS code
 * (1008) and starts a countdown on the button. Confirming checks the form, shows a progress
 * dialog, checks the number again (1000), checks the typed code (1006) and posts the new password
 * (1020). The later cases read the phone, password and code fields, so onclick must fill them
 * before the chain starts.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.ForgetPwdPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.util.TimeCount;
import com.obsalio.util.UserUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.HashMap;

/**
 * Function:忘记密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity {
	private EditText code_edt, phone_edt, pwd_edt, pwd_edt2;
	/**
	 * Only the confirm branch of onclick creates this dialog, and cases 1000, 1006 and 1020
	 * dismiss it, so those cases rely on that branch having run first.
	 */
	private MyProgressDialog dialog;
	private Button btn_sure,get_confirCode;

	/**
	 * Copies of the form taken when a button is pressed; the response cases build their URLs from
	 * these, so edits made while a request is pending are not sent.
	 */
	private String phoneStr, pwdStr, pwdStr2, codeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	private void initView() {
	
		get_confirCode = (Button) findViewById(R.id.get_confirCode);
		findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView) findViewById(R.id.title_txt_center)).setText("忘记密码");

		// 手机号码
		phone_edt = (EditText) findViewById(R.id.phone_edt);
		code_edt = (EditText) findViewById(R.id.code_edt);
		pwd_edt = (EditText) findViewById(R.id.pwd_edt);
		pwd_edt2 = (EditText) findViewById(R.id.pwd_edt2);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 999:
			HashMap<String, Object> hashMap = ParseUtils.publicParse(this,
					msg.obj.toString());
			// The succeed value is turned into text and parsed, so a missing key or a non-numeric
			// value throws here; any value other than 1 counts as an unregistered number.
			int Succeed = Integer.parseInt(hashMap.get("succeed").toString());
			if (Succeed != 1) {
				CustomToast.showShortToast(this, "该手机号未注册");
				return;
			}
			// The number is registered, so an SMS code is requested with the forget flag; the
			// reply comes back as case 1008.
			String phone = "/app-api/?url=/sms/&act=send&mobile=" + phoneStr
					+ "&flag=forget";
			HttpUtils.MydoGetAsyn(phone, 1008);
			break;
		case 1000:
			HashMap<String, Object> hashMap1 = ParseUtils.publicParse(this,
					msg.obj.toString());
			int Succeed1 = Integer.parseInt(hashMap1.get("succeed").toString());
			if (Succeed1 != 1) {
				dialog.dismiss();
				CustomToast.showShortToast(this, "该手机号未注册");
				return;
			}
			// Registration passed during confirm, so the typed code is checked next; the reply
			// comes back as case 1006.
			String code = "/app-api/?url=/sms/&act=check&mobile=" + phoneStr
					+ "&mobile_code=" + codeStr;
			HttpUtils.MydoGetAsyn(code, 1006);
			break;
		case 1006:
			HashMap<String, Object> hashMap2 = ParseUtils.publicParse(this,
					msg.obj.toString());
			int Succeed2 = Integer.parseInt(hashMap2.get("succeed").toString());
			if (Succeed2 != 1) {
				dialog.dismiss();
				CustomToast.showShortToast(this, "验证错误");
			} else {
				// Both passwords go through OrderDetailActivity.encode before they are added to
				// the form body.
				String params = "/&mobile=" + phoneStr + "&password=" + OrderDetailActivity.encode(pwdStr)
						+ "&password2=" + OrderDetailActivity.encode(pwdStr2);
				HttpUtils.MydoPostAsyn("/app-api/?url=/user/pwd/forget_password",
						 params, 1020);
			}
			break;
		case 1020:
			// The dialog is dismissed before parsing, so it closes whether the change succeeds or
			// fails.
			dialog.dismiss();
			ForgetPwdPojo pojo = new Gson().fromJson(msg.obj.toString(),
					ForgetPwdPojo.class);

			if (pojo.getStatus().getSucceed() == 1) {
				CustomToast.showShortToast(this, "密码修改成功");
				// On success the phone number is stored under user_key and the new password under
				// both pwd_key and password_key, then the login screen opens and this one closes.
				AppSettings.setPrefString(getApplicationContext(),"user_key", phoneStr);// 缓存用户名
				AppSettings.setPrefString(this,"pwd_key", pwdStr);// 缓存密码
				AppSettings.setPrefString(this,"password_key", pwdStr);// 缓存密码

				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				finish();
			} else {
				CustomToast.showShortToast(this, "密码修改失败");
			}
			break;
		case 1008:
			HashMap<String, String> hashMap3 = ParseUtils.parseMSG(msg.obj
					.toString());
			// A message of failed shows the server's error_desc and returns early, so no countdown
			// starts and the button stays usable.
			if (hashMap3.get("message").toString().equals("failed")) {
				CustomToast.showShortToast(this,
						hashMap3.get("error_desc").toString() + "");
				return;
			}
			// A total of 60000 ms with 1000 ms ticks gives a 60-step countdown on the code button,
			// with the retry label passed to TimeCount.
			new TimeCount(60000L, 1000L, get_confirCode, "重新获取").start();
			CustomToast.showShortToast(this, "验证码已发送");
			break;
		default:
			break;
		}
	}

	/**
	 * initView attaches this listener only to the back arrow.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sure:
				phoneStr = phone_edt.getText().toString().trim();
				if(UserUtils.isMobileNO(phoneStr)){
					HttpUtils.MydoGetAsyn("/app-api/?url=/inquire/mobile/&mobile="+phoneStr,1000);
				}else{
					CustomToast.showShortToast(ForgetPasswordActivity.this, "请输入正确的手机号码");
					return ;
				}
				
				break;

			case R.id.title_img_left:
				finish();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * The code button needs only an 11-character number, while confirm also needs a non-empty code
	 * and two equal passwords before any request is sent.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.get_confirCode:
			phoneStr = phone_edt.getText().toString().trim();
			if (phoneStr.trim().length() != 11) {
				CustomToast.showShortToast(this, "请输入正确的手机号码");
			}else{
				String num = "/app-api/?url=/inquire/mobile/&mobile="+ phoneStr;
				HttpUtils.MydoGetAsyn(num, 999);
			}
			break;

		case R.id.btn_sure:
			phoneStr = phone_edt.getText().toString().trim();
			pwdStr = pwd_edt.getText().toString().trim();
			pwdStr2 = pwd_edt2.getText().toString().trim();
			codeStr = code_edt.getText().toString().trim();

			// Each failed check shows a toast and breaks out, so no dialog appears and no request
			// is sent.
			if (phoneStr.trim().length() != 11) {
				CustomToast.showShortToast(this, "请输入正确的手机号码");
				break;
			}

			if (codeStr.length() <= 0) {
				CustomToast.showShortToast(this, "验证码不能为空");
				break;
			}

			if (pwdStr == null || pwd_edt2 == null || !pwdStr.equals(pwdStr2)) {
				CustomToast.showShortToast(this, "您输入的密码不一致");
				break;
			}
			
			if (phoneStr.trim().length() != 11) {
				CustomToast.showShortToast(this, "请输入正确的手机号码");
				break;
			}
			dialog = new MyProgressDialog(this, "请稍后，正在修改...");
			dialog.show();

			String num = "/app-api/?url=/inquire/mobile/&mobile="+ phoneStr;
			HttpUtils.MydoGetAsyn(num, 1000);
			break;
		}
	}

	/**
	 * 读取验证码
	 */
	protected void checkCode() {
		codeStr = code_edt.getText().toString().trim();
	}
}
