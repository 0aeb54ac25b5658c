/*
 * Lists the paid add-ons of an order, one GroupPojo per row, with image, name, base quantity and
 * formatted price. Because the rows come from a copy, later changes to the caller's list never
 * reach them. The image URL falls back from goods_img to goods_thumb.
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
import com.obsalio.model.GroupPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单中的有偿配件，一行一个 GroupPojo（确认订单和订单详情共用）
 */
public class OrderProductsAdapter extends BaseAppAdapter<GroupPojo> {

	// 调用方给的是 List，行数据存为它的一份 ArrayList 副本
	public OrderProductsAdapter(Activity activity, List<GroupPojo> list) {
		super(activity, new ArrayList<GroupPojo>(list));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.product_item, null);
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
		GroupPojo pojo = data.get(position);
		// 订单详情给的是 goods_img，确认订单的配件列表给的是 goods_thumb
		String img = pojo.getGoods_img();
		// Only null triggers the fallback; an empty goods_img is used as it is.
		if (img == null) {
			img = pojo.getGoods_thumb();
		}
		ImageLoader.getInstance().displayImage(img, hodler.product_image);
		hodler.product_name.setText(pojo.getGoods_name());
		// A base_number of 2 shows 数量 X 2.
		hodler.product_num.setText("数量 X " + pojo.getBase_number());
		hodler.product_price.setText(pojo.getFormated_goods_price());
		return convertView;
	}

	private class ViewHolder {
		private ImageView product_image;
		private TextView product_name, product_num, product_price;
	}
}
