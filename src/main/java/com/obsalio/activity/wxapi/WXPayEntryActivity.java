/*
 * Receives WeChat SDK results and turns a payment response into a server callback and a jump to
 * MyOrderActivity. onCreate creates the SDK handler and feeds it the incoming intent, which
 * dispatches to onResp. A success code sends an asynchronous post whose reply is handled in
 * processMessage under code 2019. Cancel and other codes go straight to the order list, and this
 * activity finishes after routing.
 */
package com.obsalio.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obsalio.activity.MyOrderActivity;
import com.obsalio.activity.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private TextView result;
    private MyProgressDialog dialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_result);
    	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.handleIntent(getIntent(), this);
        
        result = (TextView)findViewById(R.id.result);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the latest one, then lets the SDK
		// dispatch it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: 微信支付的回调
		if (resp.getType() == 5) {
			
			// errCode is compared as text: "0" starts the server callback, "-2" counts as cancel,
			// and any other value as failure. The progress dialog is shown for every pay response.
			String codeString = String.valueOf(resp.errCode);
			CustomToast.showShortToast(this, "支付状态" + codeString);
			dialog = new MyProgressDialog(this, "");
			dialog.show();
			
			if (codeString.equals("0")) {
				
				// Only this path stays open; the flow continues when the reply reaches
				// processMessage.
				initData();
				
				CustomToast.showShortToast(this, "开始调用接口");
			}else if(codeString.equals("-2")) {
				
				CustomToast.showShortToast(this, "支付取消！");
				Intent intent = new Intent(this, MyOrderActivity.class);
				intent.putExtra("id", 0);
				intent.putExtra("msgType", "order");
				startActivity(intent);
				finish();
			} else  {
				
				CustomToast.showShortToast(this, "支付失败");
				Intent intent = new Intent(this, MyOrderActivity.class);
				// Failure and cancel both open MyOrderActivity with id 0, whereas the
				// server-confirmed success later passes id 1.
				intent.putExtra("id", 0);
				intent.putExtra("msgType", "order");
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Builds the form body from the stored "uid_key", "sid_key" and "order_id" preferences, and
	 * sends empty strings for any that are missing. 2019 is the code processMessage matches for
	 * the reply.
	 */
	private void initData() {
		String uid = AppSettings.getPrefString(getApplicationContext(), "uid_key", "");
		String sid = AppSettings.getPrefString(getApplicationContext(), "sid_key", "");
		String order_id = AppSettings.getPrefString(getApplicationContext(), "order_id", "");
		String params = "/&session[uid]="
				+ uid + "&session[sid]=" + sid + "&paytype=wx_new_qrcode&order_id=" + order_id + "&act=pay_callback";
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/myorder", params, 2019);
		CustomToast.showShortToast(this, "调用接口");
	}

	@Override
	public void processMessage(Message message) {
		switch (message.what) {
		case 2019:
			String reString = (String)message.obj;
			CustomToast.showShortToast(this, "接口调用成功！");
			JSONObject object;
			try {
				// A top-level "data" key is taken as success; otherwise the text in
				// error_desc.custom_err_desc is shown. A parse failure, or a missing error field,
				// lands in the catch.
				object = new JSONObject(reString);
				if (object.has("data")) {
					CustomToast.showShortToast(this, "支付成功！");
					this.finish();
					
					Intent intent = new Intent(this, MyOrderActivity.class);
					intent.putExtra("id", 1);
					intent.putExtra("msgType", "order");
					startActivity(intent);
				}else {
					CustomToast.showShortToast(this, object.getJSONObject("error_desc").getString("custom_err_desc"));
					this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Runs after either branch or an exception, so the activity finishes and the dialog is
			// dismissed once the reply is handled.
			this.finish();
			dialog.dismiss();
			break;

		default:
			this.finish();
			break;
		}
	}
	
	
}
