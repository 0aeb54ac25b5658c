/*
 * Shows orders that are out for delivery, one row per order, where each order is a list of
 * OrderEntity goods lines. getView fills either the single-goods block or a horizontally scrolled
 * image strip for multi-goods orders, then calls bindActions for the buttons, which subclasses
 * override. Confirming receipt posts to the server; on success the order is removed from the
 * backing list, and the handler shows a toast and refreshes the rows. One progress dialog, made in
 * the constructor, is shown for each confirm request.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.CommentActivity;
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

/**
 * 我的订单 - 配送中：确认收货、去评价
 */
public class OrderExpressedAdapter extends BaseAdapter {
	protected Context context;
	// 数组中的每一项又是一个OrderEntity类型的ArrayList
	private ArrayList<ArrayList<OrderEntity>> arraylist;
	private LayoutInflater inflater;
	private MyProgressDialog dialog;

	/**
	 * Code 200 follows a confirmed receipt and -1 a failure; notifyDataSetChanged makes the row
	 * removed in affirmReceived disappear.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				CustomToast.showShortToast(context, "成功确认订单！");
				notifyDataSetChanged();
				break;
			case -1:
				CustomToast.showShortToast(context, "订单确认失败！");
				break;
			default:
				break;
			}
		}
	};

	public OrderExpressedAdapter(Context context,
			ArrayList<ArrayList<OrderEntity>> arraylist) {
		this.context = context;
		this.arraylist = arraylist;
		this.inflater = LayoutInflater.from(context);
		// One dialog per adapter, reused for every confirm request.
		dialog = new MyProgressDialog(context, "");
	}

	public void setArraylist(ArrayList<ArrayList<OrderEntity>> arraylist) {
		this.arraylist = arraylist;
	}

	/**
	 * Counts orders, not goods lines.
	 */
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
		ArrayList<OrderEntity> list = arraylist.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_myorder_xlistview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.goodImage = (ImageView) convertView.findViewById(R.id.goodsImage);
			viewHolder.pay_state_tv = (TextView) convertView.findViewById(R.id.pay_state_tv);
			viewHolder.total_goods_tv = (TextView) convertView.findViewById(R.id.total_goods_tv);
			viewHolder.shouldPaly_tv = (TextView) convertView.findViewById(R.id.shouldPaly_tv);
			viewHolder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
			viewHolder.nowPlay_btn = (Button) convertView.findViewById(R.id.nowPlay_btn);
			viewHolder.cannelOrder_btn = (Button) convertView.findViewById(R.id.cannelOrder_btn);
			viewHolder.delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
			viewHolder.singe_item = (LinearLayout) convertView.findViewById(R.id.singe_item);
			viewHolder.multy_item = (LinearLayout) convertView.findViewById(R.id.multi_item);
			viewHolder.addScrollView = (HorizontalScrollView) convertView.findViewById(R.id.addScrollView);
			viewHolder.pay_state_tv2 = (TextView) convertView.findViewById(R.id.pay_state_tv2);
			viewHolder.total_goods_tv2 = (TextView) convertView.findViewById(R.id.total_goods_tv2);
			viewHolder.shouldPaly_tv2 = (TextView) convertView.findViewById(R.id.shouldPaly_tv2);
			viewHolder.nowPlay_btn2 = (Button) convertView.findViewById(R.id.nowPlay_btn2);
			viewHolder.cannelOrder_btn2 = (Button) convertView.findViewById(R.id.cannelOrder_btn2);
			viewHolder.delete_btn2 = (Button) convertView.findViewById(R.id.delete_btn2);
			viewHolder.time_goods_tv = (TextView) convertView.findViewById(R.id.time_goods_tv);
			viewHolder.time_goods_tv2 = (TextView) convertView.findViewById(R.id.time_goods_tv2);
			viewHolder.order_id_tv = (TextView) convertView.findViewById(R.id.order_id_tv);
			viewHolder.order_id_tv2 = (TextView) convertView.findViewById(R.id.order_id_tv2);
			viewHolder.order_bang_txt = (TextView) convertView.findViewById(R.id.order_bang_txt);
			viewHolder.order_num_txt = (TextView) convertView.findViewById(R.id.order_num_txt);
			viewHolder.order_desc = (TextView) convertView.findViewById(R.id.order_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row still holds the previous order's image strip;
		// the delete buttons are never shown here.
		viewHolder.addScrollView.removeAllViews();
		viewHolder.delete_btn.setVisibility(View.GONE);
		viewHolder.delete_btn2.setVisibility(View.GONE);
		OrderEntity orderEntity = null;
		// An order with three goods lines takes this path and sums goods_number, so counts 1, 2
		// and 1 show 共4件商品.
		if (list.size() > 1) {// 多个商品
			viewHolder.multy_item.setVisibility(View.VISIBLE);
			viewHolder.singe_item.setVisibility(View.GONE);
			int goodsCount = 0;
			LinearLayout linear = new LinearLayout(context);
			linear.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			for (int i = 0; i < list.size(); i++) {
				orderEntity = list.get(i);
				// Order number and time are rewritten on every pass, so the values of the last
				// line are the ones shown.
				viewHolder.order_id_tv2.setText("订单编号：" + orderEntity.getOrder_sn());
				viewHolder.time_goods_tv2.setText(orderEntity.getOrder_time());
				ImageView imageView = new ImageView(context);
				// Thumbnails are 100x80 dp, while the 5-unit side margins are raw pixels, not dp.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(context, 100),
						DensityUtils.dp2px(context, 80));
				layoutParams.setMargins(5, 0, 5, 0);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				linear.addView(imageView);
				ImageLoader.getInstance().displayImage(orderEntity.getGoods_thumb(), imageView);
				// goods_number must be a numeric string for Integer.parseInt.
				goodsCount += Integer.parseInt(orderEntity.getGoods_number());
				// Copied to a final local so that each thumbnail's listener opens its own line's
				// order.
				final String order_id = orderEntity.getOrder_id();
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openDetail(order_id);
					}
				});
			}
			viewHolder.addScrollView.addView(linear);
			viewHolder.total_goods_tv2.setText("共" + goodsCount + "件商品");
			// The paid total comes from the last line, since orderEntity is left at the final loop
			// item.
			viewHolder.shouldPaly_tv2.setText("实付：" + orderEntity.getTotal_fee());
		} else {// 单个商品
			viewHolder.multy_item.setVisibility(View.GONE);
			viewHolder.singe_item.setVisibility(View.VISIBLE);
			orderEntity = list.get(0);
			// goods_type "1" shows the pound line; INVISIBLE, unlike GONE, keeps the view's space
			// in the layout.
			if ("1".equals(orderEntity.getGoods_type())) {// 套餐榜数
				viewHolder.order_bang_txt.setText("磅数 X " + orderEntity.getGoods_format_pound());
				viewHolder.order_bang_txt.setVisibility(View.VISIBLE);
			} else {
				viewHolder.order_bang_txt.setVisibility(View.INVISIBLE);
			}
			viewHolder.order_num_txt.setText("数量 X " + orderEntity.getGoods_number());
			viewHolder.order_desc.setText(orderEntity.getGoods_desc());
			viewHolder.order_id_tv.setText("订单编号：" + orderEntity.getOrder_sn());
			viewHolder.time_goods_tv.setText(orderEntity.getOrder_time());
			viewHolder.goodImage.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(orderEntity.getGoods_thumb(), viewHolder.goodImage);
			viewHolder.total_goods_tv.setText("共" + orderEntity.getGoods_number() + "件商品");
			// 积分兑换的商品显示兑换的积分数值
			if ("exchange_goods".equals(orderEntity.getBuy_type())) {
				viewHolder.shouldPaly_tv.setText("积分：" + orderEntity.getIntegral());
			} else {
				viewHolder.shouldPaly_tv.setText("实付：" + orderEntity.getTotal_fee());
			}
			viewHolder.goodsName.setText(orderEntity.getGoods_name());
		}

		// Final copy for the listeners; after the multi-goods branch it is the order's last line.
		final OrderEntity orderEntitys = orderEntity;
		// Both status labels are set because either block may be the visible one.
		viewHolder.pay_state_tv.setText(orderEntity.getCustom_order_status());
		viewHolder.pay_state_tv2.setText(orderEntity.getCustom_order_status());
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(orderEntitys.getOrder_id());
			}
		});

		// Called last, so an override can change the buttons after the shared fields are bound.
		bindActions(viewHolder, orderEntitys, position);
		return convertView;
	}

	/** The row's buttons: 确认收货, and 去评价 while a comment is allowed. */
	protected void bindActions(ViewHolder viewHolder, final OrderEntity orderEntitys, final int position) {
		// 确认收货
		OnClickListener received = new OnClickListener() {
			@Override
			public void onClick(View v) {
				affirmReceived(orderEntitys, position);
			}
		};
		// The single and multi button sets get the same actions because either block may be the
		// visible one.
		viewHolder.cannelOrder_btn.setText("确认收货");
		viewHolder.cannelOrder_btn2.setText("确认收货");
		viewHolder.cannelOrder_btn.setOnClickListener(received);
		viewHolder.cannelOrder_btn2.setOnClickListener(received);

		// 去评价，allow_comment为"1"时可评价
		if ("1".equals(orderEntitys.getAllow_comment())) {
			OnClickListener comment = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommentActivity.class);
					// Passes the row position along with the order_id; OrderReceivedAdapter sends
					// only the order_id.
					intent.putExtra("position", position);
					intent.putExtra("order_id", orderEntitys.getOrder_id());
					context.startActivity(intent);
				}
			};
			viewHolder.nowPlay_btn.setText("去评价");
			viewHolder.nowPlay_btn2.setText("去评价");
			viewHolder.nowPlay_btn.setOnClickListener(comment);
			viewHolder.nowPlay_btn2.setOnClickListener(comment);
			viewHolder.nowPlay_btn.setVisibility(View.VISIBLE);
			viewHolder.nowPlay_btn2.setVisibility(View.VISIBLE);
		} else {
			viewHolder.nowPlay_btn.setVisibility(View.GONE);
			viewHolder.nowPlay_btn2.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the row click and the thumbnail clicks as the one way into MyOrderDetailActivity.
	 */
	protected void openDetail(String order_id) {
		Intent intent = new Intent(context, MyOrderDetailActivity.class);
		intent.putExtra("order_id", order_id);
		context.startActivity(intent);
	}

	/**
	 * 确认收货
	 */
	private void affirmReceived(OrderEntity orderEntity, final int position) {
		// 判断订单是否已经发货
		if ("未发货".equals(orderEntity.getShipping_status())) {
			CustomToast.showShortToast(context, "正在为您安排发货...");
			return;
		}
		// Shown before the request and cancelled first thing in the callback, whatever the result.
		dialog.show();
		String param = "/&session[uid]="
				+ AppSettings.getPrefString(context, "uid_key", "")
				+ "&session[sid]="
				+ AppSettings.getPrefString(context, "sid_key", "")
				+ "&act=affirm_received&order_id=" + orderEntity.getOrder_id();
		// The callback counts the request as a success only when publicParse's succeed value reads
		// "1" after toString.
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/user/myorder", param,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						dialog.cancel();
						Object succeed = ParseUtils.publicParse(context, result).get("succeed");
						if (succeed != null && "1".equals(succeed.toString())) {
							// Removes by the position captured when the row was bound; the rows
							// change on screen only after message 200 calls notifyDataSetChanged.
							arraylist.remove(position);
							handler.sendEmptyMessage(200);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				});
	}

	/**
	 * Protected so OrderReceivedAdapter's bindActions can reach the buttons; fields ending in 2
	 * belong to the multi-goods block.
	 */
	protected static class ViewHolder {
		ImageView goodImage;
		TextView pay_state_tv, pay_state_tv2;
		TextView total_goods_tv, total_goods_tv2;
		TextView shouldPaly_tv, shouldPaly_tv2;
		TextView goodsName;
		Button nowPlay_btn, nowPlay_btn2;
		Button cannelOrder_btn, cannelOrder_btn2;
		Button delete_btn, delete_btn2;
		TextView order_bang_txt, order_num_txt, order_desc;
		TextView time_goods_tv, time_goods_tv2, order_id_tv, order_id_tv2;
		LinearLayout singe_item, multy_item;
		HorizontalScrollView addScrollView;
	}
}
