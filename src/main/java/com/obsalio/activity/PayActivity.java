/*
 * Starts a WeChat app payment for one order. Tapping the pay button shows a progress dialog and
 * posts the stored session values plus the order_id extra to the payment endpoint. The reply is
 * handled in processMessage under code 2018. On success, the prepay fields are copied into a
 * PayReq and sent through the shared IWXAPI instance. Otherwise error_desc is read, and one
 * specific value opens the login screen.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity{
	/**
	 * Created at field initialization with the activity as context. registerApp is then called in
	 * onCreate and again before each payment request.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private final static String TAG="MicroMsg.SDKSample.PayActivity";
	private MyProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		Button appayBtn = (Button) findViewById(R.id.appay_btn);
		appayBtn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				dialog = new MyProgressDialog(PayActivity.this, "");
				dialog.show();
				initData();

			}
		});
		// Read after the listener is attached, but clicks cannot be delivered before onCreate
		// returns, so initData always sees this value.
		order_id = getIntent().getStringExtra("order_id");
	}
private String order_id;
private void initData() {
	String uid = AppSettings.getPrefString(getApplicationContext(), "uid_key", "");
	String sid = AppSettings.getPrefString(getApplicationContext(), "sid_key", "");
 	// Form-style body built from uid, sid and token preferences, each defaulting to an empty
 	// string, plus a fixed paytype and the order id.
 	String params = "/&session[uid]="
 			+ uid
 			+ "&session[sid]="
 			+ sid 
 			+ "&paytype=wx_new_qrcode"
 			+ "&order_id=" + order_id
 			+ "&session[token]=" + AppSettings.getPrefString(getApplicationContext(), "token_key", "");
			// Code 2018 tags this request so that processMessage can match its reply.
			HttpUtils.MydoPostAsyn("/app-api/?url=/payment",
					params, 2018);

}
	/**
	 * appId and partnerId are constants. The prepay id, nonce, timestamp and signature all come
	 * from the server reply parsed in processMessage.
	 */
	private void sendPayReq(String prepay_id,String nonceStr,String sign,String timeStamp) {

		
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId ="YOUR_WECHAT_PARTNER_ID";
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;

		Log.e("orion", req.toString());
		System.out.println(req.toString());
		CustomToast.showLongToast(this, req.toString());
		msgApi.sendReq(req);
	}

	@Override
	public void processMessage(Message message) {
	
			switch (message.what) {
	
				case 2018:
					String result = (String) message.obj;
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if(jsonObject.has("data")){
							JSONObject dataJsonObject = jsonObject.getJSONObject("data");
							// partnerid and package are fetched but never used. getString throws
							// JSONException when a key is missing, so a reply lacking either key
							// skips the payment.
							dataJsonObject.getString("partnerid");
							String prepay_id = dataJsonObject.getString("prepayid");
							String nonceStr =dataJsonObject.getString("noncestr");
							String timeStamp = dataJsonObject.getString("timestamp");
							String sign = dataJsonObject.getString("sign");
							dataJsonObject.getString("package");
							sendPayReq(prepay_id, nonceStr, sign, timeStamp);
						}else{
							JSONObject json = jsonObject.getJSONObject("status");
			              String error =json.getString("error_desc");
							if(error.equals("\ufffd\ufffd\ufffd\ufffd\u02fa\ufffd\ufffd\u0479\ufffd\ufffd\ufffd")){
								Intent intent = new Intent(this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after both the success path and a caught JSONException, so the dialog
					// created by the click is closed in either case.
					dialog.dismiss();
					break;
					default:
					break;
				}
			}
}
