/*
 * Renders credit-exchange history rows, each a string map from the server, as goods name, order
 * number, credits spent and time. Views are recycled through a holder kept in the row tag.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.base.BaseAppAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 兑换记录列表
 */
public class ExchangeDetailsAdapter extends BaseAppAdapter<HashMap<String, String>> {

	public ExchangeDetailsAdapter(Activity context,
			ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.exchange_details_item, null);
			holder = new ViewHolder();
			holder.goods_tv = (TextView) convertView.findViewById(R.id.goods_tv);
			holder.dd = (TextView) convertView.findViewById(R.id.dd);
			holder.xiaofei_tv = (TextView) convertView.findViewById(R.id.xiaofei_tv);
			holder.data_tv = (TextView) convertView.findViewById(R.id.data_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the keys exchange_goods_name, order_sn, integral and add_time from the row map.
		HashMap<String, String> map = data.get(position);
		holder.goods_tv.setText(map.get("exchange_goods_name"));
		holder.dd.setText("订单编号：" + map.get("order_sn"));
		// Credits are shown as spent, so integral 200 becomes -200积分.
		holder.xiaofei_tv.setText("-" + map.get("integral") + "积分");
		holder.data_tv.setText(map.get("add_time"));
		return convertView;
	}

	private static class ViewHolder {
		TextView goods_tv, dd, xiaofei_tv, data_tv;
	}
}
