/*
 * Binds order line items, each a string map, to order_detail_goods_item rows showing thumbnail,
 * name, quantity, an optional weight line, attribute text and price. Rows are recycled through a
 * holder kept in the view tag, and each bind sets every text field again.
 */
package com.obsalio.adapter;

import android.content.Context;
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

public class DeliVeryDetailOrderAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;
	private Context context;
	private LayoutInflater inflater;

	public DeliVeryDetailOrderAdapter(Context context,
			ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Equivalent to list.size(); list must not be null.
		return list.size() > 0 ? list.size() : 0;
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
		final ViewHolder hodler;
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
		ImageLoader.getInstance().displayImage(map.get("goods_thumb"),
				hodler.my_shopping_cart_item_iv_shop);
		hodler.my_shopping_cart_item_tv_name.setText(""
				+ map.get("goods_name"));
		// This text is replaced at the quantity line below, before the row is returned.
		hodler.order_detail_txt_num
				.setText("商品描述字段的信息（后台暂时未返回）" + map.get(""));
		// Only an exact empty string hides the weight line; a missing key falls into the else
		// branch and shows "null".
		if (("").equals(map.get("goods_attr_number"))) {
			hodler.order_detail_txt_weight.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a recycled row may carry the other state.
			hodler.order_detail_txt_weight.setVisibility(View.VISIBLE);
			hodler.order_detail_txt_weight.setText(""
					+ map.get("goods_attr_number"));
		}
		// The "\\n" and "\\t" literals are the two-character sequences backslash-n and
		// backslash-t, not a newline or tab; goods_attr must be present or replace throws.
		hodler.order_detail_txt_desc.setText(map.get("goods_attr").replace(
				"\\n", "\\t")
				+ map.get("goods_attr_desc"));
		// Overwrites the placeholder set above, so the row shows "数量X" followed by goods_number.
		hodler.order_detail_txt_num.setText("数量X" + map.get("goods_number"));
		hodler.order_detail_txt_value.setText("" + map.get("goods_price"));
		return convertView;
	}

	private class ViewHolder {
		private ImageView my_shopping_cart_item_iv_shop;
		private TextView my_shopping_cart_item_tv_name;
		private TextView order_detail_txt_num;
		private TextView order_detail_txt_weight;
		private TextView order_detail_txt_desc;
		private TextView order_detail_txt_value;

	}
}
