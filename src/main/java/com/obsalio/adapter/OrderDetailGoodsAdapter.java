/*
 * Shows the goods of one order, binding each CartPojo's image, name, quantity, description, price
 * and pound count into a recycled row. Row views are looked up once and reused through a
 * ViewHolder tag. The price gets a "￥" prefix only when it lacks one, and the pound line is shown
 * only for positive counts.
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
import com.obsalio.model.CartPojo;

import java.util.ArrayList;

public class OrderDetailGoodsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CartPojo> arrayList;
	private LayoutInflater inflater;

	public OrderDetailGoodsAdapter(Activity activity,
			ArrayList<CartPojo> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_detail_goods_item,
					null);
			hodler.my_shopping_cart_item_iv_shop = (ImageView) convertView
					.findViewById(R.id.my_shopping_cart_item_iv_shop);
			hodler.my_shopping_cart_item_tv_name = (TextView) convertView
					.findViewById(R.id.my_shopping_cart_item_tv_name);
			hodler.order_detail_txt_num = (TextView) convertView
					.findViewById(R.id.order_detail_txt_num);
			hodler.order_detail_txt_weight = (TextView) convertView
					.findViewById(R.id.order_detail_txt_weight);
			hodler.order_detail_txt_desc = (TextView) convertView
					.findViewById(R.id.order_detail_txt_desc);
			hodler.order_detail_txt_value = (TextView) convertView
					.findViewById(R.id.order_detail_txt_value);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		CartPojo cartPojo = arrayList.get(position);
		ImageLoader.getInstance().displayImage(cartPojo.getImg(),
				hodler.my_shopping_cart_item_iv_shop);
		hodler.my_shopping_cart_item_tv_name.setText(cartPojo.getName());
		hodler.order_detail_txt_num.setText("数量 X " + cartPojo.getNum());
		hodler.order_detail_txt_desc.setText(cartPojo.getDesc());
		// Prices may arrive with or without the currency sign. "12" becomes "￥12", while "￥12" is
		// shown as is, so the sign never appears twice.
		if(cartPojo.getPrice().contains("￥")){
			hodler.order_detail_txt_value.setText(cartPojo.getPrice());
		}else{
			hodler.order_detail_txt_value.setText("￥" + cartPojo.getPrice());
		}
		
		int bang = cartPojo.getBang();
		// A count of zero or below hides the weight line but keeps its space. A count of 2 shows
		// "磅数 X 2".
		if (bang <= 0) {
			hodler.order_detail_txt_weight.setVisibility(View.INVISIBLE);
		} else {
			hodler.order_detail_txt_weight.setVisibility(View.VISIBLE);
			hodler.order_detail_txt_weight.setText("磅数 X " + bang);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView my_shopping_cart_item_iv_shop;
		private TextView my_shopping_cart_item_tv_name, order_detail_txt_num,
				order_detail_txt_weight, order_detail_txt_desc,
				order_detail_txt_value;
	}

}
