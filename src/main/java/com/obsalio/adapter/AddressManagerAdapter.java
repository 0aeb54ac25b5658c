/*
 * Binds a list of address maps to rows that show the consignee, a masked phone number, the full
 * address and a default-address marker. Each row's delete text sends an asynchronous POST to
 * remove that address. The callback removes the entry from the shared list and posts a message to
 * the handler, which runs on the thread that created the adapter. On success the handler shows a
 * toast and refreshes the rows, and when no addresses remain it swaps the list view for the
 * empty-state view. A failure arrives as what -1 carrying the server's error_desc.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalio.activity.AddressManager;
import com.obsalio.activity.R;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressManagerAdapter extends BaseAdapter {
	/**
	 * Each map holds one address under server field names such as consignee, id, phone,
	 * default_address and province_name, and getView reads them by those keys.
	 */
	private ArrayList<HashMap<String, Object>> array;
	private Context context;
	private View no_address_ll;
	private View listview;
	/**
	 * Reassigned on every getView call, so it holds only the map of the row bound most recently.
	 */
	private HashMap<String, Object> map;
	public ArrayList<HashMap<String, Object>> getArray() {
		return array;
	}

	public void setArray(ArrayList<HashMap<String, Object>> array) {
		this.array = array;
	}

	/**
	 * no_address_ll and listview are used only by the handler, after a delete empties the list.
	 */
	public AddressManagerAdapter(Context context,
			ArrayList<HashMap<String, Object>> array, View no_address_ll,
			View listview) {
		this.context = context;
		setArray(array);
		this.no_address_ll = no_address_ll;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		map = array.get(position);
		ViewHolder hodler;
		// Child views are looked up only for a newly inflated row, and recycled rows reuse the
		// holder kept in their tag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addressmanager_item, null);
			hodler.address_default = (TextView) convertView
					.findViewById(R.id.address_default);
			hodler.address_detail = (TextView) convertView
					.findViewById(R.id.address_detail);
			hodler.address_name = (TextView) convertView
					.findViewById(R.id.address_name);
			hodler.address_phone = (TextView) convertView
					.findViewById(R.id.address_phone);
			hodler.address_delete = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		try {
			try {
				hodler.address_name.setText(map.get("consignee").toString());
				// The tags keep the raw id, default flag, full phone and plain address beside the
				// displayed text, so other code can read them back from the views.
				hodler.address_name.setTag(map.get("id").toString());
				
				// default_address must parse as an integer. A value of 1 shows the marker and any
				// other number hides it, while a non-numeric value throws into the catch below.
				if(Integer.parseInt(map.get("default_address").toString())== 1){
					hodler.address_default.setVisibility(View.VISIBLE);
				}else{
					hodler.address_default.setVisibility(View.GONE);
				}
				hodler.address_default.setTag(map.get("default_address").toString());
				String phone =map.get("phone").toString();
				hodler.address_phone.setTag(phone);
				// Masks characters 3 to 6 of the number, so "12345678901" has substring(3,7)
				// "4567" and becomes "123****8901".
				phone = phone.replace(phone.substring(3, 7), "****");
				hodler.address_phone.setText(phone);
				// A non-empty sign_building is appended in square brackets after the condo and
				// street address.
				if (map.get("sign_building").equals("")) {
					hodler.address_detail.setText(map.get("province_name")
							.toString()
							+ map.get("city_name").toString()
							+ map.get("district_name").toString()
							+ " "
							+ map.get("condo") + " "
							+ map.get("address"));
				} else {
					hodler.address_detail.setText(map.get("province_name")
							.toString()
							+ map.get("city_name").toString()
							+ map.get("district_name").toString()
							+ " "
							+ map.get("condo")
							+ " "
							+ map.get("address")
							+ "["
							+ map.get("sign_building") + "]");
				}
				// The tag leaves out condo and sign_building and keeps only the region names plus
				// the street address.
				hodler.address_detail.setTag(map.get("province_name").toString() + map.get("city_name").toString()
						 + map.get("district_name").toString() + " " + map.get("address"));
				hodler.address_delete.setClickable(true);
				// The listener is set again on every bind, so a recycled row deletes the entry at
				// the position it is currently bound to.
				hodler.address_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The form body joins the stored uid and sid preferences with the id read
						// from the list at click time.
						String param = "/&session[uid]="
								+ AppSettings.getPrefString(context, "uid_key", "")
								+ "&session[sid]="
								+ AppSettings.getPrefString(context, "sid_key", "")
								+ "&address_id=" + array.get(position).get("id");
						HttpUtils.doPostAsyn(
								Config.URL + "/app-api/?url=/address/delete",
								param, new HttpUtils.CallBack() {

									@Override
									public void onRequestComplete(String result) {
										HashMap<String, Object> reply = ParseUtils.publicParse(context, result);
										// On a succeed of "1" the entry is removed from the shared
										// list inside the callback, before the handler refreshes
										// the rows.
										if (reply.get("succeed").toString()
												.equals("1")) {
											array.remove(position);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = result;
											handler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = -1;
											msg.obj = reply.get("error_desc");
											handler.sendMessage(msg);
										}
									}

								});
					}
				});
			} catch (Exception e) {
				// When a field is missing or malformed, the row falls back to showing only the
				// district name, and the outer catch swallows anything that fallback throws.
				hodler.address_detail.setText(map.get("district_name").toString());
			}
		} catch (Throwable e) {
		}
		return convertView;
	}
	/**
	 * Clears the list passed in and then adopts it as the backing list, so the adapter shows no
	 * rows until that list is filled again.
	 */
	public void nDataSetChanged(ArrayList<HashMap<String, Object>> array){
		array.clear();
		this.array = array;
		notifyDataSetChanged();
	}
	public void nDataSetChanged(){
		notifyDataSetChanged();
	}
	private class ViewHolder {
		private TextView address_default;
		private TextView address_phone;
		private TextView address_delete;
		private TextView address_detail;
		private TextView address_name;
		
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// 失败
				CustomToast.showShortToast(context, msg.obj.toString());
				break;
			case 1:
				// The reply is parsed a second time here, and the rows refresh only when succeed
				// is "1".
				if (ParseUtils.publicParse(context, msg.obj.toString())
						.get("succeed").toString().equals("1")) {
					// 删除成功
					CustomToast.showShortToast(context, "删除成功");
					nDataSetChanged();
					// Once the last address is gone, the list is hidden in favour of the
					// empty-state view and AddressManager.line is hidden as well.
					if (array.size() <= 0) {
						listview.setVisibility(View.GONE);
						no_address_ll.setVisibility(View.VISIBLE);
						AddressManager.line.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};
}
