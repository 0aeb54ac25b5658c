/*
 * Shows the user's balance and a paged log of money changes, and offers a popup where a recharge
 * card can be checked and redeemed. Requests go out through HttpUtils.MydoPostAsyn tagged 3003
 * (first page), 3004 (further pages), 1024 (card check) and 1025 (card recharge), and
 * processMessage handles each reply by its tag. parse appends log entries from 3003 and 3004
 * replies to arrayList, the list the adapter is built on. After a successful recharge, the new
 * balance is returned to the caller with result code 200 when this screen closes.
 */
package com.obsalio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalio.adapter.MyBalanceAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.ParseUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private PopupWindow myPopu;
	// 输入卡号
	private EditText login_edt;
	// 输入密码
	private EditText pwd_edt;
	// 输出信息框
	private TextView info_tv;
	// 充值卡查询结果
	private HashMap<String, String> resultMap;
	// 余额总和
	private TextView total_money;

	private XListView compon_list;

	private MyBalanceAdapter adapter;

	private String totalmoney;

	private ArrayList<HashMap<String, String>> arrayList;

	/**
	 * Set by a successful recharge; it makes both the title back icon and the back key return
	 * money to the caller.
	 */
	private boolean isSuccee;

	private String money;
	
	/**
	 * Page of the money log last requested. addDate sets it to 1, and onLoadMore adds one before
	 * each request.
	 */
	private int page=1;
	/**
	 * Sent as page_size with the first-page request in addDate.
	 */
	private final int PAGERSIZE=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_banlance);
		// initView must run first, because it creates arrayList, which initDate hands to the
		// adapter and parse fills.
		initView();
		initDate();
	}

	private void initDate() {
		// The request is sent before the adapter exists; parse, which calls the adapter, runs when
		// the 3003 reply is handled.
		addDate();
		adapter = new MyBalanceAdapter(this, arrayList);
		compon_list.setAdapter(adapter);
	}
	
	private void initView() {
		// 设置标题
		((TextView) findViewById(R.id.title_txt_center)).setText("余额");
		// 余额总和
		total_money = (TextView) findViewById(R.id.have_coupon_text);
		// 返回
		findViewById(R.id.title_img_left).setOnClickListener(this);
		findViewById(R.id.invoice_no_btn).setOnClickListener(this);
		compon_list = (XListView) findViewById(R.id.balance_xListView);
		compon_list.setXListViewListener(this); // 设置下拉刷新和上拉加载
		compon_list.setPullLoadEnable(true);
		compon_list.setPullRefreshEnable(true);
		arrayList=new ArrayList<HashMap<String,String>>();
	}

	private void addDate() {
		
		// Every call starts over at page 1; for example, uid 7 and sid abc give
		// session[uid]=7&session[sid]=abc&page=1&page_size=10.
		page=1;  //刷新后 设置为第一页
		String obj="session[uid]="+ AppSettings.getPrefString(
				getApplicationContext(), "uid_key", "")+"&session[sid]="+ AppSettings.getPrefString(
						getApplicationContext(), "sid_key", "")+"&page="+page+"&page_size="+PAGERSIZE;
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/mymoney/",obj,3003);

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// Both card cases write to info_tv, which exists only after the popup has been opened
		// through invoice_no_btn.
		case 1024:// 充值卡查询
			// 解析是否查询成功
			HashMap<String, Object> hashMap = ParseUtils.publicParse(this,
					msg.obj.toString());
			// Only the string 1 in succeed counts as success; any other value shows error_desc in
			// red.
			if ("1".equals(hashMap.get("succeed").toString())) {// 查询成功
				resultMap = ParseUtils.czkQuaryParse(this, msg.obj.toString());
				info_tv.setTextColor(getResources().getColor(R.color.czk_color));
				info_tv.setText("充值卡金额为：￥ "
						+ resultMap.get("recharge_card_amount").toString());
			} else {// 查询失败
				info_tv.setText("" + hashMap.get("error_desc").toString());
				info_tv.setTextColor(Color.RED);
			}
			break;
		case 1025:// 充值卡充值
			HashMap<String, Object> hashMaps = ParseUtils.publicParse(this,
					msg.obj.toString());
			if ("1".equals(hashMaps.get("succeed").toString())) {
				CustomToast.showShortToast(getBaseContext(), "恭喜您，充值成功！");
				// A back press while the request was out has already closed and dropped the popup.
				if (myPopu != null) {
					myPopu.dismiss();
				}
				try {
					JSONObject jobject = new JSONObject(msg.obj.toString())
							.getJSONObject("data");
					// The balance text and money both come from data.user_money, and isSuccee
					// marks that a result is to be returned on leaving.
					total_money.setText("我的余额\t" + jobject.getString("user_money"));
					isSuccee=true;
					money=jobject.getString("user_money");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (myPopu != null) {
					myPopu.update();
				}
			} else {// 充值失败
				info_tv.setText("" + hashMaps.get("error_desc").toString());
			}
			break;
			case 3003:
				// 拉取到详细数据
				String result0 =(String) msg.obj;
				System.out.println(result0);
				parse(result0);
				total_money.setText("我的余额"+"\t" + totalmoney);
				
				break;
			// Further pages are appended by parse as well; totalmoney is updated, but only the
			// load-more indicator is touched here.
			case 3004: // 上拉加载的信息
				String result=(String) msg.obj;
				System.out.println(result);
				parse(result);
				Log.i("7654321", arrayList.size()+"");
				compon_list.stopLoadMore();
				break;
		default:
			break;
		}
	}
	
	private void czkQuery() {
		String number = login_edt.getText().toString().trim();
		// Sends the card number with act=check; the amount or the error comes back under 1024.
		String obj="/&session[uid]=" + AppSettings.getPrefString(
				getApplicationContext(), "uid_key", "") + "&session[sid]=" + AppSettings.getPrefString(
						getApplicationContext(), "sid_key", "") + "&card_number=" + number
						+ "&act=check";
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/recharge_card",obj,1024);
	}

	private void czkRecharge() {
		String number = login_edt.getText().toString().trim();
		String pwd = pwd_edt.getText().toString().trim();
		// Sends the card number and password without act; the reply comes back under 1025.
		String obj="/&session[uid]=" + AppSettings.getPrefString(
				getApplicationContext(), "uid_key", "") + "&session[sid]=" + AppSettings.getPrefString(
						getApplicationContext(), "sid_key", "") + "&card_number=" + number
				+ "&card_pass="+pwd;
		HttpUtils.MydoPostAsyn("/app-api/?url=/user/recharge_card",obj, 1025);
	}
	/**
	 * Reads status.succeed, then data.total_money and data.money_logs.account. Each account entry
	 * becomes a map of pay_points, change_time, change_desc and user_money appended to arrayList.
	 * An empty page turns load-more off with an all-loaded toast, and any entries turn it back on.
	 * A missing key or bad JSON is caught and printed, and entries added before it stay in the
	 * list.
	 */
	private void parse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			JSONObject json_status = new JSONObject(status);
			String errorCode = json_status.getString("succeed");
			if (errorCode.equals("1")) {
				String data = json.getString("data");
				JSONObject json_money = new JSONObject(data);
				totalmoney = json_money.getString("total_money");
				String money_logs = json_money.getString("money_logs");
				JSONObject json_account = new JSONObject(money_logs);
				String account = json_account.getString("account");
				JSONArray account_arr = new JSONArray(account);
				ArrayList<HashMap<String, String>> account_list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < account_arr.length(); i++) {
					JSONObject json_account_obj = account_arr.getJSONObject(i);
					HashMap<String, String> account_map = new HashMap<String, String>();
					account_map.put("pay_points",
							json_account_obj.getString("pay_points"));
					account_map.put("change_time",
							json_account_obj.getString("change_time"));
					account_map.put("change_desc",
							json_account_obj.getString("change_desc"));
					account_map.put("user_money",
							json_account_obj.getString("user_money"));
					arrayList.add(account_map);
					account_list.add(account_map);
				}
				if (account_list.size() <= 0) {
					compon_list.setPullLoadEnable(false);
					CustomToast.showLongToast(getApplicationContext(), "已加载全部");
				} else {
					compon_list.setPullLoadEnable(true);
				}
				if (account_list.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			} else {
				CustomToast.showLongToast(getApplicationContext(), "拉取到服务器数据失败");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invoice_no_btn:
			// 显示popupwindow
			View view = LayoutInflater.from(this).inflate(
					R.layout.chongzhika_xml, null);
			View content = findViewById(R.id.aaa);
			MyPopupWindow mypupwindow = new MyPopupWindow();
			myPopu = mypupwindow.chongzhiPopupWindow(this, view, content);
			// 注册取消事件
			view.findViewById(R.id.cannel_tv).setOnClickListener(this);
			// 充值事件
			view.findViewById(R.id.chongzhi_tv).setOnClickListener(this);
			// 检验充值卡事件
			view.findViewById(R.id.jiaoyan_btn).setOnClickListener(this);
			// 充值卡卡号
			login_edt = (EditText) view.findViewById(R.id.login_edt);
			// 充值卡密码
			pwd_edt = (EditText) view.findViewById(R.id.pwd_edt);
			// 信息
			info_tv = (TextView) view.findViewById(R.id.info_tv);
			break;
		case R.id.cannel_tv:
			// cannel_tv exists only inside the popup, so myPopu is set whenever this runs.
			myPopu.dismiss();
			myPopu.update();
			break;
		case R.id.chongzhi_tv:
			czkRecharge();
			break;
		case R.id.jiaoyan_btn:
			czkQuery();
			break;
		case R.id.title_img_left:
			// Passes the new balance back with result code 200 only after a successful recharge.
			if(isSuccee){
				Intent  i=new Intent();
				i.putExtra("money", money);
				setResult(200,i);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// After a 1 s delay, the log is cleared and page 1 is requested again; stopRefresh runs
		// right after sending, before the reply comes.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				arrayList.clear();
				adapter.notifyDataSetChanged();

				addDate();
				  compon_list.stopRefresh();
			} 	
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				page+=1;
				// This query carries only the session and page; for example, the first load-more
				// asks for page 2.
				String	obj="session[uid]="+ AppSettings.getPrefString(
						getApplicationContext(), "uid_key", "")+"&session[sid]="+ AppSettings.getPrefString(
								getApplicationContext(), "sid_key", "")+"&page="+page;
				HttpUtils.MydoPostAsyn("/app-api/?url=/user/mymoney/",obj,3004);

			} 	
		}, 1000);
	}
	@Override
	public void onBackPressed() {
		// While the popup shows, back only closes it and drops the reference. Otherwise the screen
		// closes, returning the balance first if a recharge succeeded.
		if(null!=myPopu && myPopu.isShowing()){
			myPopu.dismiss();
			myPopu.update();
			myPopu=null;
		}
		else{
			if(isSuccee){
				Intent  i=new Intent();
				i.putExtra("money", money);
				setResult(200,i);
				finish();
			}
			super.onBackPressed();
		}
	}
}
