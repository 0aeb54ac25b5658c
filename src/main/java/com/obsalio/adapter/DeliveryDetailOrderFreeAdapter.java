/*
 * Binds a list of string maps to rows of the order-detail goods layout, one row per map, using
 * pack_name, pack_desc and pack_img. The quantity and weight fields of that shared layout are
 * hidden, and the value field always shows a fixed quantity of one. Views are cached in a
 * ViewHolder kept as the row tag, so recycled rows skip findViewById.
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

public class DeliveryDetailOrderFreeAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as is; getCount reads its size, so it must not be null.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Activity activity;
	private LayoutInflater inflater;

	public DeliveryDetailOrderFreeAdapter(Activity activity,
			ArrayList<HashMap<String, String>> arrayList) {
		this.activity = activity;
		this.list = arrayList;
		inflater = LayoutInflater.from(activity);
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
		ViewHolder hodler;
		if (null == convertView) {

			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_detail_goods_item,
					null);
			hodler.order_detail_txt_desc = (TextView) convertView
					.findViewById(R.id.order_detail_txt_desc);
			hodler.order_detail_txt_num = (TextView) convertView
					.findViewById(R.id.order_detail_txt_num);
			hodler.order_detail_txt_weight = (TextView) convertView
					.findViewById(R.id.order_detail_txt_weight);
			hodler.my_shopping_cart_item_tv_name = (TextView) convertView
					.findViewById(R.id.my_shopping_cart_item_tv_name);
			hodler.order_detail_txt_value = (TextView) convertView
					.findViewById(R.id.order_detail_txt_value);
			hodler.my_shopping_cart_item_iv_shop = (ImageView) convertView
					.findViewById(R.id.my_shopping_cart_item_iv_shop);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		// INVISIBLE keeps the space of these fields, so these rows line up with regular goods rows
		// that use the same layout.
		hodler.order_detail_txt_num.setVisibility(View.INVISIBLE);
		hodler.order_detail_txt_weight.setVisibility(View.INVISIBLE);
		hodler.order_detail_txt_desc.setText(map.get("pack_desc"));
		hodler.my_shopping_cart_item_tv_name.setText(map.get("pack_name"));
		// Fixed text: every pack row shows a quantity of one, whatever the map holds.
		hodler.order_detail_txt_value.setText("数量 X1");
		ImageLoader.getInstance().displayImage(map.get("pack_img"),
				hodler.my_shopping_cart_item_iv_shop);
		return convertView;
	}

	private class ViewHolder {
		private ImageView my_shopping_cart_item_iv_shop;
		private TextView order_detail_txt_desc;
		private TextView order_detail_txt_num;
		private TextView order_detail_txt_weight;
		private TextView my_shopping_cart_item_tv_name;
		private TextView order_detail_txt_value;
	}
}
