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
import com.obsalio.model.GroupPojo;

import java.util.List;

/**
 * 订单中的有偿配件，一行一个 GroupPojo（确认订单和订单详情共用）
 */
public class OrderProductsAdapter extends BaseAdapter {

	private Activity activity;
	private List<GroupPojo> list;
	private LayoutInflater inflater;

	public OrderProductsAdapter(Activity activity, List<GroupPojo> list) {
		this.activity = activity;
		this.list = list;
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
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_item, null);
			hodler.product_image = (ImageView) convertView
					.findViewById(R.id.product_image);
			hodler.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			hodler.product_num = (TextView) convertView
					.findViewById(R.id.product_num);
			hodler.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		GroupPojo pojo = list.get(position);
		// 订单详情给的是 goods_img，确认订单的配件列表给的是 goods_thumb
		String img = pojo.getGoods_img();
		if (img == null) {
			img = pojo.getGoods_thumb();
		}
		ImageLoader.getInstance().displayImage(img, hodler.product_image);
		hodler.product_name.setText(pojo.getGoods_name());
		hodler.product_num.setText("数量 X " + pojo.getBase_number());
		hodler.product_price.setText(pojo.getFormated_goods_price());
		return convertView;
	}

	private class ViewHolder {
		private ImageView product_image;
		private TextView product_name, product_num, product_price;
	}
}
