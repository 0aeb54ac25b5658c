/*
 * Changes the logged-in user's password. Confirming runs four checks in sequence and stops at the
 * first that fails: the old, new and confirm passwords must each be non-empty and at least 6
 * characters, and then new must equal confirm. Only then does request build the dialog and post
 * the change with the session uid and sid from preferences, tagged 3010. processMessage handles
 * that reply and depends on request having created the dialog.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity{

	private EditText  oldpassword,newpassword,confirm;
	private MyProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
	}
	private void initView(){
		findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView) findViewById(R.id.title_txt_center)).setText("修改密码");
		oldpassword=(EditText) findViewById(R.id.phoneEt);
		newpassword=(EditText) findViewById(R.id.newpassword);
		confirm=(EditText) findViewById(R.id.confirmpassword);
		((Button) findViewById(R.id.btn_sure)).setOnClickListener(listener);
	}
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 3010:
			// The status field holds a JSON string and is parsed a second time to read succeed; on
			// success the new password, as typed, is saved under both password_key and pwd_key. A
			// JSONException is only printed.
			String result= (String) msg.obj;
			try {
				JSONObject osg=new JSONObject(result);
				String content=osg.getString("status");
				JSONObject org1=new JSONObject(content);
				if(org1.getString("succeed").equals("1")){
					dialog.cancel();
					Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
					AppSettings.setPrefString(getApplicationContext(),"password_key", newpassword.getText().toString());	
					AppSettings.setPrefString(getApplicationContext(),"pwd_key", newpassword.getText().toString());
					finish();
				}else {
					dialog.cancel();
					Toast.makeText(getApplicationContext(), org1.getString(
						"error_desc"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

			break;

		default:
			break;
		}

	}
	/***
	 * 判断两次密码是否一致
	 */
	protected Integer equails() {
		// Compares the untrimmed texts; returns 1 on a match, otherwise toasts and returns 0.
		Integer flag=0;
		if (!newpassword.getText().toString()
				.equals(confirm.getText().toString())) {
			Toast.makeText(this, "你两次输入的密码不一致，请重新输入",
					Toast.LENGTH_LONG).show();
			flag=0;
		}else {
			flag=1;
		}	
		return flag;
	}
	protected  void request()
	{
		// A new dialog is made on each call, so the one cancelled in processMessage is the latest.
		dialog=new MyProgressDialog(this, "正在修改，请稍后...");
		dialog.show();
		String param = "session[uid]="
				+ AppSettings.getPrefString(getApplicationContext(),"uid_key", "")
				+ "&new_password=" + OrderDetailActivity.encode(newpassword.getText().toString())
				+ "&old_password=" + OrderDetailActivity.encode(oldpassword.getText().toString())
				+ "&session[sid]="
				+ AppSettings.getPrefString(getApplicationContext(),"sid_key", "");
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/pwd/reset_password/",
				param,3010);
	}
	/***
	 * 校验输入内容是否为空及长度是否足够
	 */
	protected Integer initetphone(EditText etphone2,int numer, String empty, String error) {
		// Returns 0 or 1 and toasts the matching message. With numer 6, empty text shows empty,
		// abc (3 chars) shows error, and abcdef returns 1. Length counts spaces, since the text is
		// not trimmed.
		Integer flag=0;
		if (etphone2.getText().toString().length() == 0) {
			Toast.makeText(this, empty,
					Toast.LENGTH_LONG).show();
			flag=0;
		} else if (etphone2.getText().toString().length() < numer) {
			Toast.makeText(this, error,
					Toast.LENGTH_LONG).show();
			flag=0;
		}else {
			flag=1;
		}
		return flag;
	}
	OnClickListener listener = new OnClickListener() {
		// Holds each check's result in turn; a 0 at any step ends the chain.
		private Integer check;

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_img_left:
				finish();
				break;
			case R.id.btn_sure:
				check=initetphone(oldpassword, 6, "您的原密码为空", "您输入的原密码有误");
				if(check!=0){
					check=initetphone(newpassword, 6, "您的新密码为空", "您输入的确认密码有误");
					if(check!=0){
						check=initetphone(confirm, 6, "您的确认密码为空", "您输入的确认密码有误");
						if(check!=0){
							check=equails();
							if(check!=0){
								Log.i("sssssssssssss",check+"");
								request();
							}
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
