/*
 * Each row shows the string at its position unchanged, using the textdate layout; views are
 * recycled through a holder in the row tag.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.base.BaseAppAdapter;

import java.util.ArrayList;

/**
 * 日期弹出框的列表，每行显示一个字符串（年、月或日）
 */
public class TistAdapter extends BaseAppAdapter<String> {

	public TistAdapter(Activity context, ArrayList<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.textdate, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text is the list entry itself, with no formatting.
		holder.text.setText(data.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
