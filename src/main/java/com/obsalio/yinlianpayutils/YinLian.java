package com.obsalio.yinlianpayutils;

import android.app.Activity;
import android.content.Intent;

import com.obsalio.activity.MyOrderActivity;
import com.obsalio.config.Config;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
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
		if ("success".equalsIgnoreCase(str)) {
			payCallback();
		} else if ("cancel".equalsIgnoreCase(str)) {
			CustomToast.showShortToast(activity, "支付取消！");
			toOrders(0);
		} else {
			CustomToast.showShortToast(activity, "支付失败");
			toOrders(0);
		}
	}

	private String orderId() {
		return activity.getIntent().getStringExtra("order_id");
	}

	/**
	 * 通知服务端订单已用银联付款
	 */
	private void payCallback() {
		String uid = AppSettings.getPrefString(activity, "uid_key", "");
		String sid = AppSettings.getPrefString(activity, "sid_key", "");
		String params = "/&session[uid]=" + uid + "&session[sid]=" + sid
				+ "&paytype=upop&order_id=" + orderId() + "&act=pay_callback";
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/user/myorder", params,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						try {
							JSONObject object = new JSONObject(result);
							if (object.has("data")) {
								CustomToast.showShortToast(activity, "支付成功！");
								toOrders(1);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CustomToast.showShortToast(activity, "支付失败");
						toOrders(0);
					}
				});
	}

	/**
	 * 打开订单列表的第 id 个标签并关闭支付页
	 */
	private void toOrders(int id) {
		Intent intent = new Intent(activity, MyOrderActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("msgType", "order");
		activity.startActivity(intent);
		activity.finish();
	}
}
