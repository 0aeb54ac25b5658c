/*
 * Lists the free add-ons chosen for an order, one PackPojo per row, showing its pack_name and
 * pack_desc in the order_free_text layout. Views are recycled through a holder stored as the row's
 * tag.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.base.BaseAppAdapter;
import com.obsalio.model.PackPojo;

import java.util.ArrayList;

/**
 * 确认订单中已选的免费配件：名称和内容（如祝福语）
 */
public class FreeAdapter extends BaseAppAdapter<PackPojo> {

	public FreeAdapter(Activity activity, ArrayList<PackPojo> arrayList) {
		super(activity, arrayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		// A new holder is built only when there is no view to reuse; reused views carry their
		// holder in the tag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.order_free_text, null);
			hodler.pack_name = (TextView) convertView
					.findViewById(R.id.pack_name);
			hodler.pack_message = (TextView) convertView
					.findViewById(R.id.pack_message);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		PackPojo packPojo = data.get(position);
		hodler.pack_name.setText(packPojo.getPack_name());
		hodler.pack_message.setText(packPojo.getPack_desc());
		return convertView;
	}

	private class ViewHolder {
		private TextView pack_name, pack_message;
	}
}
