/*
 * Shows order goods on payment screens using the same order_detail_goods_item layout as the order
 * detail list but mapping fields differently: the weight view shows the quantity and the value
 * view shows market_price. The description and number views are made invisible once at inflation,
 * and since nothing shows them again, recycled rows keep that state.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliVeryDetailOrderPayAdaterpter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater minflater;
	private ArrayList<HashMap<String, String>> list;

	public DeliVeryDetailOrderPayAdaterpter(Activity activity,
			ArrayList<HashMap<String, String>> list) {
		this.activity = activity;

		this.list = list;
		// The inflater is bound to the activity passed in.
		this.minflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> map = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.order_detail_goods_item,
					null);
			holder = new ViewHolder();
			holder.product_image = (ImageView) convertView
					.findViewById(R.id.my_shopping_cart_item_iv_shop);
			holder.product_name = (TextView) convertView
					.findViewById(R.id.my_shopping_cart_item_tv_name);
			// Reuses the layout's weight view as the quantity label.
			holder.product_num = (TextView) convertView
					.findViewById(R.id.order_detail_txt_weight);
			holder.product_price = (TextView) convertView
					.findViewById(R.id.order_detail_txt_value);
			
			holder.order_detail_txt_desc = (TextView) convertView
					.findViewById(R.id.order_detail_txt_desc);
			// INVISIBLE rather than GONE keeps the layout's space for these views, so row height
			// matches the detail list.
			holder.order_detail_txt_desc.setVisibility(View.INVISIBLE);
			holder.order_detail_txt_num = (TextView) convertView
					.findViewById(R.id.order_detail_txt_num);
			holder.order_detail_txt_num.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(map.get("goods_thumb"),
				holder.product_image);
		holder.product_name.setText(map.get("goods_name"));
		// For goods_number "3" this reads "数量 X3"; a missing key shows "null".
		holder.product_num.setText("数量 X"
				+ map.get("goods_number"));
		holder.product_price.setText(map.get("market_price"));

		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {

		ImageView product_image;
		TextView product_name;
		TextView product_num;
		TextView product_price;
		TextView order_detail_txt_num;
		TextView order_detail_txt_desc;

	}

}
