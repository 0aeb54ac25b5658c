/*
 * Shows a delivery person's order list in a pull-to-refresh list, chosen by the "state" intent
 * extra: pending, finished today, or history with a date filter. onCreate binds the widgets,
 * builds the POST parameter string from state, uid, sid and page, and requests the first page.
 * JSONhander turns the reply into one map per order plus a parallel list of goods per order, then
 * posts a message that hands both to the adapter and stops the list's loading indicators.
 * Pull-to-refresh resets page to 1 and load-more increments it, and both rebuild params before
 * posting. The year, month and day pickers share one choices list and one popup.
 */
package com.obsalio.activity;

import com.obsalio.config.Config;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obsalio.adapter.DeliveryAdapter;
import com.obsalio.adapter.TistAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.HttpUtils;
import com.obsalio.util.TimeUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyPopupWindow;
import com.obsalio.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Read once from the intent; a value outside 1 to 3 matches no case in initActivity, leaving
	 * params null and the title unset.
	 */
	private int state;// 1 待配送 2 今日完成 3 历史订单
	private ImageView title_img_left;
	private TextView title_txt_center;
	private String sid;
	private String uid;
	private XListView xlistView;
	private RelativeLayout select_data;// 历史订单的下拉条
	private int yeardata1;// 年的int类型
	private int monthdata1;// 月的int类型
	private int daydata1;// 日int类型
	private PopupWindow popupWindow;// 公共的PopupWindow类
	private TextView day, month, year;
	private String date;// 选中日期
	/**
	 * Carries the page number, so page must be updated before this string is rebuilt.
	 */
	private String params;// 发送服务器的参数
	private HashMap<String, String> map;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Parallel to list: entry i holds the goods of order i; both are replaced with new objects on
	 * every parse.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> goodslist;
	private ArrayList<HashMap<String, String>> order_list;
	private String shuju;// 返回的数据
	private DeliveryAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3015:
				shuju = (String) msg.obj;
				Log.i("eeeeeeeee", "EEEEEEEEEEEE");
				// An empty text means the parse succeeded; any other text is the server's error,
				// which disables load-more and is shown as a toast.
				if (shuju.equals("")) {
					xlistView.setVisibility(View.VISIBLE);
					adapter.setTag(true);// 标记为刷新
					adapter.setList(list, goodslist);
				} else {
					Log.i("llllllllllll", shuju+",,");
					xlistView.setPullLoadEnable(false);
					CustomToast.showShortToast(getApplicationContext(),
							(String) msg.obj);
				}
				onLoad();
				break;
			case 3016:
				shuju = (String) msg.obj;

				if (shuju.equals("")) {
					adapter.setTag(false);// 标记为加载更多
					adapter.setList(list, goodslist);
				} else {
					xlistView.setPullLoadEnable(false);
					CustomToast.showShortToast(getApplicationContext(),
							(String) msg.obj);
				}
				// When the adapter reports fewer than 10 rows, load-more is switched off even if
				// an earlier 200 message enabled it.
				if (adapter.getCount() < 10) {
					xlistView.setPullLoadEnable(false);
				}
				onLoad();
				break;

			// JSONhander sends 200 or -100 before the 3015/3016 result of the same reply, so this
			// toggle is applied first and the result handling may override it.
			case 200:
				xlistView.setPullLoadEnable(true);
				break;
			case -100:
				xlistView.setPullLoadEnable(false);
				break;

			}
		};
	};
	private View view1;
	private ListView listdata;//显示日期的listview
	private TistAdapter adapterww;//显示日期的adapter
	private ArrayList<String> choices;
	private int width;//弹出窗口的宽度
	private Button shai;
	private int page = 1;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery);
		initwidget();
		initActivity();
		// 3015 marks a first-page load; the code travels through the request so the reply comes
		// back under it.
		initdata(3015);
	}

	/**
	 * 暂停加载，并设置刷新时间
	 */

	protected void onLoad() {
		// Called after every result so both indicators stop, whichever gesture started the
		// request.
		xlistView.stopLoadMore();
		xlistView.stopRefresh();
		xlistView.setRefreshTime(TimeUtils.getDate());
	}

	/**
	 * 向服务器获取数据
	 */
	private void initdata(final int what) {
		// what is captured by the callback so the handler can tell a refresh (3015) from a
		// load-more (3016).
		HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/distribution", params,
				new HttpUtils.CallBack() {

					public void onRequestComplete(String result) {
						JSONhander(result, what);
					}
				});
	}

	/**
	 * 
	 * @param result
	 *            解析数据
	 */
	protected void JSONhander(String result, int what) {
		try {
			// New lists on every call, so a load-more reply hands the adapter only the orders of
			// that page.
			list = new ArrayList<HashMap<String, String>>();
			goodslist = new ArrayList<ArrayList<HashMap<String, String>>>();
			JSONObject dataresult = new JSONObject(result);
			String message = dataresult.getString("message");
			// Only the exact message "succeed" counts as success; anything else is reported
			// through error_desc.
			if (message.equals("succeed")) {
				System.out.println(result);
				String data = dataresult.getString("data");
				JSONObject datatype = new JSONObject(data);
				String datalist = datatype.getString("order_list");

				/********************************** 分页操作 ****************/

				String page = dataresult.getString("paginated");
				JSONObject more = new JSONObject(page);
				// A "more" value of "0" disables load-more; any other value enables it.
				if ("0".equals(more.getString("more"))) {
					handler.sendEmptyMessage(-100);
				} else {
					handler.sendEmptyMessage(200);
				}

				// An empty order_list string skips the loop, and success is still sent with empty
				// lists.
				if (!"".equals(datalist)) {

					JSONArray ary = new JSONArray(datalist);
					for (int i = 0; i < ary.length(); i++) {

						JSONObject datas = ary.getJSONObject(i);
						map = new HashMap<String, String>();
						map.put("order_sn", datas.getString("order_sn"));
						map.put("order_id", datas.getString("order_id"));
						// The order_status key is filled from pay_name.
						map.put("order_status", datas.getString("pay_name"));
						map.put("consignee", datas.getString("consignee"));
						map.put("consignee_mobile",
								datas.getString("consignee_mobile"));
						map.put("order_handler",
								datas.getString("order_handler"));
						map.put("consignee_addr",
								datas.getString("consignee_addr"));
						map.put("shipping_time",
								datas.getString("shipping_time"));
						map.put("total_count", datas.getString("total_count"));
						map.put("total_fee", datas.getString("total_fee"));
						map.put("available_add_err",
								datas.getString("available_add_err"));
						list.add(map);
						String orderlist = datas.getString("order_goods");
						JSONArray asy = new JSONArray(orderlist);
						order_list = new ArrayList<HashMap<String, String>>();
						for (int k = 0; k < asy.length(); k++) {
							JSONObject order_goods = asy.getJSONObject(k);
							map = new HashMap<String, String>();
							map.put("goods_thumb",
									order_goods.getString("goods_thumb"));
							map.put("goods_name",
									order_goods.getString("goods_name"));
							map.put("goods_number",
									order_goods.getString("goods_number"));
							// The goods_id key is filled from goods_attr_id.
							map.put("goods_id",
									order_goods.getString("goods_attr_id"));
							map.put("goods_attr",
									order_goods.getString("goods_attr"));

							// goods_pound is optional and its key is left out when absent, while
							// every other getString throws JSONException on a missing key.
							if (order_goods.has("goods_pound")) {
								map.put("goods_pound",
										order_goods.getString("goods_pound"));
							}
							order_list.add(map);
						}

						goodslist.add(order_list);
						Log.i("eeeeeeeeeee", goodslist.size() + "");
					}
				}
				// An empty string tells the handler the data is ready.
				send("", what);
			} else {
				String error = dataresult.getString("error_desc");
				Log.i("eeeeeeeeeee", dataresult.getString("error_desc"));
				send(error, what);
			}
		} catch (JSONException e) {
			// A JSONException anywhere ends the parse with a stack trace and sends no message, so
			// onLoad is not reached for that reply.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param what
	 *            消息类型
	 * @param content
	 *            操作信息
	 */
	private void send(String content, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = content;
		handler.sendMessage(msg);
	}

	/**
	 * Activity 参数初始化
	 */
	private void initActivity() {
		// Reads the current page field, so callers set page first. State 3 maps to server status 4
		// and also shows the date filter bar.
		switch (state) {
		case 1:
			title_txt_center.setText("待配送的订单");
			params = "/&act=order_list&status=1"
					+ "&session[uid]="
					+ uid
					+ "&session[sid]="
					+ sid
					+ "&page=" + String.valueOf(page);
			break;
		case 2:
			title_txt_center.setText("今日完成的订单");
			params = "/&act=order_list&status=2"
					+ "&session[uid]="
					+ uid
					+ "&session[sid]="
					+ sid
					+ "&page=" + String.valueOf(page);
			break;
		case 3:
			params = "/&act=order_list&status=4"
					+ "&session[uid]="
					+ uid
					+ "&session[sid]="
					+ sid
					+ "&page=" + String.valueOf(page);
			select_data.setVisibility(View.VISIBLE);
			title_txt_center.setText("历史订单");
			break;

		default:
			break;
		}
	}

	/**
	 * 控件初始化
	 */
	private void initwidget() {
		// Defaults to 0 when the extra is missing.
		state = getIntent().getIntExtra("state", 0);
		uid = AppSettings.getPrefString(getApplicationContext(), "uid_key", "");
		sid = AppSettings.getPrefString(getApplicationContext(), "sid_key", "");
		select_year = (RelativeLayout) findViewById(R.id.re_year);//选择年
		select_month = (RelativeLayout) findViewById(R.id.re_month);//选择月
		select_data = (RelativeLayout) findViewById(R.id.shuaixuan);
		select_day = (RelativeLayout) findViewById(R.id.re_day);//选择日
		shai = (Button) findViewById(R.id.shuai);//筛选日期
		year = (TextView) findViewById(R.id.year);
		month = (TextView) findViewById(R.id.month);
		day = (TextView) findViewById(R.id.day);
		// parseInt removes leading zeros; the two spaces plus the unit character form the
		// three-character suffix that days() and years() strip off.
		year.setText(Integer.parseInt(TimeUtils.getYear()) + "  年");
		month.setText(Integer.parseInt(TimeUtils.getMonth()) + "  月");
		day.setText(Integer.parseInt(TimeUtils.getDay()) + "  日");
		select_year.setOnClickListener(this);
		select_month.setOnClickListener(this);
		select_day.setOnClickListener(this);
		shai.setOnClickListener(this);
		choices = new ArrayList<String>();
		title_img_left = (ImageView) findViewById(R.id.title_img_left);
		title_img_left.setOnClickListener(this);
		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		xlistView = (XListView) findViewById(R.id.delivery_listView);
		xlistView.setXListViewListener(this);
		// Load-more stays off until a 200 message enables it.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(true);
		// Image loading pauses while the list is scrolled or flung.
		xlistView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		adapter = new DeliveryAdapter(this);
		xlistView.setAdapter(adapter);
	}

	@Override
	public void processMessage(Message message) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_year://选择年
			width = select_year.getWidth();
			// Fills the shared choices list before tan() builds the popup adapter over it.
			initdata(1992, 3055);
			
			tan(v, year, "年");
			break;
		case R.id.re_month://选择月
			width = select_month.getWidth();
			initdata(1, 12);
			tan(v, month, "月");
			break;
		case R.id.re_day://选择日
			width = select_day.getWidth();
			years();
			// The day count follows the year and month currently shown: February gets 29 in a leap
			// year (divisible by 4 but not 100, or by 400), so 2000 gives 29 and 1900 gives 28;
			// April, June, September and November get 30; all others 31.
			if (monthdata1 == 2) {
				if ((yeardata1 % 4 == 0 && yeardata1 % 100 != 0)
						|| yeardata1 % 400 == 0) {//如果是闰年就显示日期为29
					initdata(1, 29);
				} else {
					initdata(1, 28);
				}
			} else {
				if (monthdata1 == 4 || monthdata1 == 6 || monthdata1 == 9
						|| monthdata1 == 11) {
					initdata(1, 30);
				} else {
					initdata(1, 31);
				}
			}
			tan(v, day, "日");
			break;
		case R.id.shuai: //   筛选
			// Once false, refresh and load-more rebuild params with the selected date instead of
			// the plain history query.
			tag = false;
			days();
			years();
			page = 1;
			// Numbers are joined without zero padding, so a single-digit month or day stays one
			// digit.
			date = yeardata1 + "-" + monthdata1 + "-" + daydata1;
			params = "/&act=order_list&status=4"
					+ "&session[uid]="
					+ uid
					+ "&session[sid]="
					+ sid
					+ "&page=" + String.valueOf(page) + "&selectdate="
					+ date;
			initdata(3015);
			break;
		case R.id.title_img_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the last three characters (two spaces and the unit), so a label of "12  日" gives 12.
	 */
	private void days() {
		String daydata = day.getText().toString();
		int num = daydata.length() - 3;
		daydata1 = Integer.parseInt(daydata.substring(0, num));
	}

	private void years() {
		// The year is the first four characters of its label; the month strips the same
		// three-character suffix as days().
		yeardata1 = Integer.parseInt(year.getText().toString().substring(0, 4));
		monthdata = month.getText().toString();
		int shu = monthdata.length() - 3;
		monthdata1 = Integer.parseInt(monthdata.substring(0, shu));
	}


	/**
	 * Builds a new popup on each tap over the shared choices list; a pick writes the value plus
	 * two spaces and the unit back to the label, the format days() and years() parse.
	 */
	private void tan(View v, final TextView select,final String data) {
		view1 = LayoutInflater.from(DeliveryActivity.this).inflate(
				R.layout.selectdata, null);
		popupWindow = MyPopupWindow.dataPopwindow(DeliveryActivity.this, view1, v,
				width);
		listdata = (ListView) view1.findViewById(R.id.list);
		adapterww = new TistAdapter(DeliveryActivity.this, choices);
		listdata.setAdapter(adapterww);
		listdata.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				select.setText(choices.get(position)+"  "+data);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Replaces choices with the inclusive range num to last as strings; num greater than last
	 * leaves it empty.
	 */
	private void initdata(int num, int last) {
		if (choices != null) {
			choices.clear();
		}
		for (int i = num; i <= last; i++) {
			choices.add(String.valueOf(i));

		}
	}

	private RelativeLayout select_year;
	private RelativeLayout select_month;
	private RelativeLayout select_day;
	private String monthdata;
	/**
	 * True until the filter button is pressed; no code shown here sets it back to true.
	 */
	private boolean tag = true;

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		page = 1;
		// Rebuilds params for the current state and page; for a date-filtered history view the
		// block below replaces them with the selectdate version.
		initActivity();
		if (!tag) {
			days();
			years();
			date = yeardata1 + "-" + monthdata1 + "-" + daydata1;
			params = "/&act=order_list&status=4"
					+ "&session[uid]="
					+ uid
					+ "&session[sid]="
					+ sid
					+ "&page=" + String.valueOf(page) + "&selectdate="
					+ date;
		}
		initdata(3015);
	}

	/**
	 * 分页加载
	 */
	@Override
	public void onLoadMore() {
		// Advanced before params are rebuilt so the request asks for the next page.
		page += 1;
		initActivity();
		if (!tag) {
			days();
			years();
			date = yeardata1 + "-" + monthdata1 + "-" + daydata1;
			params = "/&act=order_list&status=4"
					+ "&session[uid]="
					+ uid
					+ "&session[sid]="
					+ sid
					+ "&page=" + String.valueOf(page) + "&selectdate="
					+ date;
		}
		initdata(3016);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 returns the position extra of an order, which the adapter removes;
		// other codes are ignored.
		switch (requestCode) {
		case 200:
			if (resultCode == RESULT_OK) {
				String index = data.getStringExtra("position");
				Log.i("sssssssss", "RESULT_OK");
				adapter.remove(index);
			}

			break;

		default:
			break;
		}
	}
}
