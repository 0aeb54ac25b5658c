/*
 * Shows the details of a single order and runs actions on it. initView shows a loading dialog and
 * binds the views. initData posts a detail request with the session uid and sid from preferences.
 * The reply, handled as 1027 in processMessage, fills the texts and three product lists and sets
 * the two action buttons' labels from handler_desc. The click listener branches on those label
 * texts, so the server's labels decide what a tap does: pay, confirm receipt, comment, delete or
 * cancel. Order actions post with code 102; a reply with "data" reopens MyOrderActivity on the tab
 * held in id.
 */
package com.obsalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.adapter.OrderDetailGoodsAdapter;
import com.obsalio.adapter.OrderGoodsPayAdapter;
import com.obsalio.adapter.OrderProductsAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.CartPojo;
import com.obsalio.model.GroupPojo;
import com.obsalio.model.PackPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyListView;
import com.obsalio.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	订单详情
 */
public class MyOrderDetailActivity extends BaseActivity{
	
	private TextView order_id_tv,state_tv,addres_name_txt,phone_tv,address_tv,context_tv;
	private TextView payment_tv,fapiao_tv,daijinquan_tv,peisong_tv,peisongshijian_tv,tehuiquan_tv,yunfei_tv;
	private TextView total_tv,money_tv,time_tv,btn_make_sure,btn_make_sure2;
	private TextView order_pay_value_txt,order_free_txt,yue_tv;
	private MyListView cakeListView,order_paygoods_list,order_freegoods_list;
	private MyProgressDialog dialog;
	private RelativeLayout order_pay_relative,order_free_relative;
	private LinearLayout order_pay_linear,order_free_linear,order_list_linear,order_time_linear;
	private String order_id,shipping_status;
	private String msgType = "";
	/**
	 * Tab index passed to MyOrderActivity after a successful action: set to 2 before confirming
	 * receipt and 3 before cancelling, otherwise left at its earlier value.
	 */
	private int id;
	private String order_amount;
	/**
	 * Payment entries from the order's payment_list, split on "、" and passed on as "paynum" when
	 * paying.
	 */
	private String[] strs;
	/**
	 * List position from the launching intent, forwarded unchanged to CommentActivity.
	 */
	private int position;

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Sent one second after a failed detail load, so the failure toast is seen before the
			// screen closes.
			case -100:
				finish();
				break;
			
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		initData();
	}
	private void initData() {
		Intent intent = getIntent();
		// This local shadows the order_id field. The field stays null until the 1027 reply sets
		// it, and the action buttons read the field.
		String order_id = intent.getStringExtra("order_id");
		msgType = getIntent().getStringExtra("msgType");
		position= getIntent().getIntExtra("position", 0);

		String uid = AppSettings.getPrefString(getApplicationContext(),"uid_key", null);
		String sid = AppSettings.getPrefString(getApplicationContext(),"sid_key", "");
		String params = "/&session[uid]="+uid+"&session[sid]="+sid+"&act=detail"+
					"&order_id="+order_id;
				
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/myorder", params, 1027);
	}
	private void initView() {
		this.findViewById(R.id.title_img_left).setOnClickListener(listener);
		((TextView)this.findViewById(R.id.title_txt_center)).setText("订单明细");
		// The dialog stays up until processMessage cancels it after the detail reply, whether that
		// reply succeeded or failed.
		dialog = new MyProgressDialog(this, "加载中...");
		dialog.show();
		order_id_tv = (TextView) findViewById(R.id.order_id_tv);
		state_tv = (TextView) findViewById(R.id.state_tv);
		addres_name_txt = (TextView) findViewById(R.id.addres_name_txt);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		context_tv = (TextView) findViewById(R.id.context_tv);
		payment_tv = (TextView) findViewById(R.id.payment_tv);
		fapiao_tv = (TextView) findViewById(R.id.fapiao_tv);
		daijinquan_tv = (TextView) findViewById(R.id.daijinquan_tv);
		peisong_tv = (TextView) findViewById(R.id.peisong_tv);
		peisongshijian_tv = (TextView)findViewById(R.id.peisongshijian_tv);
		tehuiquan_tv = (TextView) findViewById(R.id.tehuiquan_tv);
		yunfei_tv = (TextView) findViewById(R.id.yunfei_tv);
		total_tv = (TextView) findViewById(R.id.total_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);
		cakeListView = (MyListView) findViewById(R.id.cakeListView);
		order_paygoods_list = (MyListView) findViewById(R.id.order_paygoods_list);
		order_freegoods_list = (MyListView) findViewById(R.id.order_freegoods_list);
		order_pay_value_txt = (TextView) findViewById(R.id.order_pay_value_txt);
		order_free_txt = (TextView) findViewById(R.id.order_free_txt);
		time_tv = (TextView) this.findViewById(R.id.time_tv);
		btn_make_sure = (TextView) this.findViewById(R.id.btn_make_sure);
		btn_make_sure.setOnClickListener(listener);
		btn_make_sure2 = (TextView) this.findViewById(R.id.btn_make_sure2);
		btn_make_sure2.setOnClickListener(listener);
		yue_tv = (TextView) findViewById(R.id.yue_tv);
		order_pay_relative = (RelativeLayout) findViewById(R.id.order_pay_relative);
		order_pay_linear = (LinearLayout) findViewById(R.id.order_pay_linear);
		order_free_relative = (RelativeLayout) findViewById(R.id.order_free_relative);
		order_free_linear = (LinearLayout) findViewById(R.id.order_free_linear);
		order_list_linear = (LinearLayout) findViewById(R.id.order_list_linear);
		order_time_linear = (LinearLayout) findViewById(R.id.order_time_linear);
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_img_left:
				// The title back icon always finishes, first opening MessageActivity when the
				// screen was reached from a message.
				if(msgType != null && msgType.equals("message")){
					Intent intent = new Intent(MyOrderDetailActivity.this, MessageActivity.class);
					startActivity(intent);
				}
				finish();
				break;
			case R.id.btn_make_sure:
				// The action is chosen by the button's current label, which the detail reply set
				// from handler_desc.
				String state = btn_make_sure.getText().toString();
				if(state.equals("立即支付")){
					Intent intent = new Intent(MyOrderDetailActivity.this,GoodsPaySelectActivity.class);
					AppSettings.setPrefString(MyOrderDetailActivity.this, "order_id", order_id);
					intent.putExtra("paynum", strs);
					intent.putExtra("type", "4");
					intent.putExtra("money", order_amount);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
				}else if(state.equals("确认收货")){
					// shipping_status comes from the detail reply. While the order is unshipped,
					// receipt is refused with a toast and no request is sent.
					if(shipping_status.equals("未发货")){
						CustomToast.showShortToast(MyOrderDetailActivity.this, "西伦正在为您安排发货...");
					}else {
						btnOrder(order_id,"affirm_received");
						id = 2;
					}
					
				}else if(state.equals("已评价")){
					CustomToast.showShortToast(MyOrderDetailActivity.this, "该商品已评价!");
				}else if(state.equals("去评价")){
					Intent intent = new Intent(MyOrderDetailActivity.this, CommentActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
				}else if(state.equals("删除订单")){
					btnOrder(order_id,"delete");
				}
				break;
			case R.id.btn_make_sure2:
				String state2 = btn_make_sure2.getText().toString();
				if(state2.equals("取消订单")){
					
					id = 3;
					btnOrder(order_id,"cancel");
				}
				break;

			}
		}
	};
	@Override
	public void onBackPressed() {
		if(msgType != null && msgType.equals("message")){
			Intent intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * 对订单执行操作（取消、确认收货、删除）
	 */
	private void btnOrder(String order_id,String act) {
		// A fresh dialog replaces the field; the 102 branch of processMessage dismisses it.
		dialog= new MyProgressDialog(MyOrderDetailActivity.this, "");
		dialog.show();
		
		// Unlike initData, a missing uid falls back to an empty string here.
		String param = "/&session[uid]="+AppSettings.getPrefString(this, "uid_key", "")+
				"&session[sid]="+AppSettings.getPrefString(this, "sid_key", "")+
				"&order_id="+order_id+
				"&act="+act;

		HttpUtils.MydoPostAsyn("/app-api/?url=/user/myorder", param, 102);
	}
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 1027:
			//数据显示
			Log.i("wjj", msg.obj.toString());
			HashMap<String, Object> p_map = ParseUtils.publicParse(MyOrderDetailActivity.this, msg.obj.toString());
			// Fields are filled only when the common parse reports succeed as "1"; any other
			// result shows a toast and closes the screen through the -100 message.
			if("1".equals(p_map.get("succeed").toString())){
				HashMap<String, String> map_detail = ParseUtils.orderDatailParse(msg.obj.toString());
				order_id = map_detail.get("order_id");
				order_id_tv.setText(map_detail.get("order_sn"));
				state_tv.setText(map_detail.get("custom_order_status"));
				addres_name_txt.setText(map_detail.get("consignee"));
				phone_tv.setText(map_detail.get("tel"));
				String sign_building = map_detail.get("sign_building").toString();
				// The building text is appended to the full address only when it is not empty.
				if("".equals(sign_building)){
					address_tv.setText(map_detail.get("full_address"));
				}else {
					address_tv.setText(map_detail.get("full_address") + sign_building);
				}
				
				if(map_detail.get("postscript").toString().equals("")){
					context_tv.setText("暂无留言");
				}else {
					context_tv.setText(map_detail.get("postscript"));
				}
				shipping_status = map_detail.get("shipping_status");
				if(map_detail.get("inv_content").toString().equals("")){
					fapiao_tv.setText("不开发票");
				}else {
					fapiao_tv.setText(map_detail.get("inv_content").toString());
				}
				
				String pay_num = map_detail.get("payment_list");
				// The non-empty check runs before the null check, which is safe because
				// "".equals(null) is false.
				if(!"".equals(pay_num) && pay_num != null){
					
					strs = pay_num.split("、");
				}
				yue_tv.setText("- "+map_detail.get("formated_surplus"));
				daijinquan_tv.setText(map_detail.get("bonus_name"));
				payment_tv.setText(map_detail.get("pay_name"));
				peisong_tv.setText(map_detail.get("shipping_name"));
				String shipping_time = map_detail.get("shipping_time_content");
				// An empty delivery time hides its whole row rather than showing a blank value.
				if("".equals(shipping_time)){
					order_time_linear.setVisibility(View.GONE);
				}else{
				peisongshijian_tv.setText(shipping_time);
				}
				tehuiquan_tv.setText("- "+map_detail.get("formated_bonus"));
				yunfei_tv.setText("+ ￥"+map_detail.get("insure_fee"));
				money_tv.setText("￥"+map_detail.get("total_fee"));
				order_amount = map_detail.get("order_amount");
				total_tv.setText("￥"+order_amount);
				
				// Each of the three lists is hidden when its key is absent or parses to no items.
				if(map_detail.get("goods_list") != null){
					ArrayList<CartPojo> list = ParseUtils.xilundangaoParse(map_detail.get("goods_list"));
					if(list.size()<=0){
						order_list_linear.setVisibility(View.GONE);
					}else {
						OrderDetailGoodsAdapter adapter = new OrderDetailGoodsAdapter(this, list);
						cakeListView.setAdapter(adapter);
					}
				}else {
					order_list_linear.setVisibility(View.GONE);
				}
				
				if(map_detail.get("group_goods") != null){
					List<GroupPojo> listpay = ParseUtils.myOrderGroupParse(map_detail.get("group_goods"));
					if(listpay.size()<=0){
						order_pay_relative.setVisibility(View.GONE);
						order_pay_linear.setVisibility(View.GONE);
					}else{
						OrderProductsAdapter orderProductsAdapter = new OrderProductsAdapter(this, listpay);
						order_paygoods_list.setAdapter(orderProductsAdapter);
						
						int size = listpay.size();
						Double money = 0.0;
						for(int i = 0;i<size;i++){
							GroupPojo groupPojo = listpay.get(i);
							// Drops the first character of the formatted price, the currency sign,
							// before parsing. Example: "￥10.00" and "￥5.50" sum to 15.5, and the
							// text set after the last item reads "共 2 件配件，金额 15.5".
							String pay = groupPojo.getFormated_goods_price().substring(1, groupPojo.getFormated_goods_price().length());
							money += Double.parseDouble(pay);
							order_pay_value_txt.setText("共 "+size+" 件配件，金额 "+money);
						}
					}
				}else {
					order_pay_relative.setVisibility(View.GONE);
					order_pay_linear.setVisibility(View.GONE);
				}
				
				
				if(map_detail.get("pack_list") != null){
					ArrayList<PackPojo> listfree = ParseUtils.myOrderPackParse(map_detail.get("pack_list"));
					if(listfree.size() <= 0){
						order_free_relative.setVisibility(View.GONE);
						order_free_linear.setVisibility(View.GONE);
					}else {
						OrderGoodsPayAdapter goodsPayAdapter = new OrderGoodsPayAdapter(this, listfree);
						order_freegoods_list.setAdapter(goodsPayAdapter);
						order_free_txt.setText("共"+listfree.size()+"件");
					}
				}else {
					order_free_relative.setVisibility(View.GONE);
					order_free_linear.setVisibility(View.GONE);
				}				
				time_tv.setText("下单时间："+map_detail.get("add_time"));
				
				String handler_desc = map_detail.get("handler_desc");
				// Two actions come comma-separated: the first goes to the secondary button, which
				// is made visible, and the second to the main one. Example: "取消订单,立即支付" puts
				// cancel on btn_make_sure2 and pay on btn_make_sure. Without a comma only the main
				// button gets a label.
				if(handler_desc.contains(",")){
					String[] handler = handler_desc.split(",");
					btn_make_sure2.setVisibility(View.VISIBLE);
					btn_make_sure2.setText(handler[0]);
					btn_make_sure.setText(handler[1]);
				}else{
					btn_make_sure.setText(handler_desc);
				}
				
			}else {
				CustomToast.showShortToast(getApplicationContext(), "数据拉取失败");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(-100);
					}
				}, 1000);
			}
			dialog.cancel();
			break;
		case 102:
			String result = (String) msg.obj;
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Success is judged only by the presence of a "data" key; otherwise the message is
				// read from status.error_desc.
				if(jsonObject.has("data")){
					Intent intent = new Intent(MyOrderDetailActivity.this, MyOrderActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					CustomToast.showShortToast(MyOrderDetailActivity.this, "操作成功了！");
					
				}else {
					JSONObject object = jsonObject.getJSONObject("status");
					try {
						String error_desc = object.getString("error_desc");
						// An expired-account message triggers the auto-login call, opens
						// LoginActivity and finishes this screen; the error toast is still shown
						// afterwards.
						if(error_desc.equals("您的帐号已过期")){
							AutoLoginUtils.login(this);
							Intent i=new Intent(this, LoginActivity.class);
							startActivity(i);
							finish();
						}
						CustomToast.showShortToast(MyOrderDetailActivity.this, error_desc);
					} catch (JSONException e) {
						CustomToast.showShortToast(MyOrderDetailActivity.this, "数据解析异常！");
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whether or not the reply parsed, so the dialog opened in btnOrder is always
			// closed.
			dialog.dismiss();
			break;
		}

	}
}
