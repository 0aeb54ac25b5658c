/*
 * Shows the user's paid orders as list rows, one row per order group (an inner list of OrderEntity
 * lines). Each row lets the user open the order detail, confirm receipt, or cancel the order when
 * the server allows it. getView fills either the single-item panel or the multi-item panel of one
 * shared layout. Button clicks send asynchronous POSTs through HttpUtils, and their callbacks
 * report back through the handler's message codes. On success the callback removes the group from
 * arraylist by position, and the handler later calls notifyDataSetChanged.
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
import com.obsalio.activity.MyOrderDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.model.OrderEntity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.DensityUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.HttpUtils.CallBack;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaidOrderAdapter extends BaseAdapter{
	private Context context;
	// 数组中的每一项又是一个OrderEntity类型的ArrayList
	private ArrayList<ArrayList<OrderEntity>> arraylist;
	private LayoutInflater inflater;
	/**
	 * Single progress dialog shared by every row and request. It is shown before a request and
	 * closed either in the callback or in the handler.
	 */
	private MyProgressDialog dialog;
	private View drapView;
	
	/**
	 * A no-argument Handler is bound to the looper of the thread that builds the adapter. The HTTP
	 * callbacks talk to it only through codes: 200 means receipt was confirmed, -1 means
	 * confirmation failed, 500 means the order was cancelled, and -500 means cancelling failed or
	 * its reply could not be parsed. Only 200 and 500 trigger a list refresh.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				CustomToast.showShortToast(context, "成功确认订单！");
				notifyDataSetChangeds();;
				break;
			case -500:
				dialog.cancel();
				break;
			case 500:
				dialog.cancel();
				CustomToast.showShortToast(context, "已取消订单！");
				notifyDataSetChangeds();;
				break;
			case -1:
				CustomToast.showShortToast(context, "订单确认失败！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * There is one row per order group, not per goods line, so a group of three goods is still one
	 * row.
	 */
	public int getCount() {
		return arraylist.size();
	}


	/**
	 * The dialog is built once here and reused, so the context must be able to host a dialog for
	 * the adapter's whole life.
	 */
	public PaidOrderAdapter(Context context, ArrayList<ArrayList<OrderEntity>> arraylist) {
		this.context = context;
		this.arraylist = arraylist;
		this.inflater = LayoutInflater.from(context);
		dialog = new MyProgressDialog(context, "");
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The group is read from arraylist at call time. Every listener created here captures this
	 * position and this group, so later clicks act on the row as it was bound.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取到数据源
		final ArrayList<OrderEntity> list = arraylist.get(position);
		ViewHolder viewHolder;
		// A new row is inflated only when none is recycled. The holder then caches the views of
		// both panels, because the layout holds both and the branch below chooses which one to
		// show.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.all_myorder_xlistview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.goodImage = (ImageView) convertView
					.findViewById(R.id.goodsImage);
			viewHolder.pay_state_tv = (TextView) convertView.findViewById(R.id.pay_state_tv);
			viewHolder.total_goods_tv = (TextView) convertView.findViewById(R.id.total_goods_tv);
			viewHolder.shouldPaly_tv = (TextView) convertView.findViewById(R.id.shouldPaly_tv);
			viewHolder.goodsName = (TextView) convertView.findViewById(R.id.goodsName);
			viewHolder.nowPlay_btn = (Button) convertView
					.findViewById(R.id.nowPlay_btn);
			viewHolder.cannelOrder_btn = (Button) convertView
					.findViewById(R.id.cannelOrder_btn);
			viewHolder.singe_item = (LinearLayout) convertView.findViewById(R.id.singe_item);
			viewHolder.multy_item = (LinearLayout) convertView.findViewById(R.id.multi_item);
			viewHolder.addScrollView = (HorizontalScrollView) convertView.findViewById(R.id.addScrollView);
			
			viewHolder.pay_state_tv2 = (TextView) convertView.findViewById(R.id.pay_state_tv2);
			viewHolder.total_goods_tv2 = (TextView) convertView.findViewById(R.id.total_goods_tv2);
			viewHolder.shouldPaly_tv2 = (TextView) convertView.findViewById(R.id.shouldPaly_tv2);
			viewHolder.nowPlay_btn2 = (Button) convertView
					.findViewById(R.id.nowPlay_btn2);
			viewHolder.cannelOrder_btn2 = (Button) convertView
					.findViewById(R.id.cannelOrder_btn2);
			viewHolder.delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
			viewHolder.delete_btn2 = (Button) convertView.findViewById(R.id.delete_btn2);
			
			viewHolder.time_goods_tv = (TextView) convertView.findViewById(R.id.time_goods_tv);
			viewHolder.time_goods_tv2 = (TextView) convertView.findViewById(R.id.time_goods_tv2);
			viewHolder.order_id_tv = (TextView) convertView.findViewById(R.id.order_id_tv);
			viewHolder.order_id_tv2 = (TextView) convertView.findViewById(R.id.order_id_tv2);
			viewHolder.order_bang_txt = (TextView) convertView
					.findViewById(R.id.order_bang_txt);
			viewHolder.order_num_txt = (TextView) convertView
					.findViewById(R.id.order_num_txt);
			viewHolder.order_desc = (TextView) convertView
					.findViewById(R.id.order_desc);
			

			// A recycled convertView keeps this holder, so the else branch can skip the
			// findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//隐藏控件
		viewHolder.addScrollView.removeAllViews();
		// Recycled rows keep the state set by the previous binding. The scroll view's thumbnails
		// and the action buttons are cleared first, and delete buttons only reappear when the
		// order handler allows cancelling.
		viewHolder.nowPlay_btn.setVisibility(View.GONE);
		viewHolder.nowPlay_btn2.setVisibility(View.GONE);
		viewHolder.delete_btn.setVisibility(View.GONE);
		viewHolder.delete_btn2.setVisibility(View.GONE);
		// After either branch this holds the last goods line of the group. The status text, the
		// row click and the confirm-receipt buttons further down all read it.
		OrderEntity orderEntity = null;
		if (list.size()>1) {//显示多给商品的item
			viewHolder.multy_item.setVisibility(View.VISIBLE);
			viewHolder.singe_item.setVisibility(View.GONE);
			// Sum of goods_number over all lines. For lines with "2" and "3" the label reads a
			// total of 5 goods. A value that is not an integer makes Integer.parseInt throw.
			int goodsCount = 0;
			LinearLayout linear = new LinearLayout(context);
			ViewGroup.LayoutParams valp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			linear.setLayoutParams(valp);
			// Each line adds a 100dp by 80dp thumbnail to a new horizontal LinearLayout. Tapping a
			// thumbnail opens the detail for that line's own order_id.
			for (int i = 0; i < list.size(); i++) {
				orderEntity = list.get(i);
				final OrderEntity orderEntitys2 = orderEntity;
				// The order number and time are rewritten on every pass, so the header ends up
				// showing the last line's values.
				viewHolder.order_id_tv2.setText("订单编号："
						+ orderEntity.getOrder_sn());
				viewHolder.time_goods_tv2.setText(orderEntity
						.getOrder_time());
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(context, 100),
						DensityUtils.dp2px(context, 80));
				layoutParams.setMargins(5, 0, 5, 0);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				linear.addView(imageView);
				ImageLoader.getInstance().displayImage(
						orderEntity.getGoods_thumb(), imageView);
				goodsCount += Integer.parseInt(orderEntity
						.getGoods_number());
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyOrderDetailActivity.class);
						intent.putExtra("order_id", orderEntitys2.getOrder_id());
						context.startActivity(intent);
					}
				});
				// This listener is replaced on every pass, so a tap on the scroll view itself
				// opens the last line's order.
				viewHolder.addScrollView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MyOrderDetailActivity.class);
						intent.putExtra("order_id", orderEntitys2.getOrder_id());
						context.startActivity(intent);
					}
				});
			}
			// The strip is attached only after the loop, once, into the scroll view that was
			// emptied above.
			viewHolder.addScrollView.addView(linear);
			
			viewHolder.total_goods_tv2.setText("共" + goodsCount
					+ "件商品");
			// The fee is read from the last line of the group, not summed across lines.
			viewHolder.shouldPaly_tv2.setText("实付：" + orderEntity.getTotal_fee());
			
			//设置当前订单是否可以做出操作
			if ("cancel_order".equals(list.get(0).getOrder_handler())) {
				// Cancelling is offered only when the first line's order_handler equals
				// "cancel_order". OrderCancle also sends the first line's order_id.
				viewHolder.delete_btn2.setText("取消订单");
				viewHolder.delete_btn2.setVisibility(View.VISIBLE);
				viewHolder.delete_btn2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.show();
						OrderCancle(position, list);
					}
				});
			}
		}else {//显示单个商品的item
			viewHolder.multy_item.setVisibility(View.GONE);
			viewHolder.singe_item.setVisibility(View.VISIBLE);
			// The else branch runs whenever the group has at most one line. An empty group makes
			// get(0) throw.
			orderEntity = list.get(0);
			
			// goods_type "1" adds a pound-weight line. In every other case the view is INVISIBLE,
			// not GONE, so the row keeps its height.
			if (orderEntity.getGoods_type().equals("1")) {// 套餐榜数
				viewHolder.order_bang_txt.setText("磅数 X "
						+ orderEntity.getGoods_format_pound());

				viewHolder.order_bang_txt.setVisibility(View.VISIBLE);
			} else {
				viewHolder.order_bang_txt.setVisibility(View.INVISIBLE);
			}
			viewHolder.order_num_txt.setText("数量 X "
					+ orderEntity.getGoods_number());

			viewHolder.order_desc.setText(orderEntity.getGoods_desc());
			viewHolder.order_id_tv.setText("订单编号："
					+ orderEntity.getOrder_sn());
			viewHolder.time_goods_tv.setText(orderEntity
					.getOrder_time());
			
			viewHolder.goodImage.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					orderEntity.getGoods_thumb(),
					viewHolder.goodImage);
			viewHolder.total_goods_tv.setText("共" + orderEntity.getGoods_number()
					+ "件商品");
			//如果是积分兑换的商品，显示兑换的积分数值
			if ("exchange_goods".equals(orderEntity.getBuy_type())) {
				// Orders bought with points show the integral value in place of the paid amount.
				viewHolder.shouldPaly_tv.setText("积分："
						+ orderEntity.getIntegral());
			}else {
				viewHolder.shouldPaly_tv.setText("实付：" + orderEntity.getTotal_fee());
			}
			//设置当前订单是否可以做出操作
			if ("cancel_order".equals(list.get(0).getOrder_handler())) {
				// Same cancel rule as the multi panel. This button calls OrderCancle without
				// showing the dialog first.
				viewHolder.delete_btn.setText("取消订单");
				viewHolder.delete_btn.setVisibility(View.VISIBLE);
				viewHolder.delete_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OrderCancle(position, list);
					}
				});
			}
			
			viewHolder.goodsName.setText(orderEntity.getGoods_name());
		}
		
		// A final copy so the anonymous listeners below can capture the entity.
		final OrderEntity	orderEntitys = orderEntity;
		viewHolder.cannelOrder_btn.setText("确认收货");
		viewHolder.cannelOrder_btn2.setText("确认收货");
		// Both panels get the status text, whichever one is visible, so a later rebind into the
		// other branch still shows it.
		viewHolder.pay_state_tv.setText(orderEntity.getCustom_order_status());
		viewHolder.pay_state_tv2.setText(orderEntity.getCustom_order_status());
		// Tapping anywhere else on the row opens the detail for orderEntitys's order_id.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MyOrderDetailActivity.class);
				intent.putExtra("order_id", orderEntitys.getOrder_id());
				context.startActivity(intent);
			}
		});
		// 订单已付款
		viewHolder.cannelOrder_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//判断订单是否已经发货
				if ("未发货".equals(orderEntitys.getShipping_status())) {
					CustomToast.showShortToast(context, "蓝莓坊正在为您安排发货...");
				} else {
					// 确认收货的操作
					dialog.show();
					// Session values come from preferences and fall back to an empty string when
					// they are missing.
					String sid = AppSettings.getPrefString(
							context,
							"sid_key", "");
					String uid = AppSettings.getPrefString(
							context,
							"uid_key", "");
					
					String param = "&act=affirm_received&order_id=" +orderEntitys.getOrder_id();
					// The resulting body is
					// "/&session[uid]=U&session[sid]=S&act=affirm_received&order_id=ID", with the
					// session part placed before the action part.
					param = "/&session[uid]="
							+ uid + "&session[sid]=" + sid
							+ param ;
					
					String URL = Config.URL + "/app-api/?url=/user/myorder";
					HttpUtils.CallBack callBack = new CallBack() {
						
						@Override
						public void onRequestComplete(String result) {
							// The dialog is closed before parsing, so it goes away even when the
							// server reports failure.
							dialog.cancel();
							// 解析返回的字符串
							String succeed = ParseUtils.publicParse(context, result).get("succeed").toString();
							// Only the string "1" in the parsed "succeed" field counts as success.
							// The group is removed by its captured index, and the refresh happens
							// when the 200 message is handled.
							if ("1".equals(succeed)) {
								handler.sendEmptyMessage(200);
								arraylist.remove(position);
							} else {
								handler.sendEmptyMessage(-1);
							}
						}
					};
					HttpUtils.doPostAsyn(URL , param, callBack);
				}
			}
		});
		// 订单已付款
		viewHolder.cannelOrder_btn2.setOnClickListener(new OnClickListener() {

			// Same confirm-receipt flow and request as cannelOrder_btn, wired to the multi-item
			// panel's button.
			@Override
			public void onClick(View v) {
				//判断订单是否已经发货
				if ("未发货".equals(orderEntitys.getShipping_status())) {
					CustomToast.showShortToast(context, "蓝莓坊正在为您安排发货...");
				} else {
					// 确认收货的操作
					dialog.show();
					String sid = AppSettings.getPrefString(
							context,
							"sid_key", "");
					String uid = AppSettings.getPrefString(
							context,
							"uid_key", "");
					
					String param = "&act=affirm_received&order_id=" +orderEntitys.getOrder_id();
					param = "/&session[uid]="
							+ uid + "&session[sid]=" + sid
							+ param ;
					
					String URL = Config.URL + "/app-api/?url=/user/myorder";
					HttpUtils.CallBack callBack = new CallBack() {
						
						@Override
						public void onRequestComplete(String result) {
							dialog.cancel();
							// 解析返回的字符串
							String succeed = ParseUtils.publicParse(context, result).get("succeed").toString();
							if ("1".equals(succeed)) {
								handler.sendEmptyMessage(200);
								arraylist.remove(position);
							} else {
								handler.sendEmptyMessage(-1);
							}
						}
					};
					HttpUtils.doPostAsyn(URL , param, callBack);
				}
			}
		});
		
		return convertView;
	}


	/**
	 * Holds one row's views. Unsuffixed fields belong to the single-item panel and fields ending
	 * in 2 belong to the multi-item panel.
	 */
	private static class ViewHolder {
		private ImageView goodImage;
		private TextView pay_state_tv;
		private TextView total_goods_tv;
		private TextView shouldPaly_tv;
		private TextView goodsName;
		private TextView price;
		private Button nowPlay_btn;
		private Button cannelOrder_btn;
		private Button delete_btn;
		private TextView order_bang_txt;
		private TextView order_num_txt;
		private TextView order_desc;
		
		private TextView time_goods_tv;
		private TextView order_id_tv;
		private TextView time_goods_tv2;
		private TextView order_id_tv2;
		
		private ImageView goodImage2;
		private TextView pay_state_tv2;
		private TextView total_goods_tv2;
		private TextView shouldPaly_tv2;
		private TextView goodsName2;
		private TextView price2;
		private Button nowPlay_btn2;
		private Button cannelOrder_btn2;
		private Button delete_btn2;
		private LinearLayout singe_item;
		private LinearLayout multy_item;
		private HorizontalScrollView addScrollView;
	}
	
	/**
	 * 取消订单
	 * @param list
	 */
	private void OrderCancle(final int position, final ArrayList<OrderEntity> list) {
		// The body has the same session-first format as confirm receipt, with act=cancel and the
		// first line's order_id.
		String param = "/&session[uid]=" + 
				AppSettings.getPrefString(context, "uid_key", "") + 
				"&session[sid]=" + AppSettings.getPrefString(context, "sid_key", "") + 
				"&act=cancel&order_id=" + list.get(0).getOrder_id();
		
		String url = Config.URL + "/app-api/?url=/user/myorder";
		
		HttpUtils.CallBack callBack = new CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				  
				try {
					// Success is the top-level "message" field equal to "succeed". Any other
					// value, or JSON that fails to parse, sends -500, which only closes the
					// dialog.
					JSONObject object = new JSONObject(result);
					String msg = object.getString("message");
					if ("succeed".equals(msg)) {
						//删除掉当前的这个item，然后更新adapter中的数据
						arraylist.remove(position);
						// The group is removed before the message is sent, so the refresh
						// triggered by 500 already sees the shorter list.
						handler.sendEmptyMessage(500);
					}else {
						handler.sendEmptyMessage(-500);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-500);
				}
			}
		};
		HttpUtils.doPostAsyn(url, param, callBack);
	}
	
	private void deleteOrder(String order_id ,final int position) {
	}

	/**
	 * Called from the handler after a 200 or 500 message, once the group has been removed from
	 * arraylist, so the list redraws without that row.
	 */
	private void notifyDataSetChangeds(){
		notifyDataSetChanged();
	}
}
