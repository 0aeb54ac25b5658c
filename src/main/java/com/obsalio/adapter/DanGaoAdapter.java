/*
 * Binds a list of string maps to cake_item rows, each map holding one ordered good's name,
 * description, quantity, market price and thumbnail URL under fixed keys. A pound-count line
 * appears only for goods_type "1". The thumbnail is requested twice per bind: once plainly and
 * once with a listener that sets the loaded bitmap on the view directly.
 */
package com.obsalio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsalio.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DanGaoAdapter extends BaseAdapter {
	/**
	 * Held by reference; each map is read by key on every bind, so a missing key shows as "null"
	 * in the concatenated labels.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Context context;
	private LayoutInflater inflater;

	public DanGaoAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// A fresh holder is built on every call, but on a recycled row it is replaced by the one
		// stored in the tag.
		viewholder holder = new viewholder();
		HashMap<String, String> map = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cake_item, null);
			holder.bangshu_tv = (TextView) convertView
					.findViewById(R.id.bangshu_tv);
			holder.goods_name_tv = (TextView) convertView
					.findViewById(R.id.goods_name_tv);
			holder.goods_num_tv = (TextView) convertView
					.findViewById(R.id.goods_num_tv);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.shuliang_tv = (TextView) convertView
					.findViewById(R.id.shuliang_tv);
			convertView.setTag(holder);
		} else {
			holder = (viewholder) convertView.getTag();
		}
		holder.goods_name_tv.setText(map.get("goods_name"));
		holder.goods_num_tv.setText(map.get("goods_desc"));
		// "1".equals avoids a NullPointerException when goods_type is absent.
		if ("1".equals(map.get("goods_type"))) {
			holder.bangshu_tv.setText("磅数x" + map.get("goods_pound"));
			holder.bangshu_tv.setVisibility(View.VISIBLE);
		} else {
			// The recycled row may have shown a pound count, so it must be hidden again; INVISIBLE
			// keeps the space so rows stay the same height.
			holder.bangshu_tv.setVisibility(View.INVISIBLE);
		}
		// Label reads quantity then the value, for example "数量x2" for goods_number "2".
		holder.shuliang_tv.setText("数量x" + map.get("goods_number"));
		holder.price_tv.setText(map.get("market_price"));
		ImageLoader.getInstance().displayImage(
				map.get("goods_thumb"), holder.imageView);
		// Final copy so the anonymous listener below can reach the image view.
		final ImageView imageView = holder.imageView;
		ImageLoader.getInstance().displayImage(map.get("goods_thumb"),
				holder.imageView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					// The BitmapDrawable(Bitmap) constructor is deprecated, which the annotation
					// silences; it sets the loaded bitmap itself rather than leaving that to the
					// loader.
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageDrawable(new BitmapDrawable(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		return convertView;
	}

	public class viewholder {
		ImageView imageView;
		TextView goods_name_tv;
		TextView goods_num_tv;
		TextView bangshu_tv;
		TextView shuliang_tv;
		TextView price_tv;
	}
}
