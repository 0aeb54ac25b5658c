/*
 * Shows one order's full details for the delivery screen, using the order_id intent extra.
 * initView binds the labels and three goods lists and hides the button bar and a linear section.
 * initData posts an order_detail request with the stored uid and sid under code 1041;
 * processMessage handles that code, checks the common succeed flag, fills the labels from one map,
 * and attaches an adapter to each goods list that has rows.
 */
package com.obsalio.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.adapter.DeliVeryDetailOrderAdapter;
import com.obsalio.adapter.DeliVeryDetailOrderPayAdaterpter;
import com.obsalio.adapter.DeliveryDetailOrderFreeAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Indexed by position: 0 holds threshold gifts, 1 purchased goods, 2 a single map of order
	 * fields, 3 event gifts; replaced by the parser on success.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> list = new ArrayList<ArrayList<HashMap<String, String>>>();
	private TextView order_id_tv, state_tv, addres_name_txt, phone_tv, address_tv, context_tv, fapiao_tv, daijinquan_tv,
			payment_tv, peisong_tv, yunfei_tv, yue_tv, total_tv, money_tv, tehuiquan_tv,order_time;
	
	private TextView shouldpay;

	private TextView peisongshijian_tv;
	private RelativeLayout rl_button;

	private MyListView cakeListView, order_paygoods_list, order_freegoods_list;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		// A missing extra gives null, which initData reports with a toast instead of sending a
		// request.
		String order_id = getIntent().getStringExtra("order_id");
		initData(order_id);

	}

	private void initView()
	{
		
		shouldpay = (TextView) findViewById(R.id.shouldpay);
		shouldpay.setText("应付款");
		
		((TextView) findViewById(R.id.title_txt_center)).setText("商品详情");
		((ImageView) findViewById(R.id.title_img_left)).setOnClickListener(this);

	
		findViewById(R.id.linear).setVisibility(View.GONE);
		order_id_tv = (TextView) findViewById(R.id.order_id_tv);// 订单编号
		state_tv = (TextView) findViewById(R.id.state_tv);// 支付状态
		addres_name_txt = (TextView) findViewById(R.id.addres_name_txt);// 收货人
		phone_tv = (TextView) findViewById(R.id.phone_tv);// 收货人电话
		address_tv = (TextView) findViewById(R.id.address_tv);// 收货人地址

		cakeListView = (MyListView) findViewById(R.id.cakeListView);// 购买的商品
		order_paygoods_list = (MyListView) findViewById(R.id.order_paygoods_list);// 购满指定金额赠送
		order_freegoods_list = (MyListView) findViewById(R.id.order_freegoods_list);// 活动中赠送

		rl_button = (RelativeLayout) findViewById(R.id.rl_button);
		rl_button.setVisibility(View.GONE);

		context_tv = (TextView) findViewById(R.id.context_tv);// 客户留言
		fapiao_tv = (TextView) findViewById(R.id.fapiao_tv);// 发票
		daijinquan_tv = (TextView) findViewById(R.id.daijinquan_tv);// 现金券代金券
		payment_tv = (TextView) findViewById(R.id.payment_tv);// 支付方式
		peisongshijian_tv = (TextView) findViewById(R.id.peisongshijian_tv);// 配送时间

		peisong_tv = (TextView) findViewById(R.id.peisong_tv);// 配送方式
		money_tv = (TextView) findViewById(R.id.money_tv);// 商品总金额
		tehuiquan_tv = (TextView) findViewById(R.id.tehuiquan_tv);// 特惠券
		yunfei_tv = (TextView) findViewById(R.id.yunfei_tv);// 运费
		yue_tv = (TextView) findViewById(R.id.yue_tv);// 余额支付

		total_tv = (TextView) findViewById(R.id.total_tv);// 总计
		
		order_time = (TextView) findViewById(R.id.time_tv);//商品下单时间
	}

	/**
	 * 初始化组件数据,向服务器请求数据
	 */
	private void initData(String order_id)
	{
		// A null or empty order_id skips the request and shows a generic network-or-server error
		// toast.
		if (order_id != null && !"".equals(order_id))
		{
			String params = "/&act=order_detail&order_id=" + order_id + "&session[uid]="
					+ AppSettings.getPrefString(this, "uid_key", "") + "&session[sid]="
					+ AppSettings.getPrefString(this, "sid_key", "");
			// 1041 is the code processMessage matches to recognise this reply.
			HttpUtils.MydoPostAsyn("/app-api/?url=/distribution", params, 1041);
		} else
		{
			CustomToast.showLongToast(this, "网络不可用或服务器异常");
		}
	}

	@Override
	public void processMessage(Message message)
	{
		switch (message.what)
		{
			case 1041:
				try
				{
					HashMap<String, Object> map = ParseUtils.publicParse(this, message.obj.toString());
					// Only a succeed value of "1" continues; any other value toasts the server's
					// error_desc.
					if ("1".equals(map.get("succeed").toString()))
					{
						list = ParseUtils.deliveryDetailParse((String) message.obj);
						// The order fields are the first map of slot 2; a missing slot or empty
						// list throws, and the catch below swallows it, leaving the labels
						// unfilled.
						HashMap<String, String> data = list.get(2).get(0);
						// The "" + prefix turns a missing key into the text "null" rather than
						// passing null to setText.
						order_id_tv.setText("" + data.get("order_sn"));// 订单编号
						state_tv.setText("" + data.get("pay_status"));// 支付状态
						addres_name_txt.setText(data.get("consignee"));// 收货人
						phone_tv.setText(data.get("tel"));// 收货人电话
						address_tv.setText(data.get("address_info"));// 收货人地址
						context_tv.setText("" + data.get("postscript"));// 客户留言

						String papiao = data.get("inv_type");
						// Only a non-null, empty inv_type shows the no-invoice text; a null value
						// goes to the else branch and shows "null".
						if (papiao != null && "".equals(papiao))
						{
							fapiao_tv.setText("不开发票");
						} else
						{
							fapiao_tv.setText("" + data.get("inv_type"));
						}

						daijinquan_tv.setText("" + data.get("formated_bonus"));// 现金券代金券
						payment_tv.setText(data.get("pay_name"));// 支付方式
						peisong_tv.setText("" + data.get("shipping_name"));// 配送方式
						peisongshijian_tv.setText("" + data.get("ship_time_content"));// 配送时间

						money_tv.setText("" + data.get("goods_amount"));// 商品总金额
						// Filled from the same formated_bonus value as the voucher label above.
						tehuiquan_tv.setText("" + data.get("formated_bonus"));// 特惠券
						yunfei_tv.setText("" + data.get("formated_shipping_fee"));// 运费
						yue_tv.setText("" + data.get("formated_surplus"));// 余额支付

						total_tv.setText("￥ "+data.get("order_amount"));// 总计
						order_time.setText("下单时间：\t"+data.get("formated_add_time"));//下单时间

						ArrayList<HashMap<String, String>> goods_list = list.get(1);// 存放数据蛋糕或点心或饮料
						// Each adapter is set only when its list has rows, so an empty section
						// keeps no adapter on this first load.
						if (goods_list != null && goods_list.size() > 0)
						{
							DeliVeryDetailOrderAdapter goods_adapter = new DeliVeryDetailOrderAdapter(this, goods_list);
							cakeListView.setAdapter(goods_adapter);
						}

						ArrayList<HashMap<String, String>> paygoods_list = list.get(0);// 购满指定金额赠送
						if (paygoods_list != null && paygoods_list.size() > 0)
						{
							DeliVeryDetailOrderPayAdaterpter paygoods_adapter = new DeliVeryDetailOrderPayAdaterpter(
									this, paygoods_list);
							order_paygoods_list.setAdapter(paygoods_adapter);
						}

						ArrayList<HashMap<String, String>> freegoods_list = list.get(3);// 活动中赠送
						if (freegoods_list != null && freegoods_list.size() > 0)
						{
							DeliveryDetailOrderFreeAdapter freegoods_adapter = new DeliveryDetailOrderFreeAdapter(this,
									freegoods_list);
							order_freegoods_list.setAdapter(freegoods_adapter);
						}

					} else
					{
						CustomToast.showLongToast(this, map.get("error_desc").toString());
					}
				} catch (Exception e)
				{

				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_img_left:
				this.finish();
				break;
			default:
				break;
		}
	}
}
