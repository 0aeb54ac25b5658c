/*
 * Lists orders fetched with status=3 and error=3 from the distribution endpoint, page by page,
 * with pull-to-refresh and pull-to-load-more. initwidget builds one adapter up front; each request
 * carries a code, 3015 for a first or refreshed page and 3016 for a further page, and after
 * parsing into list and goodslist the code and an empty or error text are posted to handler, which
 * passes the lists to the adapter. The load-more switch is set from JSONhander itself rather than
 * through a message.
 */
package com.obsalio.fragment;

import com.obsalio.config.Config;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsalio.activity.R;
import com.obsalio.adapter.DeliveryAdapter;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancleFragment extends Fragment implements XListView.IXListViewListener {
	private View view;
	private XListView xlistView;
	   private HashMap<String, String> map;
	   private String sid;
		private String uid;
		private ArrayList<HashMap<String, String>> list;
	    private String params;
	    private ArrayList<ArrayList<HashMap<String, String>>> goodslist;
	    /**
	     * Goods of one order, rebuilt per order and appended to goodslist at the same index as the
	     * order in list.
	     */
	    private ArrayList<HashMap<String, String>> order_list;
	    private DeliveryAdapter adapter;
	    /**
	     * Page number for the next request; onRefresh resets it to 1, onLoadMore raises it first.
	     */
	    private int page = 1;
	    private Handler handler=new Handler(){
	        private String shuju;

			public void handleMessage(Message msg) {
	            // A reply that lands once the screen has closed has no screen to show it on.
	            if (getActivity() == null) {
	            	return;
	            }
	            switch (msg.what) {
	            case 3015:
		            shuju = (String) msg.obj;
		            if(shuju.equals("")){
		            // The adapter gets true with a first or refreshed page and false with a
		            // further page, together with that reply's lists.
		            adapter.setTag(true);
		            adapter.setList(list, goodslist);
		            } else{
	            		CustomToast.showShortToast(getActivity().getApplicationContext(), (String) msg.obj);
	            	}
		            // Runs on success and failure alike so the list's indicators stop either way.
		            onLoad();
		            break;
	            case 3016:
	            	shuju = (String) msg.obj;
	            	if(shuju.equals("")){
	            		Log.i("llllllllllll", "LLLLLLLL");
	            		adapter.setTag(false);
	            		adapter.setList(list, goodslist);
	            	}else{
	            		Log.i("eeeeeeeee", "EEEEEEEEEEEE");
	            		CustomToast.showShortToast(getActivity().getApplicationContext(), (String) msg.obj);
	            	}
	            	onLoad();
	            	break;
	                
	            default:
	                break;
	            }
		}
	    	
	    };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Nothing is shown until the first reply; there is no progress dialog here.
		view = inflater.inflate(R.layout.abnormal, null);
		initwidget();
		initdata(3015);
		return view;
	}
	
	protected void onLoad() {
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(TimeUtils.getDate());
	}

	private void initdata(final int fresh) {
		// error=3 is the one filter added over the status=3 request; uid and sid come from
		// initwidget and page from the field.
		params = "/&act=order_list&status=3&error=3&session[uid]="+uid+"&session[sid]="+sid+"&page="+page;
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/distribution",
				params, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Log.i("wwwwwww", result);
						// fresh is the 3015 or 3016 code and is passed through to the handler
						// unchanged.
						JSONhander(result, fresh);
					}
				});
	}

	protected void JSONhander(String result, final int fresh) {
		 try {
				// Replaced on every reply, so the adapter receives only the orders of the page
				// just fetched.
				list=new ArrayList<HashMap<String, String>>();
				goodslist=new ArrayList<ArrayList<HashMap<String, String>>>();
				JSONObject dataresult=new JSONObject(result);
				String message=dataresult.getString("message");
				if(message.equals("succeed")){
					Log.i("eeeeeeeeeee", result);
					String data=dataresult.getString("data");
					JSONObject datatype=new JSONObject(data);
						String datalist=datatype.getString("order_list");
						// This local page is the paginated JSON text, not the page counter field
						// it hides.
						String page = dataresult.getString("paginated");
                    	JSONObject more = new JSONObject(page);
                    	// "0" in more means no further page, so load-more is turned off; any other
                    	// value turns it on.
                    	if(more.getString("more").equals("0")){
                    		xlistView.setPullLoadEnable(false);
                    	}else{
                    		xlistView.setPullLoadEnable(true);
                    	}
						// There is no empty-string check here, so an empty order_list ends in the
						// JSONException branch with the parse-error text.
						JSONArray ary=new JSONArray(datalist);
						for(int i=0;i<ary.length();i++){
						JSONObject datas=ary.getJSONObject(i);
						map=new HashMap<String, String>();
						map.put("order_sn", datas.getString("order_sn"));
						// pay_name is stored under the key order_status, and further down
						// goods_attr_id under goods_id.
						map.put("order_status", datas.getString("pay_name"));
						map.put("consignee", datas.getString("consignee"));
						map.put("consignee_mobile", datas.getString("consignee_mobile"));
						map.put("order_handler", datas.getString("order_handler"));
						map.put("consignee_addr", datas.getString("consignee_addr"));
						map.put("shipping_time", datas.getString("shipping_time"));
						map.put("total_count", datas.getString("total_count"));
						map.put("total_fee", datas.getString("total_fee"));
						map.put("available_add_err",datas.getString("available_add_err"));
						map.put("order_id", datas.getString("order_id"));
                        list.add(map);
                        String orderlist=datas.getString("order_goods");
                        		JSONArray asy=new JSONArray(orderlist);
                        		order_list=new ArrayList<HashMap<String,String>>();
                        		for(int k=0;k<asy.length();k++){
                        		JSONObject order_goods=asy.getJSONObject(k);
                        		map=new HashMap<String, String>();
                        		map.put("goods_thumb", order_goods.getString("goods_thumb"));
                        		map.put("goods_name", order_goods.getString("goods_name"));
                        		map.put("goods_number", order_goods.getString("goods_number"));
                        		map.put("goods_id", order_goods.getString("goods_attr_id"));
                        		map.put("goods_attr", order_goods.getString("goods_attr"));
                        		map.put("goods_pound", order_goods.getString("goods_pound"));
                        		order_list.add(map);
                        		}
                            goodslist.add(order_list);
                            Log.i("eeeeeeeeeee", goodslist.size()+"");
						}
						send("", fresh);
						return;
					}else{
				String error=dataresult.getString("error_desc");
				send(error, fresh);
			}
	        	} catch (JSONException e) {
					e.printStackTrace();
					// Missing fields or bad JSON report a fixed parse-error text under the same
					// code, so the indicators still stop.
					send("数据解析异常！", fresh);
				}
	}

	private void send(String str,int fresh) {
			Message msg=new Message();
	        msg.what=fresh;
	        msg.obj=str;
	        handler.sendMessage(msg);
	 }

	private void initwidget() {
		uid = AppSettings.getPrefString(getActivity(),"uid_key","");
	    sid=AppSettings.getPrefString(getActivity(),"sid_key","");
		xlistView=(XListView) view.findViewById(R.id.delivery_xListView);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
		// Created once, empty, and reused; later replies only swap in new lists via setList.
		adapter = new DeliveryAdapter(getActivity());
        xlistView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		page = 1;
		initdata(3015);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request, e.g. page 1 becomes 2 and that page is fetched with code
		// 3016.
		page++;
		initdata(3016);
	}
	

}
