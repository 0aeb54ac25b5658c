/*
 * Lets the user type a voucher serial and posts it, with the stored session ids, to the add_bonus
 * endpoint; the reply comes back through processMessage under message code 2022. On success it
 * opens one of two coupon lists, chosen by the flag extra, and closes itself. On failure it either
 * shows the server's error text or starts an automatic login when the account has expired.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCouponActivity extends BaseActivity implements OnClickListener {

	private EditText coupon_id;  //代金券序列
	private String uid;
	private String sid;
	private String flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_coupon);
		
		initView();
		// flag decides which screen opens after a successful add; sid and uid fall back to empty
		// strings when they were never saved.
		flag = getIntent().getStringExtra("flag");
		sid = AppSettings.getPrefString(this, "sid_key","");		
		uid = AppSettings.getPrefString(this, "uid_key","");
	}
	
	private void initView() {
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.title_img_left).setOnClickListener(this);		
		((TextView)findViewById(R.id.title_txt_center)).setText("添加优惠券");
		coupon_id = (EditText)findViewById(R.id.coupon_id);
	}
	
	//添加代金券
	private void initData(String sid,String uid,String bonus_sn) {
		// The sid, uid and serial are joined unencoded into the form string, and 2022 is the code
		// that processMessage matches.
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/add_bonus", 
				"/&session[sid]="+sid
				+"&session[uid]="+uid
			    +"&bonus_sn="+bonus_sn, 
				2022);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			String str = coupon_id.getText().toString();
			// Only an exactly empty field is rejected, so a serial made of spaces is still sent.
			if("".equals(str)){
				CustomToast.showShortToast(AddCouponActivity.this, "代金券序列不能为空");
			}else {
				initData(sid,uid,str);
			}
			break;
			
		case R.id.title_img_left:
			finish();
			break;
		}
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 2022:
			String msg = (String) message.obj;
			try {
				JSONObject jsonObject = new JSONObject(msg);
				//添加成功
				if (jsonObject.has("data")) {
					
					// Only the exact value "perosn" routes to PersonalCouponActivity, and any
					// other flag goes to OrderCouponActivity; finish takes this screen off the
					// back stack.
					if(flag.equals("perosn")){
						Intent intent = new Intent(this,PersonalCouponActivity.class);
						startActivity(intent);
						finish();
					}else {
						Intent intent = new Intent(this,OrderCouponActivity.class);
						startActivity(intent);
						finish();
					}
					
				}
				//返回错误信息
				else {
					try {
						String error = jsonObject.getJSONObject("status").getString("error_desc");
						if (error.equals("您的帐号已过期")) {
							AutoLoginUtils.login(this);
						}else {
							CustomToast.showShortToast(AddCouponActivity.this, error);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			break;
		default:
			break;
		}
	}
}
