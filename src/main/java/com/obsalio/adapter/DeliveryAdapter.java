/*
 * Binds delivery orders to list rows. Each order is a string map in list, and its goods sit in
 * goodslist at the same index. getView fills the row and shows either one goods item in detail or
 * a horizontal GridView of thumbnails through the inner GridAdapter. It also wires buttons that
 * open the anomaly screen, open the detail screen, place a phone call or run confirmOrder.
 * confirmOrder posts to the distribution endpoint and passes its outcome to handler, which on
 * success removes the order from both lists. Like setList and remove, it changes both lists at the
 * same index, so the two must stay the same length.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.DeliveryDetailActivity;
import com.obsalio.activity.JoabnomalActivity;
import com.obsalio.activity.R;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because handler is an anonymous inner Handler that holds a reference
 * to this adapter.
 */
@SuppressLint("HandlerLeak")
public class DeliveryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Order rows; entry i always pairs with goodslist entry i, since getView and every removal use
	 * one index for both.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Points at the row map most recently bound in getView; it is overwritten on every call, so it
	 * only means anything during one getView pass.
	 */
	private HashMap<String, String> goods;
	/**
	 * Holds the GridAdapter built for the last multi-goods row bound; each such row gets a fresh
	 * one.
	 */
	private GridAdapter adapter;
	private ArrayList<Integer> photo;
	private ImageView image;
	/**
	 * Filled once in the constructor; GridAdapter sizes each thumbnail cell to a quarter of
	 * widthPixels.
	 */
	private DisplayMetrics dm;
	private HashMap<String, String> ordergoods;
	private ArrayList<HashMap<String, String>> order_list;
	private MyProgressDialog dialog;
	private int flags = 0;
	/**
	 * Goods per order; getView calls goodslist.get(position) for every row, so it must hold at
	 * least as many entries as list.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> goodslist = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * When true, setList replaces the current rows instead of appending to them; set through
	 * setTag.
	 */
	private boolean flag;
	private int state;

	/**
	 * This and the next constructor start from the empty lists created with the fields, so rows
	 * arrive later through setList.
	 */
	public DeliveryAdapter(Activity context) {
		super();
		this.context = context;
		this.flags = 0;
		this.inflater = LayoutInflater.from(context);
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public DeliveryAdapter(Activity context,int flags) {
		super();
		this.context = context;
		this.flags = flags;
		this.inflater = LayoutInflater.from(context);
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	
	/**
	 * Keeps the caller's lists themselves, so later remove, setList and handler updates change the
	 * caller's lists too.
	 */
	public DeliveryAdapter(Activity context,
			ArrayList<HashMap<String, String>> list,
			ArrayList<ArrayList<HashMap<String, String>>> goodslist) {
		super();	
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		dm = new DisplayMetrics();
		this.flags=0;
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.list = list;
		this.goodslist = goodslist;
	}
	@Override
	public int getCount() {
		Log.d("eeee", list.size() + "");
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deliveryadapter, null);
			holder = new ViewHolder();
			holder.girdView = (GridView) convertView.findViewById(R.id.grid);
			holder.scrollview = (HorizontalScrollView) convertView.findViewById(R.id.complex);

			holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			holder.rela = (RelativeLayout) convertView.findViewById(R.id.single);

			
			holder.detail_btn = (Button) convertView.findViewById(R.id.bt1);
			holder.bad_btn = (Button) convertView.findViewById(R.id.bt2);
			holder.qianshou_btn = (Button) convertView.findViewById(R.id.bt3);

			holder.ordernum_text = (TextView) convertView.findViewById(R.id.ordernum_text);
			holder.delivery_time = (TextView) convertView.findViewById(R.id.delivery_time);
			holder.delivery_price = (TextView) convertView.findViewById(R.id.delivery_price);
			holder.payment = (TextView) convertView.findViewById(R.id.payment);
			holder.take_adress = (TextView) convertView.findViewById(R.id.take_adress);
			holder.take_person = (TextView) convertView.findViewById(R.id.take_person);
			holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);

			holder.order_photo = (ImageView) convertView.findViewById(R.id.order_photo);
			holder.phone = (ImageView) convertView.findViewById(R.id.phone);
			
			holder.cake_title = (TextView) convertView.findViewById(R.id.cake_title);
			holder.weight = (TextView) convertView.findViewById(R.id.weight);
			holder.weight_num = (TextView) convertView.findViewById(R.id.weight_num);
			holder.num = (TextView) convertView.findViewById(R.id.num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取到某一条信息
		goods = list.get(position);
		final String order_id = goods.get("order_id");
		// "0" hides the anomaly button and "1" shows it with a listener; any other value leaves
		// the visibility and listener the recycled row already had.
		if (goods.get("available_add_err").equals("0")) {
			holder.bad_btn.setVisibility(View.GONE);
		}else if(goods.get("available_add_err").equals("1")){
			holder.bad_btn.setVisibility(View.VISIBLE);
			holder.bad_btn.setOnClickListener(new View.OnClickListener() {
				
				private Intent intent;

				@Override
				public void onClick(View v) {
					intent = new Intent(context, JoabnomalActivity.class);
					intent.putExtra("order_id", order_id);
					// The position travels as a string, the same form remove(String) parses, and
					// 200 is the request code returned to the hosting Activity.
					intent.putExtra("position", position + "");
					
					context.startActivityForResult(intent, 200);
					
				}
			});
		}
		// "affirm_received" shows the confirm button wired to confirmOrder, an empty value hides
		// it, and any other text is shown as a plain label whose listener is cleared so a recycled
		// row cannot fire an old confirm.
		if (goods.get("order_handler").equals("affirm_received")) {
			holder.qianshou_btn.setVisibility(View.VISIBLE);
			holder.qianshou_btn.setText("确认签收");
			holder.qianshou_btn.setOnClickListener(new View.OnClickListener() {
				
				private Intent intent;

				@Override
				public void onClick(View v) {
					
					confirmOrder(position,order_id);
				}
			});
		}else if(goods.get("order_handler").equals("")){
			holder.qianshou_btn.setVisibility(View.GONE);
		}else{
			holder.qianshou_btn.setVisibility(View.VISIBLE);
			holder.qianshou_btn.setText(goods.get("order_handler"));
			holder.qianshou_btn.setOnClickListener(null);
		}
		
		holder.ordernum_text.setText(goods.get("order_sn"));
		holder.payment.setText(""+goods.get("order_status"));
		holder.take_person.setText("收货人 ："+goods.get("consignee"));
		holder.take_adress.setText("收货地址: "+goods.get("consignee_addr"));
		holder.phonenumber.setText("手机号: "+goods.get("consignee_mobile"));
		holder.delivery_time.setText("配送时间 : "+goods.get("shipping_time"));
		holder.delivery_price.setText("共"+goods.get("total_count")+"件商品, "+"实付"+goods.get("total_fee"));
		// A single goods item gets the detailed layout; any other count, including zero, uses the
		// thumbnail grid.
		if (goodslist.get(position).size() == 1) {
			ordergoods = goodslist.get(position).get(0);
			holder.scrollview.setVisibility(View.GONE);
			holder.rela.setVisibility(View.VISIBLE);
			holder.cake_title.setText(ordergoods.get("goods_name"));
			holder.num.setText("数量x" + ordergoods.get("goods_number"));
			
			String wei=ordergoods.get("goods_attr");
			String pounds=ordergoods.get("goods_pound");
			// The pound label appears only when goods_pound is present and non-empty.
			if (pounds!=null&&!pounds.equals("")) {
				holder.weight_num.setText("磅数x" + ordergoods.get("goods_pound"));
				holder.weight_num.setVisibility(View.VISIBLE);
			}else{
				holder.weight_num.setVisibility(View.GONE);
			}
			if (wei!=null&&!wei.equals("")) {
				holder.weight.setText(wei);
			}else{
				holder.weight.setText(wei+"");
			}

			ImageLoader.getInstance().displayImage(
					ordergoods.get("goods_thumb"), holder.order_photo);

			
		} else {
			order_list = goodslist.get(position);
			holder.rela.setVisibility(View.GONE);
			holder.scrollview.setVisibility(View.VISIBLE);
			// The GridAdapter constructor also widens the GridView to a quarter screen per item,
			// for example 1080 px / 4 * 3 items = 810 px. With setNumColumns equal to the item
			// count, all thumbnails sit in one row inside the HorizontalScrollView.
			adapter = new GridAdapter(order_list, holder.girdView);
			
			
			holder.girdView.setAdapter(adapter);
			holder.girdView.setNumColumns(adapter.getCount());

		}
		
		
		
		// Final copy, so the click listener can read this row's phone field.
		final ViewHolder holder2=holder;
		holder.phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = holder2.phonenumber.getText().toString();
				// Keeps the text after the first colon, so "label: 555" becomes " 555" with the
				// leading space. ACTION_CALL dials at once and needs the CALL_PHONE permission.
				phoneNum = phoneNum.substring(phoneNum.indexOf(":")+1,phoneNum.length());
				
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
				context.startActivity(intent);
			}
		});
		
		holder.detail_btn.setOnClickListener(new View.OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(View v) {
				intent= new Intent(context, DeliveryDetailActivity.class);
				intent.putExtra("order_id", order_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Shows a progress dialog, then posts act, order_id and the session uid and sid read from
	 * AppSettings, which default to "". The result is sent through handler messages: what 1
	 * carries the row position as a string and what 2 carries an error text.
	 */
	private void confirmOrder(final int position,final String order_id) {
		dialog=new MyProgressDialog(context,"");
		dialog.show();
		String params="/&act=affirm_received&order_id="+order_id+
		"&session[uid]="+AppSettings.getPrefString(context, 
				"uid_key","")+
		"&session[sid]="+AppSettings.getPrefString(context, 
				"sid_key","");
	    String url=Config.URL + "/app-api/?url=/distribution";
	    HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				ParseUtils.publicParse(context, result);
				System.out.println(result);
				try {
					JSONObject org1=new JSONObject(result);
					// "succeed" removes the confirmed row. Any other message shows error_desc as a
					// toast unless it equals the single text compared below.
					if (org1.getString("message").equals("succeed")) {
						send(position+"", 1);
					}else {
						String error=org1.getString("error_desc");
						if (!error.equals("您的帐号已过期")) {
							send(error, 2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Dismissed after parsing, whether or not the JSON was valid.
				dialog.dismiss();
			
			}
			private void send(String content, int what) {
				Message msg = new Message();
				msg.what = what;
				msg.obj = content;
				handler.sendMessage(msg);
			}
		});
		
			
	
	}
	
	
	/**
	 * Message 1 parses the position, removes that index from list and goodslist together and
	 * refreshes the rows; message 2 shows its text in a short toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String position = (String) msg.obj;
				int dex=Integer.parseInt(position);
				list.remove(dex);
				goodslist.remove(dex);
				notifyDataSetChanged();
				break;
			case 2 :
				String result= (String) msg.obj;
				CustomToast.showShortToast(context, result);
				
				break;

			default:
				break;
			}
		}
	};
	
	
	
	
	/**
	 * Appends both new lists in one call, so newList and newGoodslist must be the same length to
	 * keep the indexes paired; with flag set, the old rows are cleared first.
	 */
	public void setList(ArrayList<HashMap<String, String>> newList,
			ArrayList<ArrayList<HashMap<String, String>>> newGoodslist) {

		if (flag) {
			if (list!=null) {
				list.clear();// 清空原本数据避免重复
			}
			if (goodslist!=null) {
				goodslist.clear();
			}
			
		}
		list.addAll(newList);
		goodslist.addAll(newGoodslist);
		notifyDataSetChanged();
	}

	public void setTag(boolean flag) {
		this.flag = flag;
	}
	/**
	 * Parses index as an int and removes that entry from both lists; a non-numeric string throws
	 * NumberFormatException.
	 */
	public void remove(String index){
		int position=Integer.parseInt(index);
		android.util.Log.i("5555555555555555", position+"");
		list.remove(position);
		goodslist.remove(position);
		android.util.Log.i("5555555555555555", "5555555555555");
		notifyDataSetChanged();
	};
	
	/**
	 * Shared by both adapters: DeliveryAdapter rows fill most fields, while GridAdapter cells use
	 * only imag.
	 */
	class ViewHolder {
		GridView girdView;
		HorizontalScrollView scrollview;
		LinearLayout linear;
		TextView big;
		
		RelativeLayout rela;
		TextView ordernum_text;
		Button bad_btn;
		Button qianshou_btn;
		ImageView imag;
		Button detail_btn;

		TextView delivery_time;
		TextView delivery_price;
		TextView payment;
		TextView take_adress;
		TextView take_person;
		TextView phonenumber;

		TextView cake_title;
		TextView weight;
		TextView weight_num;
		TextView num;
		ImageView order_photo;
		ImageView phone;
		ImageView image;

	}

	/**
	 * Supplies one thumbnail cell per goods map of a multi-goods order, laid out as a single
	 * scrolling row.
	 */
	class GridAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> photo = new ArrayList<HashMap<String, String>>();
		private String thumbUrl;
		private ImageView imageView;
		
		public GridAdapter(ArrayList<HashMap<String, String>> order_list,GridView girdView) {
			super();
			this.photo = order_list;
			
			ViewGroup.LayoutParams param = girdView.getLayoutParams();
			// 每个商品占屏幕宽度的四分之一
			param.width = dm.widthPixels / 4 * photo.size();
			girdView.setLayoutParams(param);
		}

		

		@Override
		public int getCount() {
			return photo.size();
		}

		@Override
		public Object getItem(int position) {
			return photo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item, null);
				holder = new ViewHolder();
				holder.imag = (ImageView) convertView.findViewById(R.id.imag);

				ViewGroup.LayoutParams paramscur = holder.imag
						.getLayoutParams();
				// Cell width matches the per-item share used for the grid width in the
				// constructor, so the cells fill the grid exactly.
				paramscur.width = dm.widthPixels / 4;
				holder.imag.setLayoutParams(paramscur);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.i("eeeeeeeeeeeee", "============");
			// Each cell shows the goods_thumb URL of its goods map.
			thumbUrl= photo.get(position).get("goods_thumb");
			Log.i("eeeeeeeeeeeeeeeeeee", thumbUrl);
			ImageLoader.getInstance().displayImage(thumbUrl, holder.imag);

			return convertView;
		}
	}
}
