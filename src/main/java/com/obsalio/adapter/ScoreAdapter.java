/*
 * Lists points history entries, each a string map read from the keys change_desc, pay_points and
 * change_time. addDatas appends further pages to the same list and refreshes it.
 */
package com.obsalio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.activity.ScoreActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreAdapter extends BaseAdapter{
	private ScoreActivity context;
	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater minflater;
	public ScoreAdapter(ScoreActivity context,ArrayList<HashMap<String, String>> list){
		this.context=context;
		this.list=list;
		this.minflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return (list == null ? 0 : list.size());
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
		HashMap<String, String> mapcreit=list.get(position);
		ViewHolder holder;
		if(convertView==null){
			convertView=minflater.inflate(R.layout.score_item, null);
			holder=new ViewHolder();
			holder.tv1=(TextView) convertView.findViewById(R.id.integral);
			holder.tv2=(TextView) convertView.findViewById(R.id.obtain);
			holder.tv3=(TextView) convertView.findViewById(R.id.score_data);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv1.setText(mapcreit.get("change_desc"));
		// A leading "+" is added only when pay_points contains no "-" anywhere. For example, "20"
		// is shown as "+20" and "-5" stays "-5". A missing pay_points key makes indexOf throw.
		if(mapcreit.get("pay_points").indexOf("-")==-1){
			holder.tv2.setText("+"+mapcreit.get("pay_points"));
		}else{
			holder.tv2.setText(mapcreit.get("pay_points"));
		}
		holder.tv3.setText(mapcreit.get("change_time"));
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
	  /**
	   * Appends to the list passed to the constructor, so that list must be non-null and must be
	   * one that can be added to. The caller's list changes as well.
	   */
	  public void addDatas(ArrayList<HashMap<String, String>> list2) {
			list.addAll(list2);
			notifyDataSetChanged();
		}
	
	
	
}
