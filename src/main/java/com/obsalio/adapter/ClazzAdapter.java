/*
 * Binds a list of CartPojo items to rows of a list view, sizing each row from the screen width and
 * showing name, "price/desc" and an image loaded through Universal Image Loader. A shared static
 * listener fades an image in only the first time its URI finishes loading, across every instance
 * of this adapter. Tapping a row opens one of two goods detail screens, chosen by the item's type.
 * The list is held by reference, not copied, so setArrayList and clearAdapterAllData act on the
 * caller's list, and nothing here calls notifyDataSetChanged.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obsalio.activity.GoodsDetailActivity;
import com.obsalio.activity.GoodsDetailMoneyActivity;
import com.obsalio.activity.R;
import com.obsalio.model.CartPojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClazzAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Used only to read the default display width when a row is first inflated.
	 */
	private WindowManager wm;
	/**
	 * Same list object the caller passed in; adds, removes or clears by either side are seen by
	 * the other.
	 */
	private ArrayList<CartPojo> arrayList;

	public ClazzAdapter(Activity activity, ArrayList<CartPojo> arrayList) {
		wm = (WindowManager) activity
				.getSystemService(activity.WINDOW_SERVICE);
		this.activity = activity;
		this.setArrayList(arrayList);
		this.inflater = LayoutInflater.from(activity);
	}

	public ArrayList<CartPojo> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<CartPojo> arrayList) {
		this.arrayList = arrayList;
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
		// One holder per inflated row, stored in the row's tag so recycled rows skip the
		// findViewById lookups.
		final ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.clazz_item, null);
			hodler.clazz_item_re = (RelativeLayout) convertView
					.findViewById(R.id.clazz_item_re);
			ViewGroup.LayoutParams params = hodler.clazz_item_re.getLayoutParams();
			// Row sizing happens only on inflation; recycled rows keep these sizes.
			params.width = wm.getDefaultDisplay().getWidth();
			// Row height is a fifth of 93% of screen width: for a 1080 px width, 1080 * 0.93 / 5 =
			// 200.88, truncated to 200.
			params.height = (int) (wm.getDefaultDisplay().getWidth() * 0.93 * 1 / 5);
			hodler.clazz_item_re.setLayoutParams(params);
			hodler.clazz_item_img = (ImageView) convertView
					.findViewById(R.id.clazz_item_img);
			ViewGroup.LayoutParams params1 = hodler.clazz_item_img.getLayoutParams();
			params1.width = wm.getDefaultDisplay().getWidth();
			// Image is 93% of screen width tall: 1080 * 0.93 = 1004.4, truncated to 1004.
			params1.height = (int) (wm.getDefaultDisplay().getWidth() * 0.93);
			hodler.clazz_item_img.setLayoutParams(params1);
			hodler.clazz_item_name = (TextView) convertView
					.findViewById(R.id.clazz_item_name);
			hodler.clazz_item_price = (TextView) convertView
					.findViewById(R.id.clazz_item_price);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		final CartPojo cartPojo = arrayList.get(position);
		hodler.clazz_item_name.setText(cartPojo.getName());
		String price = cartPojo.getPrice();
		hodler.clazz_item_price.setText(price + "/" + cartPojo.getDesc());
		// Tags the image view with the current item's URI before loading; getImg() must not be
		// null, since the tag is then compared with equals.
		hodler.clazz_item_img.setTag(cartPojo.getImg());
		if (hodler.clazz_item_img.getTag().equals((cartPojo.getImg()))) {
			ImageLoader.getInstance().displayImage(cartPojo.getImg(),
					hodler.clazz_item_img,
					new AnimateFirstDisplayListener());
		}
		// A new listener is set on every bind, so a recycled row always opens the item it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "3" goes to GoodsDetailMoneyActivity; any other type goes to
				// GoodsDetailActivity with an extra msgType of "good". getType() must not be null.
				if (cartPojo.getType().equals("3")) {
					Intent intent = new Intent(activity,
							GoodsDetailMoneyActivity.class);
					intent.putExtra("goods_id", cartPojo.getGoods_id());
					intent.putExtra("type", 1);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							GoodsDetailActivity.class);
					intent.putExtra("goods_id", cartPojo.getGoods_id());
					intent.putExtra("type", 1);
					intent.putExtra("msgType", "good");
					activity.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout clazz_item_re;
		private ImageView clazz_item_img;
		private TextView clazz_item_name;
		private TextView clazz_item_price;
	}

	/*****************************加载图片************************/
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so one record is shared by all adapters; entries are never
		 * removed, so each URI fades in at most once per process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap skips both the fade and the record, so a later successful load of
				// that URI still fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/*****************************加载图片************************/
	/**
	 * 清空所有数据
	 */
	public void clearAdapterAllData() {
		// Clears only a non-null, non-empty list; it logs either way, and the row count drops to
		// zero once the view refreshes.
		if (arrayList != null && arrayList.size() > 0) {
			arrayList.clear();
			Log.e("www", "初始化时清空下一个viewpager的所有数据");
		}else{
			Log.e("www", "未清空数据");
		}

	}
}
