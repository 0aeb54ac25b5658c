/*
 * Reuses the in-delivery order rows and replaces only the buttons. The confirm-receipt button is
 * hidden and the comment button is always shown. It opens CommentActivity when allow_comment is
 * "1"; otherwise it only shows a toast saying the goods were already commented.
 */
package com.obsalio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.obsalio.activity.CommentActivity;
import com.obsalio.model.OrderEntity;
import com.obsalio.view.CustomToast;

import java.util.ArrayList;

/**
 * 我的订单 - 已收货：去评价
 */
public class OrderReceivedAdapter extends OrderExpressedAdapter {

	public OrderReceivedAdapter(Context context,
			ArrayList<ArrayList<OrderEntity>> arraylist) {
		super(context, arraylist);
	}

	@Override
	protected void bindActions(ViewHolder viewHolder, final OrderEntity orderEntitys, final int position) {
		// Hidden on both blocks, so the parent's confirm-receipt action can never be reached here.
		viewHolder.cannelOrder_btn.setVisibility(View.GONE);
		viewHolder.cannelOrder_btn2.setVisibility(View.GONE);

		// 去评价，allow_comment为"1"时可评价
		if ("1".equals(orderEntitys.getAllow_comment())) {
			OnClickListener comment = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommentActivity.class);
					// Only the order_id is passed, with no row position.
					intent.putExtra("order_id", orderEntitys.getOrder_id());
					context.startActivity(intent);
				}
			};
			viewHolder.nowPlay_btn.setText("去评价");
			viewHolder.nowPlay_btn2.setText("去评价");
			viewHolder.nowPlay_btn.setOnClickListener(comment);
			viewHolder.nowPlay_btn2.setOnClickListener(comment);
		} else {
			OnClickListener commented = new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomToast.showShortToast(context, "该商品已评价!");
				}
			};
			viewHolder.nowPlay_btn.setText("已评价");
			viewHolder.nowPlay_btn2.setText("已评价");
			viewHolder.nowPlay_btn.setOnClickListener(commented);
			viewHolder.nowPlay_btn2.setOnClickListener(commented);
		}
		// Shown in both cases, while the parent hides this button when comments are not allowed.
		viewHolder.nowPlay_btn.setVisibility(View.VISIBLE);
		viewHolder.nowPlay_btn2.setVisibility(View.VISIBLE);
	}
}
