/*
 * Pays an order through UnionPay in two halves. getYinLianTn posts the saved uid and sid, together
 * with the pay screen's "order_id", to the payment endpoint. Once the reply carries data.tn, it
 * hands that transaction number to UPPayAssistEx.startPay. The control answers through the hosting
 * activity, which must pass the returned Intent to result(). result() turns pay_result into
 * ZhiFuBao.afterPay's success and cancel flags under paytype "upop".
 */
package com.obsalio.yinlianpayutils;

import android.app.Activity;
import android.content.Intent;

import com.obsalio.config.Config;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.zhifubao.ZhiFuBao;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付: 向服务端取交易流水号(tn)后调起银联控件, 结果在支付页的 onActivityResult 中交给 result()
 */
public class YinLian {

	/** "00" 正式环境, "01" 测试环境 */
	private static final String MODE = "01";

	private Activity activity;

	public YinLian(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 取支付页 "order_id" 订单的交易流水号, 取到后调起银联控件
	 */
	public void getYinLianTn() {
		String uid = AppSettings.getPrefString(activity, "uid_key", "");
		String sid = AppSettings.getPrefString(activity, "sid_key", "");
		String params = "/&session[uid]=" + uid + "&session[sid]=" + sid
				+ "&paytype=upop&order_id=" + orderId();
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/payment", params,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						try {
							JSONObject object = new JSONObject(result);
							// A reply without "data" counts as a refusal and shows the server's
							// error_desc; a reply that is not valid JSON ends in the catch with a
							// fixed toast.
							if (object.has("data")) {
								String tn = object.getJSONObject("data").getString("tn");
								UPPayAssistEx.startPay(activity, null, null, tn, MODE);
							} else {
								CustomToast.showShortToast(activity, object
										.getJSONObject("status").getString("error_desc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CustomToast.showShortToast(activity, "获取银联订单失败");
						}
					}
				});
	}

	/**
	 * 处理银联控件返回的 pay_result: success, fail 或 cancel
	 */
	public void result(Intent data) {
		if (data == null || data.getExtras() == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		// Any other pay_result, such as fail or none at all, gives two false flags, so afterPay
		// reports a failure.
		ZhiFuBao.afterPay(activity, "upop", "success".equalsIgnoreCase(str),
				"cancel".equalsIgnoreCase(str));
	}

	private String orderId() {
		return activity.getIntent().getStringExtra("order_id");
	}
}
