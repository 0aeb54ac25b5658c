/*
 * Binds a list of messages to rows that show title, content and time; every message whose type is
 * not "text" also shows a fixed HTML-formatted hint after its content.
 */
package com.obsalio.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.activity.R;
import com.obsalio.model.MessagePojo;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	
	private ArrayList<MessagePojo> list;
    
    private Context context;

	/**
	 * @return the list
	 */
	public ArrayList<MessagePojo> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<MessagePojo> list) {
		this.list = list;
	}
    
    public MessageAdapter(Context context,ArrayList<MessagePojo> list) {
    	this.context = context;
    	
    	setList(list);
    	
    }

	@Override
	public int getCount() {
		// The list must be non-null, because it is read without a check.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// A fresh holder is made on each call, but it is replaced by the stored holder when a row
		// is recycled.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_xml, null);
			
			viewHolder.context_tv = (TextView) convertView.findViewById(R.id.context_tv);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			viewHolder.title_vt = (TextView) convertView.findViewById(R.id.title_vt);
			
			// The holder is stored on the row, so a recycled row reuses its three text views
			// without another lookup.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		MessagePojo pojo = list.get(position);
		
		viewHolder.title_vt.setText(pojo.getMsg_title());
		// Only the exact type "text" shows the bare content; any other type gets the content, a
		// tab and the hint text.
		if (pojo.getMsg_type().equals("text")) {
			viewHolder.context_tv.setText(pojo.getMsg_content());
		}else {
			// The hint is parsed from HTML, so its escaped entities are read as literal
			// greater-than signs.
			Spanned s = Html.fromHtml("<u>点击查看详情&gt;&gt;</u>"); 
			viewHolder.context_tv.setText(pojo.getMsg_content() + "\t" + s);
		}
		viewHolder.time_tv.setText(pojo.getMsg_time());
		
		return convertView;
	}
	
	public class ViewHolder{
		TextView title_vt;
		TextView context_tv;
		TextView time_tv;
	}

}
