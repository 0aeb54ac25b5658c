/*
 * Binds each CouponPojo to a recycled row with its type name, its amount prefixed with "￥" and
 * "有效期至 " plus its end date. The views are looked up once per inflated row and kept in a
 * ViewHolder tag.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.model.CouponPojo;

import java.util.ArrayList;

public class OrderCouponAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CouponPojo> arrayList;
	private LayoutInflater inflater;

	public ArrayList<CouponPojo> getArrayList() {
		return arrayList;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must refresh the
	 * list view itself.
	 */
	public void setArrayList(ArrayList<CouponPojo> arrayList) {
		this.arrayList = arrayList;
	}

	public OrderCouponAdapter(Activity activity, ArrayList<CouponPojo> arrayList) {
		this.activity = activity;
		setArrayList(arrayList);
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
			convertView = inflater.inflate(R.layout.order_coupon_item, null);
			hodler.order_coupon_desc = (TextView) convertView
					.findViewById(R.id.order_coupon_desc);
			hodler.order_coupon_money = (TextView) convertView
					.findViewById(R.id.order_coupon_money);
			hodler.order_coupon_time = (TextView) convertView
					.findViewById(R.id.order_coupon_time);
			hodler.coupon_desc_txt = (TextView) convertView
					.findViewById(R.id.coupon_desc_txt);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every field is set again on each bind.
		CouponPojo couponPojo = arrayList.get(position);
		hodler.order_coupon_desc.setText(couponPojo.getType_name());
		hodler.order_coupon_money.setText("￥" + couponPojo.getType_money());
		hodler.order_coupon_time.setText("有效期至 " + couponPojo.getUse_enddate());
		hodler.coupon_desc_txt.setText(couponPojo.getDesc());
		return convertView;
	}

	private class ViewHolder {
		private TextView order_coupon_desc, order_coupon_money,
				order_coupon_time, coupon_desc_txt;
	}
}
