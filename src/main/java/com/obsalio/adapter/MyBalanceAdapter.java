/*
 * Shows balance-change records, each a map holding change_desc, user_money and change_time, as
 * three text fields per row. addDatas appends further records to the same list and refreshes the
 * view.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyBalanceAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> arrayList;
	private LayoutInflater inflater;
	/**
	 * Holds only the record most recently bound in getView.
	 */
	private HashMap<String, String> map;

	public MyBalanceAdapter(Activity activity, ArrayList<HashMap<String, String>> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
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
		ViewHolder hodler = null;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_balance_item, null);
			hodler.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			hodler.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			hodler.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		map = arrayList.get(position);
		// The description is cut before its last full-width comma, so "A，B，C" shows as "A，B",
		// while text without one is shown whole.
		int index = map.get("change_desc").lastIndexOf("，");
		if(index != -1){
			hodler.tv1.setText(map.get("change_desc").substring(0, index));
		}else{
			hodler.tv1.setText(map.get("change_desc"));
		}
		
		// Amounts without a minus sign get a leading plus: "12.50" shows as "+12.50", and "-3"
		// stays "-3".
		if(map.get("user_money").indexOf("-") == -1){
			hodler.tv2.setText("+" + map.get("user_money"));
		}else{
			hodler.tv2.setText(map.get("user_money"));
		}
		
		hodler.tv3.setText(map.get("change_time"));
		return convertView;
	}
	
	public void addDatas(ArrayList<HashMap<String, String>> list) {
		// Appends to the list passed to the constructor, so that list must be non-null and is
		// changed in place.
		arrayList.addAll(list);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView tv1,tv2,tv3;
	}

}
