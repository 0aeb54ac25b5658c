/*
 * Binds a list of CartPojo items to rows of the goods material layout, showing each item's name
 * and loading its image URL. Row views are cached in a ViewHolder stored as the view tag, so
 * recycled rows reuse their widgets. setArrayList swaps the backing list without refreshing the
 * view.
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

public class GoodsDetailMetrialAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<CartPojo> arrayList;

	public ArrayList<CartPojo> getArrayList() {
		return arrayList;
	}

	/**
	 * Replaces the reference only; call notifyDataSetChanged afterwards to redraw the rows.
	 */
	public void setArrayList(ArrayList<CartPojo> arrayList) {
		this.arrayList = arrayList;
	}

	public GoodsDetailMetrialAdapter(Activity activity,
			ArrayList<CartPojo> arrayList) {
		super();
		this.activity = activity;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// Reads the list size directly, so the list must not be null.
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
		if (null == convertView) {

			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.goods_detail_metarial,
					null);

			hodler.goods_detail_metarial_iv = (ImageView) convertView
					.findViewById(R.id.goods_detail_metarial_iv);
			hodler.goods_detail_metarial_txt = (TextView) convertView
					.findViewById(R.id.goods_detail_metarial_txt);

			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		CartPojo cartPojo = arrayList.get(position);
		hodler.goods_detail_metarial_txt.setText(cartPojo.getName());
		// ImageLoader loads the URL from getImg into this row's image view.
		ImageLoader.getInstance().displayImage(cartPojo.getImg(),
				hodler.goods_detail_metarial_iv);
		return convertView;
	}

	private class ViewHolder {
		private TextView goods_detail_metarial_txt;
		private ImageView goods_detail_metarial_iv;
	}
}
