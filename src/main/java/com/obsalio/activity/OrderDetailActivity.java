/*
 * Runs an order confirmation screen. On start it posts a buy request for one product or for cart
 * goods, then fills the goods list, balance, default address and shipping fee from the reply. Each
 * row opens another screen for a result, and onActivityResult writes the answer into shared fields
 * such as adress_id, send_id, payment_id, fee, extra and coupon, recomputing sum whenever money
 * changes. The commit button checks those fields in a fixed order before Data posts the order. Its
 * reply arrives as handler message 2010 and leads to the order list or the payment selection
 * screen.
 */
package com.obsalio.activity;

import com.obsalio.config.Config;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.obsalio.R;
import com.obsalio.adapter.FreeAdapter;
import com.obsalio.adapter.OrderDetailGoodsAdapter;
import com.obsalio.adapter.OrderGoodsPayAdapter;
import com.obsalio.adapter.OrderProductsAdapter;
import com.obsalio.base.BaseActivity;
import com.obsalio.model.CartPojo;
import com.obsalio.model.FreeEntity;
import com.obsalio.model.GroupPojo;
import com.obsalio.model.MoneyEntity;
import com.obsalio.model.PackPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyListView;
import com.obsalio.view.MyProgressDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all order state in mutable fields that the click handler, the result callbacks and the two
 * reply parsers read and overwrite, so the last screen to return wins for each field.
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout addres_noaddress_re, order_invoice_way_relative,
			addres_relative;
	private TextView my_shopping_tv_total_money, order_pay_way_txt,
			order_pay_value_txt, order_free_txt, order_leave_mesagme_txt,
			order_invoice_way_txt, order_coupon_way_txt, order_send_way_txt,
			order_send_time_txt, addres_name_txt, addres_phone_txt,
			address_txt, order_goods_user_price_txt;
	private ToggleButton order_is_button;
	private MyListView order_paygoods_list, order_freegoods_list,
			order_goods_list;
	private Button my_shopping_btn_commit;
	private OrderProductsAdapter adapter;
	private FreeAdapter freeadapter;
	private OrderGoodsPayAdapter payAdapter;
	private OrderDetailGoodsAdapter goodsAdapter;
	/**
	 * dialog covers the initial load and is dismissed at the end of processMessage case 2007;
	 * dialog2 covers a commit and is dismissed on every validation failure and after the 2010
	 * reply.
	 */
	private MyProgressDialog dialog, dialog2;

	/**
	 * Paid accessories picked in OrderGoodsPayActivity; their price times base_number makes up
	 * extra.
	 */
	private List<GroupPojo> list;
	/**
	 * Free packs picked in OrderGoodsFreeActivity; they are serialised into freePack and never
	 * change sum.
	 */
	private ArrayList<PackPojo> list1;
	/**
	 * arrayList holds the goods parsed from the initial reply for OrderDetailGoodsAdapter.
	 */
	private ArrayList<CartPojo> arrayList, arrayList2;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on the same
	 * values, so each must stay unique.
	 */
	private final static int PAYREQUEST = 1;
	private final static int FREEREQUEST = 2;
	private final static int COMMENTREQUEST = 3;
	private final static int INVOICEREQUEST = 4;
	private final static int COUPONREQUEST = 5;
	private final static int PAYWAYREQUEST = 6;
	private final static int SENDPAYREQUEST = 7;
	private final static int SENDTIMEREQUEST = 8;
	private final static int ADDRESSREQUEST = 9;
	/**
	 * Order parameters that Data sends on commit. They start empty so the commit checks can spot a
	 * missing choice; payment_id starts at "999" and baimi at "1", so those two are never empty
	 * unless a result screen returns empty text.
	 */
	private String uid, sid, allow_use_bonus = "", payment_id = "999",
			send_id = "", type = "", message = "", adress_id = "",
			use_surplus = "0", couponid = "", pickup_name = "",
			pickup_mobile = "", my_mobile = "", timeid = "", invoice="",
			timestr = "", date = "", goods_id, spec, act_id, gift, number,
			moneyPack = "", freePack = "", baimi = "1";
	/**
	 * Address id that the current shipping choice belongs to. It is set from the default address
	 * on load and from the send way screen's result, but not when a new address is picked, so
	 * changing the address forces the shipping way to be chosen again before commit.
	 */
	private int address_id_old;
	// 合计 sum = 商品 goods_sum + 有偿配件 extra + 运费 fee - 优惠券 coupon
	private Double surplus, coupon = 0.0, sum, goods_sum, extra = 0.0, fee = 0.0;
	/**
	 * Cleared by any failed commit check; only when it is still true after the balance check does
	 * Data run.
	 */
	private boolean flag = true;
	/**
	 * Formats money with exactly two decimals, so 125.5 shows as 125.50 and 0 as 0.00.
	 */
	private DecimalFormat df2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.order_detail);
		df2 = new DecimalFormat("0.00");
		// Session id and user id saved at login; both are sent with every request from this
		// screen.
		sid = AppSettings.getPrefString(this, "sid_key", "");
		uid = AppSettings.getPrefString(this, "uid_key", "");
		initView();
		Intent intent = getIntent();
		goods_id = intent.getStringExtra("goods_id");
		spec = intent.getStringExtra("spec");
		act_id = intent.getStringExtra("act_id");
		gift = intent.getStringExtra("gift");
		number = intent.getStringExtra("number");
		type = intent.getStringExtra("type");
		dialog = new MyProgressDialog(this, "");
		// The dialog stays up until processMessage has handled the reply to the load request.
		dialog.show();
		// A type of "1" means a single-product purchase built from the extras; any other value
		// treats spec as the cart goods string for a cart purchase.
		if (type.equals("1")) {
			initData(uid, sid, goods_id, number, spec, act_id, gift);
		} else {
			initData2(sid, uid, spec);
		}
	}

	private void initView() {
		findViewById(R.id.title_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("确认订单");
		findViewById(R.id.order_pay_relative).setOnClickListener(this);
		order_pay_value_txt = (TextView) findViewById(R.id.order_pay_value_txt);
		findViewById(R.id.order_free_relative).setOnClickListener(this);
		order_free_txt = (TextView) findViewById(R.id.order_free_txt);
		findViewById(R.id.order_leave_mesagme_relative)
				.setOnClickListener(this);
		order_leave_mesagme_txt = (TextView) findViewById(R.id.order_leave_mesagme_txt);
		order_invoice_way_relative = (RelativeLayout) findViewById(R.id.order_invoice_way_relative);
		order_invoice_way_relative.setOnClickListener(this);
		order_invoice_way_txt = (TextView) findViewById(R.id.order_invoice_way_txt);
		findViewById(R.id.order_coupon_way_relative).setOnClickListener(this);
		order_coupon_way_txt = (TextView) findViewById(R.id.order_coupon_way_txt);
		findViewById(R.id.order_pay_way_relative).setOnClickListener(this);
		order_pay_way_txt = (TextView) findViewById(R.id.order_pay_way_txt);
		findViewById(R.id.order_send_way_relative).setOnClickListener(this);
		findViewById(R.id.order_send_time_relative).setOnClickListener(this);
		order_send_time_txt = (TextView) findViewById(R.id.order_send_time_txt);
		order_send_way_txt = (TextView) findViewById(R.id.order_send_way_txt);
		order_goods_list = (MyListView) findViewById(R.id.order_goods_list);
		order_paygoods_list = (MyListView) findViewById(R.id.order_paygoods_list);
		order_freegoods_list = (MyListView) findViewById(R.id.order_freegoods_list);
		my_shopping_btn_commit = (Button) findViewById(R.id.my_shopping_btn_commit);
		my_shopping_btn_commit.setOnClickListener(this);
		addres_noaddress_re = (RelativeLayout) findViewById(R.id.addres_noaddress_re);
		addres_noaddress_re.setOnClickListener(this);
		// The no-address row shows first and is swapped for the address row once the load reply or
		// the address screen supplies a consignee.
		addres_noaddress_re.setVisibility(View.VISIBLE);
		addres_relative = (RelativeLayout) findViewById(R.id.addres_relative);
		addres_relative.setOnClickListener(this);
		addres_relative.setVisibility(View.GONE);
		my_shopping_tv_total_money = (TextView) findViewById(R.id.my_shopping_tv_total_money);
		addres_name_txt = (TextView) findViewById(R.id.addres_name_txt);
		addres_phone_txt = (TextView) findViewById(R.id.addres_phone_txt);
		address_txt = (TextView) findViewById(R.id.address_txt);
		order_goods_user_price_txt = (TextView) findViewById(R.id.order_goods_user_price_txt);
		order_is_button = (ToggleButton) findViewById(R.id.order_is_button);
		order_is_button
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Any toggle change re-enables commit, since a failed balance check leaves
						// the button unclickable only until something changes.
						my_shopping_btn_commit.setClickable(true);
						if (isChecked) {
							// With payment_id "3" the balance cannot be turned on, so the toggle
							// is switched straight back off.
							if (payment_id.equals("3")) {
								order_is_button.setChecked(false);
							} else {
								use_surplus = "1";
								// Example: sum 125 with surplus 50 shows a total of 75.00 and a
								// remaining balance of 0.00; with surplus 200 the total is 0.00
								// and 75.00 of balance remains shown.
								if (sum > surplus) {

									my_shopping_tv_total_money
											.setText("合计:￥" + df2.format(sum - surplus));
									order_goods_user_price_txt.setText("0.00");
								} else {
									my_shopping_tv_total_money.setText("合计:￥0.00");
									order_goods_user_price_txt.setText(""
											+ df2.format(surplus - sum));
								}
							}

						} else {
							// Turning the balance off restores the full total and the full balance
							// label.
							use_surplus = "0";
							my_shopping_tv_total_money.setText("合计:￥"
									+ df2.format(sum));
							order_goods_user_price_txt.setText(""
									+ df2.format(surplus));
						}

					}
				});
		// Keeps the invoice row's initial label so the invoice screen gets the current choice as
		// its "type" extra; INVOICEREQUEST later replaces it.
		string = order_invoice_way_txt.getText().toString();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.order_pay_relative:
			Intent intent1 = new Intent(OrderDetailActivity.this,
					OrderGoodsPayActivity.class);
			// A null list is passed as is on the first visit; the accessory screen receives
			// whatever selection was last returned.
			intent1.putExtra("list", (Serializable) list);
			if (list != null) {
				Log.i("uuu", list.size() + "===============");
			}
			startActivityForResult(intent1, PAYREQUEST);
			break;
		case R.id.order_free_relative:// 赠品
			Intent intent2 = new Intent(OrderDetailActivity.this,
					OrderGoodsFreeActivity.class);
			intent2.putExtra("list", list1);
			startActivityForResult(intent2, FREEREQUEST);
			break;
		case R.id.addres_noaddress_re:// 没有收货地址
			Intent addressintent = new Intent(OrderDetailActivity.this,
					AddressManager.class);
			addressintent.putExtra("whereFrom", "order");
			startActivityForResult(addressintent, ADDRESSREQUEST);
			break;
		case R.id.addres_relative:// 地址管理
			Intent addressintent2 = new Intent(OrderDetailActivity.this,
					AddressManager.class);
			addressintent2.putExtra("whereFrom", "order");
			startActivityForResult(addressintent2, ADDRESSREQUEST);
			break;
		case R.id.order_leave_mesagme_relative:
			Intent writemessageintent = new Intent(OrderDetailActivity.this,
					OrderWriteMessagectivity.class);
			writemessageintent.putExtra("message",
					order_leave_mesagme_txt.getText().toString());
			startActivityForResult(writemessageintent, COMMENTREQUEST);
			break;
		case R.id.order_invoice_way_relative:
			Intent invoiceintent = new Intent(OrderDetailActivity.this,
					OrderInvoiceActivity.class);
			invoiceintent.putExtra("type", string);
			invoiceintent.putExtra("invoice", invoice);
			startActivityForResult(invoiceintent, INVOICEREQUEST);
			break;
		case R.id.order_send_way_relative:
			Intent sendintent = new Intent(OrderDetailActivity.this,
					OrderSendWayActivity.class);
			sendintent.putExtra("type", order_send_way_txt.getText().toString());
			// The send way screen needs an address id to offer shipping choices, so it opens only
			// after an address is known.
			if ("".equals(adress_id) || adress_id == null) {
				CustomToast
						.showShortToast(OrderDetailActivity.this, "请先选择收货地址");
			} else {
				sendintent.putExtra("adress_id", adress_id);
				startActivityForResult(sendintent, SENDPAYREQUEST);
			}
			break;
		case R.id.order_send_time_relative:
			Intent sendtimeintent = new Intent(OrderDetailActivity.this,
					SelectSendTimeActivity.class);
			sendtimeintent.putExtra("type", order_send_time_txt.getText()
					.toString());
			startActivityForResult(sendtimeintent, SENDTIMEREQUEST);
			break;
		case R.id.order_coupon_way_relative:
			// Opened without extras; the chosen coupon comes back through onActivityResult or,
			// when reached through AddCouponActivity, through onNewIntent.
			Intent intent5 = new Intent(OrderDetailActivity.this,
					OrderCouponActivity.class);
			startActivityForResult(intent5, COUPONREQUEST);
			break;
		case R.id.order_pay_way_relative:
			Intent payintent = new Intent(OrderDetailActivity.this,
					OrderPayWayActivity.class);
			payintent.putExtra("type", order_pay_way_txt.getText().toString());
			startActivityForResult(payintent, PAYWAYREQUEST);
			break;
		// Checks run in this order: address, shipping way, payment way, shipping still tied to the
		// current address, delivery time, then balance cover. The first failure shows a toast,
		// dismisses dialog2 and re-enables the button, so only one message appears per tap.
		case R.id.my_shopping_btn_commit:
			flag = true;
			dialog2 = new MyProgressDialog(this, "");
			dialog2.show();
			my_shopping_btn_commit.setClickable(false);
			if ("".equals(adress_id) || adress_id == null) {
				CustomToast.showShortToast(OrderDetailActivity.this, "没有收货地址");
				flag = false;
				dialog2.dismiss();
				my_shopping_btn_commit.setClickable(true);
			} else if ("".equals(send_id) || send_id == null) {
				CustomToast.showShortToast(OrderDetailActivity.this, "没有配送方式");
				flag = false;
				dialog2.dismiss();
				my_shopping_btn_commit.setClickable(true);
			} else if ("".equals(payment_id) || payment_id == null) {
				CustomToast.showShortToast(OrderDetailActivity.this, "没有支付方式");
				flag = false;
				dialog2.dismiss();
				my_shopping_btn_commit.setClickable(true);
			} else if (address_id_old == Integer.parseInt(adress_id)) {
				// All three time fields come only from SelectSendTimeActivity, so the initial load
				// alone never satisfies this check.
				if ("".equals(timeid) || "".equals(timestr)
						|| "".equals(date)) {
					CustomToast
							.showShortToast(OrderDetailActivity.this, "请选择配送时间");
					flag = false;
					dialog2.dismiss();
					my_shopping_btn_commit.setClickable(true);
				} else {
					// When paying from balance, the balance must cover the whole total; example:
					// surplus 100 against sum 125 stops the order with a toast.
					if (use_surplus.equals("1")) {
						if (surplus < sum) {
							CustomToast
									.showShortToast(OrderDetailActivity.this,
											"余额不足");
							flag = false;
							dialog2.dismiss();
							my_shopping_btn_commit.setClickable(true);

						} else {
							flag = true;
							dialog2.dismiss();
							my_shopping_btn_commit.setClickable(true);
						}
					}
					if (flag) {
						// The button stays unclickable until the request's callback runs, which
						// stops a second submission while this one is in flight.
						Data(sid, uid, adress_id, message, send_id, payment_id,
								use_surplus, couponid, pickup_mobile,
								pickup_name, my_mobile, timeid, timestr,
								date, freePack, moneyPack, invoice, baimi);

					}
				}

			} else {
				CustomToast.showShortToast(OrderDetailActivity.this,
						"收货地址已改，请重新选择配送方式");
				flag = false;
				dialog2.dismiss();
				my_shopping_btn_commit.setClickable(true);
			}
			break;
		case R.id.title_img_left:
			finish();
			break;
		}

	}

	/**
	 * Posts the final order with act=done, giving each value its own form field, with the delivery
	 * time split into id, timestr and date.
	 */
	private void Data(String sid, String uid, String address_id,
			String postscript, String shipping, String payment,
			String use_surplus, String bonus, String pickup_mobile,
			String pickup_name, String my_mobile, String timeid,
			String timedesc, String date, String packgoods,
			String groupgoods, String invoice, String baomi) {
		// Unlike initData, this builds the full URL from Config.URL and handles the reply in its
		// own callback instead of through processMessage.
		HttpUtils.doPostAsyn(
				Config.URL + "/app-api/?url=/onestepbuy",
				"/&session[sid]=" + encode(sid) + "&session[uid]=" + encode(uid)
						+ "&act=done&address_id=" + encode(address_id)
						+ "&postscript=" + encode(postscript) + "&shipping="
						+ encode(shipping) + "&payment=" + encode(payment) + "&use_surplus="
						+ encode(use_surplus) + "&bonus=" + encode(bonus) + "&pickup_mobile="
						+ encode(pickup_mobile) + "&pickup_name=" + encode(pickup_name)
						+ "&my_mobile=" + encode(my_mobile) + "&shipping_time[id]="
						+ encode(timeid) + "&shipping_time[timestr]=" + encode(timedesc)
						+ "&shipping_time[date]=" + encode(date) + "&packgoods="
						+ encode(packgoods) + "&groupgoods=" + encode(groupgoods)
						+ "&invoice=" + encode(invoice) + "&baomi=" + encode(baomi),
				new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// Re-enables commit whatever the outcome, so a failed post can be retried.
						my_shopping_btn_commit.setClickable(true);
						if (result == null || "".equals(result)) {
							dialog2.dismiss();
							CustomToast.showShortToast(
									OrderDetailActivity.this, "网络服务器异常！");
						} else {
							// The reply goes to the handler as message 2010 so its parsing and
							// navigation run through handleMessage.
							Message msg = new Message();
							msg.what = 2010;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					}
				});

	}

	/** The value as a form body carries it. */
	static String encode(String value) {
		// String.valueOf turns a null into the text "null", so a missing extra is sent as that
		// word instead of failing.
		String text = String.valueOf(value);
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch only
			// returns the text unencoded; spaces become plus signs and non-ASCII text becomes
			// percent escapes.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public void initData(String uid, String sid, String goods_id,
			String number, String spec, String act_id, String gift) {
		// The city the user picked wins; if none, a saved address city is used, with a fixed
		// default when that is missing too.
		String city = AppSettings.getPrefString(OrderDetailActivity.this,
				"userselectcity", "");
		if ("".equals(city)) {
			city = AppSettings.getPrefString(OrderDetailActivity.this,
					"address", "深圳");
		}
		// Uses act=buy and the code 2007, which processMessage handles to build the screen.
		HttpUtils.MydoPostAsyn("/app-api/?url=/onestepbuy",
				"/&session[sid]=" + encode(sid) + "&session[uid]=" + encode(uid) + "&id="
						+ encode(goods_id) + "&number=" + encode(number) + "&spec=" + encode(spec)
						+ "&act=buy&act_id=" + encode(act_id) + "&gift=" + encode(gift)
				+ "&city="+encode(city)
				,
				2007);
	}

	/**
	 * Cart purchase: only the cart goods string is sent with act=cartbuy, and the reply arrives
	 * under the same code 2007 as a single-product buy.
	 */
	private void initData2(String sid, String uid, String cart_goods) {
		HttpUtils.MydoPostAsyn(
				"/app-api/?url=/onestepbuy",
				"/&session[sid]=" + encode(sid) + "&session[uid]=" + encode(uid)
						+ "&act=cartbuy&cart_goods=" + encode(cart_goods), 2007);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PAYREQUEST:
			// Every branch requires RESULT_OK and a non-null Intent; a cancelled screen leaves the
			// earlier choice untouched.
			if (resultCode == RESULT_OK && data != null && !data.equals("")) {
				if (list != null) {
					list.clear();
				}
				list = (List<GroupPojo>) data.getSerializableExtra("list");
				Log.i("fffffffffffffffffffff", list.size() + "&&&&&&&&&&&&");
				// An empty selection clears the accessory list and its cost: extra becomes 0 and
				// moneyPack empty, so commit sends no accessories.
				if (list.size() <= 0) {
					adapter = new OrderProductsAdapter(OrderDetailActivity.this, new ArrayList<GroupPojo>());
					order_paygoods_list.setAdapter(adapter);
					extra = 0.0;
					moneyPack = "";
					sum = goods_sum + extra + fee - coupon;
					my_shopping_tv_total_money.setText("合计："+"￥" +df2.format(sum));
					order_pay_value_txt.setText("共" + list.size() + "件"
							+ "配件,"+"金额0.00");
					break;
				}
				adapter = new OrderProductsAdapter(OrderDetailActivity.this,
						list);
				order_paygoods_list.setAdapter(adapter);
				ArrayList<MoneyEntity> moneyEntities = new ArrayList<MoneyEntity>();
				Double singleMoney = 0.0;
				// Example: prices "12.5" with base_number 2 and "5" with base_number 1 give 25.0 +
				// 5.0, so extra is 30.0 and two MoneyEntity items are recorded.
				for (int i = 0; i < list.size(); i++) {
					GroupPojo pojo = list.get(i);
					Double money = Double.parseDouble(pojo.getGoods_price())
							* Integer.parseInt(pojo.getBase_number());
					singleMoney += money;
					moneyEntities.add(new MoneyEntity(pojo.getGoods_id(), pojo
							.getGroup_id(), pojo.getBase_number()));
				}
				extra = singleMoney;
				sum = goods_sum + extra + fee - coupon;
				my_shopping_tv_total_money.setText("合计："+"￥" + df2.format(sum));
				// This label prints the raw Double, such as 30.0, while the total uses df2.
				order_pay_value_txt.setText("共" + list.size() + "件"
						+ "配件,"+"金额" + singleMoney);
				Gson gson = new Gson();
				// moneyPack is the JSON array of goods id, group id and base number, sent as
				// groupgoods on commit.
				moneyPack = gson.toJson(moneyEntities);
			}
			break;
		case FREEREQUEST:
			if (resultCode == RESULT_OK
					&& data != null && !data.equals("")) {

				if (list1 != null) {
					list1.clear();
				}
				list1 = (ArrayList<PackPojo>) data
						.getSerializableExtra("content");
				if (list1.size() <= 0) {
					freeadapter = new FreeAdapter(OrderDetailActivity.this, new ArrayList<PackPojo>());
					order_freegoods_list.setAdapter(freeadapter);
					order_freegoods_list.setVisibility(View.GONE);
				}
				order_freegoods_list.setVisibility(View.VISIBLE);
				freeadapter = new FreeAdapter(OrderDetailActivity.this, list1);
				order_freegoods_list.setAdapter(freeadapter);
				ArrayList<FreeEntity> freeEntities = new ArrayList<FreeEntity>();
				for (int i = 0; i < list1.size(); i++) {
					PackPojo pojo = list1.get(i);
					freeEntities.add(new FreeEntity(pojo.getPack_id(), pojo
							.getPack_type(), pojo.getPack_desc()));
				}
				Gson gson = new Gson();
				// freePack is the JSON array of pack id, type and description, sent as packgoods
				// on commit.
				freePack = gson.toJson(freeEntities);
			}
			break;
		case COMMENTREQUEST:
			if (resultCode == RESULT_OK
					&& data != null && !data.equals("")) {
				// The message becomes the postscript sent with the order.
				message = data.getStringExtra("message");
				order_leave_mesagme_txt.setText(message);
			}
			break;
		case INVOICEREQUEST:
			if (resultCode == RESULT_OK
					&& data != null && !data.equals("")) {
				string = data.getStringExtra("type");
				invoice= data.getStringExtra("invoice");
				// The label shows the invoice text when one was entered, otherwise the chosen
				// invoice type.
				if("".equals(invoice)){
					order_invoice_way_txt.setText(string);
				}else{
					order_invoice_way_txt.setText(invoice);
				}
			}
			break;
		case COUPONREQUEST:
			if (resultCode == RESULT_OK
					&& data != null && !data.equals("")) {
				// The coupon value arrives as a double under "type", defaulting to 0, and is
				// subtracted from the total; couponid is what is sent as bonus.
				coupon = data.getDoubleExtra("type", 0);
				couponid = data.getStringExtra("couponid");
				order_coupon_way_txt.setText("" + coupon);
				sum = goods_sum + extra + fee - coupon;
				my_shopping_tv_total_money.setText("合计："+"￥"
						+ df2.format(sum));
			}
			break;
		case PAYWAYREQUEST:
			if (resultCode == RESULT_OK
					&& data != null && !data.equals("")) {
				String string = data.getStringExtra("type");
				payment_id = data.getStringExtra("pay_id");
				// Payment "3" switches off and locks the balance toggle, so use_surplus is reset
				// to "0" through the toggle's listener; any other payment unlocks it.
				if (payment_id.equals("3")) {
					if (order_is_button.isChecked()) {
						order_is_button.setChecked(false);
					}
					order_is_button.setClickable(false);
				} else {
					order_is_button.setClickable(true);
				}
				// This local flag shadows the field of the same name and only picks baimi: "1"
				// also appends the extra label, "0" leaves it off.
				boolean flag = data.getBooleanExtra("flag", false);
				if (flag) {
					order_pay_way_txt.setText(string + "," + "保密配送");
					baimi = "1";
				} else {
					baimi = "0";
					order_pay_way_txt.setText(string);
				}
			}
			break;
		case SENDPAYREQUEST:
			if (resultCode == RESULT_OK
					&& data != null && !data.equals("")) {
				String string = data.getStringExtra("type");
				order_send_way_txt.setText(string);
				send_id = data.getStringExtra("send_id");
				pickup_name = data.getStringExtra("pickup_name");
				pickup_mobile = data.getStringExtra("pickup_mobile");
				my_mobile = data.getStringExtra("my_mobile");
				// Storing the address id the shipping choice was made for lets commit detect a
				// later address change; the shipping fee then joins the total.
				address_id_old = data.getIntExtra("address_id_old", 0);
				fee = data.getDoubleExtra("money", 0);
				sum = goods_sum + extra + fee - coupon;
				my_shopping_tv_total_money.setText("合计："+"￥" + df2.format(sum));
			}
			break;
		case SENDTIMEREQUEST:
			if (resultCode == RESULT_OK
					&& data != null && !data.equals("")) {
				String string = data.getStringExtra("type");
				order_send_time_txt.setText(string);
				// All three values are needed by the commit check and are sent as shipping_time
				// fields.
				timeid = data.getStringExtra("timeid");
				timestr = data.getStringExtra("timestr");
				date = data.getStringExtra("date");
			}
			break;
		case ADDRESSREQUEST:
			if (resultCode == RESULT_OK) {
				if (data != null && !data.equals("")) {
					// A non-null result shows the address row; a missing Intent with RESULT_OK
					// falls back to the no-address row.
					addres_noaddress_re.setVisibility(View.GONE);
					addres_relative.setVisibility(View.VISIBLE);
					String address_phone = data.getStringExtra("address_phone");
					String address_name = data.getStringExtra("address_name");
					String address_pro_city_country = data
							.getStringExtra("address_pro_city_country");
					// Only adress_id changes here, not address_id_old, so a different address
					// fails the commit check until shipping is chosen again.
					adress_id = data.getStringExtra("address_id");
					addres_name_txt.setText(address_name);
					// Masks four digits after the first three: "13812345678" has "1234" at
					// positions 3 to 6 and shows as "138****5678".
					addres_phone_txt.setText(address_phone.replace(
							address_phone.substring(3, 7), "****"));
					address_txt.setText(address_pro_city_country);
				} else {
					addres_noaddress_re.setVisibility(View.VISIBLE);
					addres_relative.setVisibility(View.GONE);
				}
			}
			break;
		}

	}

	/**
	 * Invoice type label shared by initView, the invoice row click and INVOICEREQUEST.
	 */
	private String string = "";

	// 在 AddCouponActivity 新加的优惠券, 从重新打开的优惠券列表回到本订单
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Treats the new Intent as a successful coupon result, so its "type" and "couponid" extras
		// update the coupon and the total the same way.
		onActivityResult(COUPONREQUEST, RESULT_OK, intent);
	}

	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		// Reply to the initial buy request from initData or initData2.
		case 2007:
			String result = (String) msg.obj;
			// sum is rebuilt from zero, so reloading never adds subtotals on top of an earlier
			// total.
			sum = 0.00;
			try {
				arrayList = new ArrayList<CartPojo>();
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					JSONArray jsonArray = jsonObject2
							.getJSONArray("goods_list");
					// Each item's subtotal is added to sum and copied into goods_sum; example:
					// subtotals 59.9 and 40.1 give goods_sum 100.0.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject3 = (JSONObject) jsonArray.get(i);
						CartPojo cartPojo = new CartPojo();
						cartPojo.setName(jsonObject3.getString("goods_name"));
						cartPojo.setNum(jsonObject3.getInt("goods_number"));
						cartPojo.setImg(jsonObject3.getString("goods_thumb"));
						cartPojo.setPrice(jsonObject3.getString("subtotal"));
						if (jsonObject3.has("goods_pound")) {
							cartPojo.setBang(jsonObject3.getInt("goods_pound"));
						} else {
							cartPojo.setBang(0);
						}
						// An item that has a formatted pound value gets it, plus a space, in front
						// of its attribute description.
						String bang = "";
						if (jsonObject3.has("goods_format_pound")) {
							bang = jsonObject3.getString("goods_format_pound")
									+ " ";
						}
						cartPojo.setDesc(bang
								+ jsonObject3.getString("goods_attr_desc"));
						sum = sum + jsonObject3.getDouble("subtotal");
						goods_sum = sum;
						arrayList.add(cartPojo);
					}
					goodsAdapter = new OrderDetailGoodsAdapter(this, arrayList);
					order_goods_list.setAdapter(goodsAdapter);
					my_shopping_tv_total_money.setText("合计:￥" + df2.format(sum));

					surplus = jsonObject2.getDouble("your_surplus");
					order_goods_user_price_txt.setText(""
							+ df2.format(surplus));
					// A zero or negative balance hides the toggle, so use_surplus stays "0" for
					// such users.
					if (surplus <= 0) {
						order_is_button.setVisibility(View.GONE);
					} else {
						order_is_button.setVisibility(View.VISIBLE);
					}
					JSONObject jsonObject4 = jsonObject2
							.getJSONObject("consignee");
					// With a default consignee, the address, shipping way and fee are preset;
					// example: goods_sum 100.0 and shipping_fee 10 give a total of 110.00.
					if (jsonObject4.has("consignee")) {
						addres_name_txt.setText(jsonObject4
								.getString("consignee"));
						addres_noaddress_re.setVisibility(View.GONE);
						addres_relative.setVisibility(View.VISIBLE);
						addres_phone_txt.setText(jsonObject4
								.getString("tel")
								.replace(
										jsonObject4.getString("tel").substring(
												3, 7), "****"));
						adress_id = jsonObject4.getString("address_id");
						// Setting both ids to the same value means the preset shipping way passes
						// the commit address check.
						address_id_old = Integer.parseInt(adress_id);
						String address = jsonObject4
								.getString("country_name")
								+ jsonObject4.getString("province_name")
								+ jsonObject4.getString("city_name")
								+ jsonObject4.getString("district_name")
								+ jsonObject4.getString("address")
								+ jsonObject4.getString("condo")
								+ jsonObject4.getString("sign_building");
						address_txt.setText(address);
						order_send_way_txt.setText("送货上门");
						send_id = "3";
						fee = jsonObject2.getDouble("shipping_fee");
						sum = goods_sum + fee;
						my_shopping_tv_total_money.setText("合计:￥" + df2.format(sum));
					} else {
						addres_noaddress_re.setVisibility(View.VISIBLE);
						addres_relative.setVisibility(View.GONE);
					}
					allow_use_bonus = jsonObject2.getString("allow_use_bonus");
					String can_invoice=jsonObject2.getString("can_invoice");
					// "0" locks the invoice row; otherwise its label is replaced with the invoice
					// prompt.
					if(can_invoice.equals("0")){
						order_invoice_way_relative.setClickable(false);
					}else{
						order_invoice_way_txt.setText("开发票");
					}
				} else {
					// Without "data" the status error text decides the next step; every error text
					// is also shown as a toast after its branch runs.
					String error_desc = jsonObject.getJSONObject("status")
							.getString("error_desc");
					// For the expired-account text, a login is started, LoginActivity gets this
					// screen's original extras, and this screen closes.
					if (error_desc.equals("您的帐号已过期")) {
						AutoLoginUtils.login(this);
						Intent intents = new Intent(OrderDetailActivity.this,
								LoginActivity.class);
						intents.putExtra("liulang", "OrderDetailActivitys");
						intents.putExtras(getIntent());
						startActivity(intents);
						finish();
					} else if (error_desc.equals("购物车中没有商品")) {
						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtra("id", 1);
						startActivity(intent);
					} else if (error_desc.equals("您必须选定一个配送方式")) {
						Intent intent = new Intent(this,
								AddressManager.class);
						intent.putExtra("id", 1);
						startActivity(intent);
					} else if (error_desc.equals("您的地址不在配送范围之内")) {
						CustomToast.showShortToast(OrderDetailActivity.this, "请重换一个地址");
					} else if (error_desc.equals("库存不足")) {
						CustomToast.showShortToast(
								OrderDetailActivity.this, "商品近期上架，敬请期待！");
						finish();
					}
					CustomToast.showShortToast(OrderDetailActivity.this,
							error_desc);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Receives message 2010 from Data's callback with the raw order reply as its object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2010:
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("data")) {
						// Payment from balance or with payment "3" needs no further payment step,
						// so the order list opens at once.
						if (use_surplus.equals("1")||payment_id.equals("3")) {
							CustomToast.showShortToast(
									OrderDetailActivity.this, "支付成功！");
							Intent intent = new Intent(
									OrderDetailActivity.this,
									MyOrderActivity.class);
							intent.putExtra("id", 1);
							startActivity(intent);
							finish();
						} else {
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("data");
							// When the server lists payment methods, their pay_code values are
							// collected in order and passed as paynum with the order id and total;
							// the order id is also saved in preferences.
							if (jsonObject2.has("payment_list")) {
								JSONObject jsonObject3 = jsonObject2
										.getJSONObject("order");
								String order_id = jsonObject3
										.getString("order_id");
								JSONArray jsonArray = jsonObject2
										.getJSONArray("payment_list");
								String str[] = new String[jsonArray.length()];
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject4 = jsonArray
											.getJSONObject(i);
									str[i] = jsonObject4.getString("pay_code");
								}
								AppSettings.setPrefString(
										OrderDetailActivity.this, "order_id",
										order_id);
								Intent intent3 = new Intent(
										OrderDetailActivity.this,
										GoodsPaySelectActivity.class);
								intent3.putExtra("type", type);
								intent3.putExtra("goods_id", goods_id);
								intent3.putExtra("order_id", order_id);
								intent3.putExtra("paynum", str);
								// The total goes out as Double text, such as "125.0", not df2's
								// two-decimal form.
								intent3.putExtra("money", sum + "");
								startActivity(intent3);
							} else {
								Intent intent = new Intent(
										OrderDetailActivity.this,
										MyOrderActivity.class);
								startActivity(intent);
							}
							finish();
						}
					} else {
						String error_desc = jsonObject.getJSONObject("status")
								.getString("error_desc");
						// The expired-account text starts a login and closes the screen; the error
						// toast below still runs in every case.
						if (error_desc.equals("您的帐号已过期")) {
							AutoLoginUtils.login(getApplicationContext());
							finish();
						}
						CustomToast.showShortToast(OrderDetailActivity.this,
								error_desc);
					}

				} catch (JSONException e) {
					CustomToast.showShortToast(OrderDetailActivity.this,
							"服务器数据有问题！请重新下单试一下！");
					e.printStackTrace();
				}
				// Runs after every 2010 reply, success or not, so dialog2 never outlives the
				// request.
				dialog2.dismiss();
				break;
			}

		};
	};

}
