/*
 * Lists the free add-on packs of an order in the order_detail_item layout: image from pack_img,
 * name, a fixed quantity of one and pack_desc. Views are recycled through a holder kept in the row
 * tag.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.R;
import com.obsalio.base.BaseAppAdapter;
import com.obsalio.model.PackPojo;

import java.util.ArrayList;

/**
 * 订单详情中的免费配件（套餐），一行一个 PackPojo
 */
public class OrderGoodsPayAdapter extends BaseAppAdapter<PackPojo> {

	public OrderGoodsPayAdapter(Activity activity, ArrayList<PackPojo> arrayList) {
		super(activity, arrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		// Views are inflated and looked up only when there is no recycled view to reuse.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.order_detail_item, null);
			hodler.order_item_img = (ImageView) convertView
					.findViewById(R.id.order_item_img);
			hodler.order_item_txt = (TextView) convertView
					.findViewById(R.id.order_item_txt);
			hodler.order_item_num = (TextView) convertView
					.findViewById(R.id.order_item_num);
			hodler.order_item_desc = (TextView) convertView
					.findViewById(R.id.order_item_desc);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		PackPojo packPojo = data.get(position);
		ImageLoader.getInstance().displayImage(packPojo.getPack_img(),
				hodler.order_item_img);
		hodler.order_item_txt.setText(packPojo.getPack_name());
		// Every free pack is shown with quantity one, whatever the PackPojo holds.
		hodler.order_item_num.setText("数量 X1");
		hodler.order_item_desc.setText(packPojo.getPack_desc());
		return convertView;
	}

	private class ViewHolder {
		private ImageView order_item_img;
		private TextView order_item_txt, order_item_num, order_item_desc;
	}
}
