/*
 * Fills score_item rows from FreeEntity records, using the inflater and data inherited from
 * BaseAppAdapter, and reuses the holder stored on recycled rows.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.base.BaseAppAdapter;
import com.obsalio.model.FreeEntity;

import java.util.ArrayList;

public class MyInviteAdapter extends BaseAppAdapter<FreeEntity> {

	public MyInviteAdapter(Activity context, ArrayList<FreeEntity> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.score_item, null);
			holder = new ViewHold();
			holder.integral = (TextView) convertView.findViewById(R.id.integral);
			holder.obtain = (TextView) convertView.findViewById(R.id.obtain);
			holder.score_data = (TextView) convertView.findViewById(R.id.score_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		// The position indexes the inherited data list directly, so the row count and this list
		// must agree.
		final FreeEntity entity = data.get(position);
		holder.integral.setText(entity.getPack());
		// The pack id is shown with a leading plus, so "5" appears as "+5".
		holder.obtain.setText("+" + entity.getPack_id());
		holder.score_data.setText(entity.getPack_type());

		return convertView;
	}

	private class ViewHold {
		private TextView integral, obtain, score_data;
	}
}
