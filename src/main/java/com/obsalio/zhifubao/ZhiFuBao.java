/*
 * Takes a payment through Alipay and holds the result handling that UnionPay shares. pay() joins
 * the constructor's fields into a quoted key="value" order string, runs the blocking PayTask.pay
 * on a new thread and posts the raw answer to the main looper, where onPayResult extracts
 * resultStatus. afterPay is the single exit for both payment ways. On success it first asks the
 * server to mark the order paid through payCallback; on cancel or failure it shows a toast and
 * opens the order list directly. Every path ends in toOrders, which closes the pay screen.
 */
package com.obsalio.zhifubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.obsalio.activity.MyOrderActivity;
import com.obsalio.config.Config;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付: 用服务端给的订单信息调起支付宝, 支付成功后通知服务端(pay_callback)并打开订单列表
 * (afterPay 也处理 YinLian 的银联支付结果)
 */
public class ZhiFuBao {

	private static final String PARTNER = "ALIPAY_PARTNER_PLACEHOLDER";
	private static final String SELLER = "ALIPAY_SELLER_PLACEHOLDER";

	private Activity activity;
	private String subject;
	private String body;
	private String total_fee;
	private String out_trade_no;
	/**
	 * Bound to the main looper so that onPayResult, which shows toasts and starts activities,
	 * never runs on the payment thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ZhiFuBao(Activity activity, String subject, String body,
			String total_fee, String out_trade_no) {
		this.activity = activity;
		this.subject = subject;
		this.body = body;
		this.total_fee = total_fee;
		this.out_trade_no = out_trade_no;
	}

	/**
	 * 调起支付宝; 支付在后台线程进行, 结果回到主线程处理
	 */
	public void pay() {
		final String orderInfo = getOrderInfo();
		new Thread() {
			public void run() {
				PayTask alipay = new PayTask(activity);
				final String result = alipay.pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}.start();
	}

	private String getOrderInfo() {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + total_fee + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}

	/**
	 * 结果形如 resultStatus={9000};memo={...};result={...}: 9000 支付成功, 6001 用户取消, 其余为失败
	 */
	private void onPayResult(String result) {
		String resultStatus = "";
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				// The value sits between "{" and the part's last "}", so "resultStatus={6001}"
				// yields "6001". When no part matches, the status stays empty and counts as a
				// failure.
				resultStatus = part.substring("resultStatus={".length(),
						part.lastIndexOf("}"));
			}
		}
		afterPay(activity, "alipay", "9000".equals(resultStatus),
				"6001".equals(resultStatus));
	}

	/**
	 * 支付宝和银联共用的结果处理: 成功则通知服务端, 取消或失败则提示后打开订单列表
	 */
	public static void afterPay(Activity activity, String paytype,
			boolean success, boolean cancel) {
		if (success) {
			payCallback(activity, paytype);
		} else {
			CustomToast.showShortToast(activity, cancel ? "支付取消！" : "支付失败");
			toOrders(activity, 0);
		}
	}

	/**
	 * 通知服务端订单已用 paytype (alipay 或 upop) 付款, 订单id取自支付页的 "order_id"
	 */
	private static void payCallback(final Activity activity, String paytype) {
		String uid = AppSettings.getPrefString(activity, "uid_key", "");
		String sid = AppSettings.getPrefString(activity, "sid_key", "");
		// The order id comes from the calling activity's Intent, so the activity passed in must be
		// the one opened with "order_id".
		String order_id = activity.getIntent().getStringExtra("order_id");
		String params = "/&session[uid]=" + uid + "&session[sid]=" + sid
				+ "&paytype=" + paytype + "&order_id=" + order_id + "&act=pay_callback";
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/user/myorder", params,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						try {
							JSONObject object = new JSONObject(result);
							// Only a reply with "data" confirms the payment; any other reply, or
							// one that fails to parse, falls through to the failure toast and tab
							// 0.
							if (object.has("data")) {
								CustomToast.showShortToast(activity, "支付成功！");
								toOrders(activity, 1);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						CustomToast.showShortToast(activity, "支付失败");
						toOrders(activity, 0);
					}
				});
	}

	/**
	 * 打开订单列表的第 id 个标签并关闭支付页
	 */
	private static void toOrders(Activity activity, int id) {
		Intent intent = new Intent(activity, MyOrderActivity.class);
		// Callers pass 1 only after the server confirms a payment, and 0 for a cancel or a
		// failure.
		intent.putExtra("id", id);
		intent.putExtra("msgType", "order");
		activity.startActivity(intent);
		activity.finish();
	}
}
