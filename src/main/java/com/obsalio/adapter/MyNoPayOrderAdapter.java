/*
 * Shows a list of unpaid orders, one row per order, where each order is a list of OrderEntity
 * goods entries. getView binds a single-goods layout or a horizontally scrolling thumbnail strip
 * for multi-goods orders, and wires row, pay and cancel clicks. Pay opens GoodsPaySelectActivity
 * and stores the order id in preferences. Cancel shows a progress dialog and posts the order id
 * with the session ids. A successful reply goes through the Handler, which removes that row from
 * the shared list and refreshes the view.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.GoodsPaySelectActivity;
import com.obsalio.activity.MyOrderDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.model.OrderEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.DensityUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MyNoPayOrderAdapter extends BaseAdapter {

	/**
	 * Outer index is the row position; each inner list holds the goods entries of one order. The
	 * constructor keeps the caller's list itself, so removing a row here also changes it for the
	 * caller.
	 */
	private ArrayList<ArrayList<OrderEntity>> arraylist;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept in a field so the asynchronous cancel callback can dismiss the dialog it opened.
	 */
	private MyProgressDialog dialog;
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the adapter; row removal therefore runs on that thread, whichever thread delivers
	 * the HTTP callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 刷新mlistview
			switch (msg.what) {
			// Code 100 is sent by cannelOrder after a successful cancel; msg.obj carries the boxed
			// row position.
			case 100:
				notifyDataSetChangeds(Integer.parseInt(msg.obj.toString()));
				break;
			default:
				break;
			}
		}
	};

	public MyNoPayOrderAdapter(Context context,
			ArrayList<ArrayList<OrderEntity>> arraylist) {
		this.context = context;
		this.arraylist = arraylist;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return arraylist.size();
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		OrderEntity orderEntity = null;
		// All goods entries of the order shown in this row.
		ArrayList<OrderEntity> list = arraylist.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_myorder_xlistview_item,
					null);
			hodler = new ViewHolder();
			hodler.goodImage = (ImageView) convertView
					.findViewById(R.id.goodsImage);
			hodler.pay_state_tv = (TextView) convertView
					.findViewById(R.id.pay_state_tv);
			hodler.total_goods_tv = (TextView) convertView
					.findViewById(R.id.total_goods_tv);
			hodler.shouldPaly_tv = (TextView) convertView
					.findViewById(R.id.shouldPaly_tv);
			hodler.goodsName = (TextView) convertView
					.findViewById(R.id.goodsName);
			hodler.nowPlay_btn = (Button) convertView
					.findViewById(R.id.nowPlay_btn);
			hodler.cannelOrder_btn = (Button) convertView
					.findViewById(R.id.cannelOrder_btn);
			hodler.singe_item = (LinearLayout) convertView
					.findViewById(R.id.singe_item);
			hodler.multy_item = (LinearLayout) convertView
					.findViewById(R.id.multi_item);

			hodler.addScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.addScrollView);

			hodler.pay_state_tv2 = (TextView) convertView
					.findViewById(R.id.pay_state_tv2);
			hodler.total_goods_tv2 = (TextView) convertView
					.findViewById(R.id.total_goods_tv2);
			hodler.shouldPaly_tv2 = (TextView) convertView
					.findViewById(R.id.shouldPaly_tv2);
			hodler.nowPlay_btn2 = (Button) convertView
					.findViewById(R.id.nowPlay_btn2);
			hodler.cannelOrder_btn2 = (Button) convertView
					.findViewById(R.id.cannelOrder_btn2);
			hodler.delete_btn = (Button) convertView
					.findViewById(R.id.delete_btn);
			hodler.delete_btn2 = (Button) convertView
					.findViewById(R.id.delete_btn2);

			hodler.time_goods_tv = (TextView) convertView
					.findViewById(R.id.time_goods_tv);
			hodler.time_goods_tv2 = (TextView) convertView
					.findViewById(R.id.time_goods_tv2);
			hodler.order_id_tv = (TextView) convertView
					.findViewById(R.id.order_id_tv);
			hodler.order_id_tv2 = (TextView) convertView
					.findViewById(R.id.order_id_tv2);

			hodler.order_bang_txt = (TextView) convertView
					.findViewById(R.id.order_bang_txt);
			hodler.order_num_txt = (TextView) convertView
					.findViewById(R.id.order_num_txt);
			hodler.order_desc = (TextView) convertView
					.findViewById(R.id.order_desc);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still hold the previous order's thumbnails, so the strip is cleared
		// before it is rebuilt.
		hodler.addScrollView.removeAllViews();
		hodler.delete_btn.setVisibility(View.GONE);
		hodler.delete_btn2.setVisibility(View.GONE);
		// More than one goods entry selects the multi-goods layout. An empty inner list falls into
		// the else branch, where list.get(0) throws IndexOutOfBoundsException, so each order needs
		// at least one entry.
		if (list.size() > 1) {
			hodler.multy_item.setVisibility(View.VISIBLE);
			hodler.singe_item.setVisibility(View.GONE);
			LinearLayout linear = new LinearLayout(context);
			linear.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			/** 商品总数量 */
			int goodsCount = 0;
			ImageView imageView = null;
			// Each goods entry adds a 100x80 dp thumbnail to the strip. The order number and time
			// are rewritten on every pass, so the last entry's values remain.
			for (int i = 0; i < list.size(); i++) {
				orderEntity = list.get(i);
				final OrderEntity orderEntitys2 = orderEntity;
				hodler.order_id_tv2.setText("订单编号：" + list.get(i).getOrder_sn());
				hodler.time_goods_tv2.setText(list.get(i).getOrder_time());
				imageView = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(context, 100),
						DensityUtils.dp2px(context, 80));
				lp.setMargins(5, 0, 5, 0);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(list.get(i).getGoods_attr_id());
				linear.addView(imageView);
				ImageLoader.getInstance().displayImage(
						list.get(i).getGoods_thumb(), imageView);
				// Each thumbnail captures its own entry, but every one opens the detail screen
				// with that entry's order id.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyOrderDetailActivity.class);
						intent.putExtra("order_id", orderEntitys2.getOrder_id());
						context.startActivity(intent);
					}
				});

				// These two listeners are replaced on every pass, so the strip and scroll view end
				// up using the last entry.
				linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyOrderDetailActivity.class);
						intent.putExtra("order_id", orderEntitys2.getOrder_id());
						context.startActivity(intent);
					}
				});
				hodler.addScrollView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyOrderDetailActivity.class);
						intent.putExtra("order_id", orderEntitys2.getOrder_id());
						context.startActivity(intent);
					}
				});
				// Sums the quantity strings of all entries, for example "2" and "3" give "共5件商品".
				// A non-numeric quantity throws NumberFormatException.
				goodsCount = goodsCount
						+ Integer.parseInt(list.get(i).getGoods_number());
			}
			
			
			hodler.addScrollView.addView(linear);

			hodler.total_goods_tv2.setText("共" + goodsCount + "件商品");
			// After the loop orderEntity is the last goods entry, so the total, name and pay
			// button all use its values.
			if ("exchange_goods".equals(orderEntity.getBuy_type())) {
				hodler.shouldPaly_tv2
						.setText("合计：" + orderEntity.getOrder_amount());
			} else {
				hodler.shouldPaly_tv2
						.setText("合计：" + orderEntity.getOrder_amount());
			}

			hodler.goodsName.setText(orderEntity.getGoods_name());

			final OrderEntity orderEntitys1 = orderEntity;
			hodler.nowPlay_btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,
							GoodsPaySelectActivity.class);
					AppSettings.setPrefString(context, "order_id",
							orderEntitys1.getOrder_id());
					// The payment methods arrive as one string separated by "、"; split turns them
					// into the array passed as "paynum".
					String[] str = orderEntitys1.getPayment_list().split("、");
					intent.putExtra("paynum", str);
					intent.putExtra("type", "3");
					// substring(1) drops the first character of the fee string. An empty fee
					// throws StringIndexOutOfBoundsException.
					intent.putExtra("money",
							orderEntitys1.getTotal_fee().substring(1));
					intent.putExtra("order_id",
							orderEntitys1.getOrder_id());
					context.startActivity(intent);
				}
			});
		} else {
			hodler.multy_item.setVisibility(View.GONE);
			hodler.singe_item.setVisibility(View.VISIBLE);
			orderEntity = list.get(0);
			// Goods type "1" shows the pound line. Otherwise INVISIBLE hides it but keeps its
			// space, so the rows stay aligned.
			if (orderEntity.getGoods_type().equals("1")) {
				hodler.order_bang_txt.setText("磅数 X "
						+ orderEntity.getGoods_format_pound());
				hodler.order_bang_txt.setVisibility(View.VISIBLE);
			} else {
				hodler.order_bang_txt.setVisibility(View.INVISIBLE);
			}
			hodler.order_num_txt.setText("数量 X " + orderEntity.getGoods_number());
			hodler.order_desc.setText(orderEntity.getGoods_desc());
			hodler.order_id_tv.setText("订单编号：" + orderEntity.getOrder_sn());
			hodler.time_goods_tv.setText(orderEntity.getOrder_time());
			hodler.goodImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// Concatenating "" turns a null thumbnail URL into the text "null" instead of passing
			// null to the loader.
			ImageLoader.getInstance().displayImage(
					orderEntity.getGoods_thumb() + "", hodler.goodImage);
			if ("exchange_goods".equals(orderEntity.getBuy_type())) {
				hodler.shouldPaly_tv
						.setText("合计：" + orderEntity.getOrder_amount());
			} else {
				hodler.shouldPaly_tv
						.setText("合计：" + orderEntity.getOrder_amount());
			}

			hodler.total_goods_tv.setText("共" + orderEntity.getGoods_number()
					+ "件商品");
			hodler.goodsName.setText(orderEntity.getGoods_name());

		}

		// Holds the only entry for single-goods orders and the last entry for multi-goods orders.
		// The row click, both cancel buttons, the single-layout pay button and the status text all
		// read from it.
		final OrderEntity orderEntitys = orderEntity;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 我的订单详情
				Intent intent = new Intent(context, MyOrderDetailActivity.class);
				intent.putExtra("order_id", orderEntitys.getOrder_id());
				context.startActivity(intent);
			}
		});
		hodler.cannelOrder_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cannelOrder(orderEntitys.getOrder_id(), position);
			}
		});
		hodler.cannelOrder_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cannelOrder(orderEntitys.getOrder_id(), position);
			}
		});
		hodler.nowPlay_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 支付
				Intent intent = new Intent(context, GoodsPaySelectActivity.class);
				AppSettings.setPrefString(context, "order_id",
						orderEntitys.getOrder_id());

				String[] str = orderEntitys.getPayment_list().split("、");
				intent.putExtra("paynum", str);
				intent.putExtra("type", "3");
				intent.putExtra("money", orderEntitys.getTotal_fee()
						.substring(1));
				intent.putExtra("order_id", orderEntitys.getOrder_id());
				context.startActivity(intent);
			}
		});
		// Labels and status are set on every bind, whichever layout is visible, so a recycled row
		// never keeps stale text.
		hodler.cannelOrder_btn2.setText("取消订单");
		hodler.nowPlay_btn2.setText("立即支付");
		hodler.cannelOrder_btn.setText("取消订单");
		hodler.nowPlay_btn.setText("立即支付");
		hodler.pay_state_tv.setText(orderEntity.getCustom_order_status());
		hodler.pay_state_tv2.setText(orderEntity.getCustom_order_status());
		return convertView;
	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 */
	private void cannelOrder(String orderId, final int position) {
		// Shown until the server replies; the callback dismisses it and clears the field.
		dialog = new MyProgressDialog(context, "正在取消订单，请稍后...");
		dialog.show();
		// Form-encoded body with the session uid and sid from preferences, defaulting to empty
		// strings when unset, plus the order id.
		String urlGoods = "/&session[uid]="
				+ AppSettings.getPrefString(context, "uid_key", "")
				+ "&session[sid]="
				+ AppSettings.getPrefString(context, "sid_key", "")
				+ "&order_id=" + orderId;

		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/order/cancel", urlGoods,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						// The response is logged. The row is removed only when the server
						// cancelled the order; a refusal shows its error_desc.
						Log.i("result", result);
						dialog.dismiss();
						dialog = null;
						HashMap<String, Object> map = ParseUtils.publicParse(context, result);
						// Comparing from Integer.valueOf(1) treats a missing, null or non-Integer
						// "succeed" value as failure. A failure without error_desc returns
						// silently.
						if (!Integer.valueOf(1).equals(map.get("succeed"))) {
							if (map.containsKey("error_desc")) {
								CustomToast.showShortToast(context, (String) map.get("error_desc"));
							}
							return;
						}
						// Hands the removal to the Handler with code 100 and the row position
						// captured when getView bound this row.
						Message msg = new Message();
						msg.obj = position;
						msg.what = 100;
						handler.sendMessage(msg);
					}
				});

	}

	/**
	 * 刷新adapter
	 */
	private void notifyDataSetChangeds(int position) {
		// Uses the int overload, so it removes by index; the ListView then calls getCount and
		// getView again.
		arraylist.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Caches the child views found once per inflated row, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private ImageView goodImage;
		private TextView goodsName;
		private ImageView goodImage2;
		private TextView goodsName2;
		private LinearLayout multy_item, singe_item;
		private TextView pay_state_tv, pay_state_tv2;
		private TextView total_goods_tv, total_goods_tv2;
		private TextView shouldPaly_tv, shouldPaly_tv2;
		private Button nowPlay_btn, nowPlay_btn2;
		private Button cannelOrder_btn, cannelOrder_btn2;
		private TextView price, price2;
		private Button delete_btn, delete_btn2;
		private TextView time_goods_tv, time_goods_tv2, order_id_tv,
				order_id_tv2;
		private HorizontalScrollView addScrollView;
		private TextView order_bang_txt, order_num_txt, order_desc;
	}
}
