/*
 * Binds CommentsPojo items to comment rows showing author, creation time and content. The type
 * given at construction decides the rating: 2 sets the RatingBar from the rank, 1 hides the bar
 * and its label, and other values leave both as the layout has them. ContentImage is a separate
 * adapter that loads a list of image URLs into cells with BaseActivity.options. Both adapters
 * cache row views in a holder stored as the view tag.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.CommentsPojo;
import com.obsalio.view.MyGridView;

import java.util.ArrayList;

public class GoodsDetailCommentsAdapter extends BaseAdapter {
	private ArrayList<CommentsPojo> arrayList;
	private Activity activity;
	/**
	 * Fixed for the adapter's life, so every row gets the same rating treatment.
	 */
	private int type;

	public GoodsDetailCommentsAdapter(ArrayList<CommentsPojo> arrayList,
			Activity activity, int type) {
		setArrayList(arrayList);
		this.activity = activity;
		this.type = type;
	}

	public ArrayList<CommentsPojo> getArrayList() {
		return arrayList;
	}

	/**
	 * Only swaps the reference; the list view shows the new data after notifyDataSetChanged is
	 * called.
	 */
	public void setArrayList(ArrayList<CommentsPojo> arrayList) {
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
		ViewHolder holder;
		if (null == convertView) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.goods_details_comments, null);
			holder = new ViewHolder();
			holder.comments_content = (TextView) convertView
					.findViewById(R.id.comments_content);
			holder.nackname = (TextView) convertView
					.findViewById(R.id.nackname);
			holder.comments_time = (TextView) convertView
					.findViewById(R.id.comments_time);
			holder.goods_comment_rb = (RatingBar) convertView
					.findViewById(R.id.goods_comment_rb);
			holder.goods_comment = (TextView) convertView
					.findViewById(R.id.goods_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentsPojo pojo = arrayList.get(position);
		holder.nackname.setText(pojo.getAuthor());
		holder.comments_time.setText(pojo.getCreate());
		holder.comments_content.setText(pojo.getContent());
		Log.i("77777777777", pojo.getRank() + "+++");
		if (type == 2) {
			// The rank string is parsed as a float, so "4" becomes 4.0 stars; a null or
			// non-numeric rank throws here.
			holder.goods_comment_rb.setRating(Float.parseFloat(pojo.getRank()));
		} else if (type == 1) {
			// Type 1 hides both the rating bar and its label.
			holder.goods_comment.setVisibility(View.GONE);
			holder.goods_comment_rb.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nackname;
		TextView comments_time;
		TextView comments_content;
		MyGridView comments_content_image;
		RatingBar goods_comment_rb;
		TextView goods_comment;
	}

	/**
	 * Adapter over image URL strings, one ImageView cell per URL.
	 */
	class ContentImage extends BaseAdapter {
		ArrayList<String> listData;
		Activity activity;

		public ContentImage(ArrayList<String> listData, Activity activity) {
			this.listData = listData;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Attribute attribute;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.goods_details_cmments_image, null);
				attribute = new Attribute();
				attribute.goods_cmments_image = (ImageView) convertView
						.findViewById(R.id.goods_cmments_image);
				convertView.setTag(attribute);
			} else {
				attribute = (Attribute) convertView.getTag();
			}
			// Loads with BaseActivity.options, which the other ImageLoader calls in these adapters
			// do not pass.
			ImageLoader.getInstance().displayImage(listData.get(position),
					attribute.goods_cmments_image, BaseActivity.options);
			return convertView;
		}

		/**
		 * Holder kept as the cell tag so recycled cells reuse their ImageView.
		 */
		class Attribute {
			ImageView goods_cmments_image;
		}
	}
}
