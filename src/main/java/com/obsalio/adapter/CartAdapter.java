/*
 * Renders shopping-cart rows from CartPojo items. Each row has a selection checkbox, an image, a
 * name, a description, a price and a quantity stepper, plus a radio group of specifications shown
 * when the item's bang is nonzero. Changing the selection, spec or quantity updates the CartPojo
 * in place and broadcasts cart events through the application's events object. Spec and quantity
 * changes also post the changed item as JSON to the cart update endpoint behind a progress dialog.
 * The handler accepts replies that contain data and toasts the status error_desc otherwise, and
 * one particular error also triggers auto-login and opens LoginActivity.
 */
package com.obsalio.adapter;

import com.obsalio.config.Config;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.LoginActivity;
import com.obsalio.activity.R;
import com.obsalio.base.BaseApplication;
import com.obsalio.model.BoundsPojo;
import com.obsalio.model.CartEntity;
import com.obsalio.model.CartPojo;
import com.obsalio.util.AppSettings;
import com.obsalio.util.AutoLoginUtils;
import com.obsalio.util.DensityUtils;
import com.obsalio.util.HttpUtils;
import com.obsalio.view.CartNumLayout;
import com.obsalio.view.CustomToast;
import com.obsalio.view.MyProgressDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车适配器
 */
public class CartAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Replaced on each update request, and the request callback dismisses whichever dialog this
     * field holds when it runs.
     */
    private MyProgressDialog dialog;
    private ArrayList<CartPojo> arrayList;
    private BaseApplication app;
    /**
     * Formats prices with two decimals, for example 37.5 becomes "37.50".
     */
    private DecimalFormat df2;
    /**
     * A scratch value overwritten by each bind and each spec change, which checkBang reads to
     * decide which button to check.
     */
    public int bang;//磅数
    /**
     * A scratch quantity set during binding and by the plus and minus listeners, then read by
     * changeNum.
     */
    public int num;//数量

	public ArrayList<CartPojo> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<CartPojo> arrayList) {
		this.arrayList = arrayList;
	}

	public CartAdapter(Activity activity, ArrayList<CartPojo> arrayList) {
    	this.activity = activity;
    	this.arrayList = arrayList;
    	inflater = LayoutInflater.from(activity);
    	app = (BaseApplication) activity.getApplicationContext();
		df2 = new DecimalFormat("0.00");
	}
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		if(convertView == null){
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.cart_item, null);
			hodler.cart_item_cb_select = (CheckBox) convertView.findViewById(R.id.cart_item_cb_select);
			hodler.my_shopping_cart_item_iv_shop = (ImageView) convertView.findViewById(R.id.my_shopping_cart_item_iv_shop);
			hodler.cart_nun = (CartNumLayout) convertView.findViewById(R.id.cart_nun);
			//减操作
			hodler.my_shopping_cart_item_btn_decrese = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_btn_decrese);
			//显示商品数量
			hodler.my_shopping_cart_item_text_value = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_text_value);
			//加操作
			hodler.my_shopping_cart_item_btn_add = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_btn_add);
			hodler.my_shopping_cart_item_tv_name = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_tv_name);
			//商品价格
			hodler.cart_item_price_txt = (TextView) convertView.findViewById(R.id.cart_item_price_txt);

			hodler.cart_goods_desc_txt = (TextView) convertView.findViewById(R.id.cart_goods_desc_txt);
			//磅数选择区域
			hodler.cart_bang_num_linear = (LinearLayout) convertView.findViewById(R.id.cart_bang_num_linear);
			//磅数显示类型
			hodler.cart_buy_go_rg=(RadioGroup)convertView.findViewById(R.id.cart_buy_go_rg);
			hodler.radioButton = (RadioButton) convertView.findViewById(hodler.cart_buy_go_rg.getCheckedRadioButtonId());
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHolder) convertView.getTag();
		}
		final ViewHolder parentHolder = hodler;
		final CartPojo cartPojo = arrayList.get(position);
		//选择按钮，复用的行先换上本行的tag，上一行的监听写回的是本行
		hodler.cart_item_cb_select.setTag(cartPojo);
		hodler.cart_item_cb_select.setChecked(cartPojo.isChecked());
		hodler.cart_item_cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CartPojo cartPojo = (CartPojo) buttonView.getTag();
				cartPojo.setChecked(isChecked);
				// Fires EVENT_CHECK_ALL and EVENT_CART_TEXT with 0.0 so that listeners elsewhere
				// can react to the changed selection.
				app.events.notifyMessage(true,"EVENT_CHECK_ALL", true);
				app.events.notifyMessage("EVENT_CART_TEXT", 0.0);
			}
		});
		//商品价格
		hodler.cart_item_price_txt.setText("￥" + cartPojo.getTotal());
		//商品名称
		hodler.my_shopping_cart_item_tv_name.setText(cartPojo.getName());
		//商品图片
		ImageLoader.getInstance().displayImage(cartPojo.getImg(), hodler.my_shopping_cart_item_iv_shop);
		//商品描述
		hodler.cart_goods_desc_txt.setText(cartPojo.getDesc());
		//复用的行先去掉上一行的规格按钮和监听
		hodler.cart_buy_go_rg.setOnCheckedChangeListener(null);
		hodler.cart_buy_go_rg.removeAllViews();
		final ArrayList<BoundsPojo> list = cartPojo.getSpecifications();
		if(list != null){
			final int size = list.size();
			// removeAllViews has just run, so the group is always empty here and one button is
			// built for each spec on every bind.
			if(hodler.cart_buy_go_rg.getChildCount() <= 0){
				for (int i = 0; i < size; i++) {
					BoundsPojo spec = list.get(i);
					RadioButton rb = (RadioButton) inflater.inflate(R.layout.bang_rg_item, null);//RadioButton
					// Each button's id equals its index in list, which lets the checked-change
					// listener map a checked id back to a spec through getChildAt and list.get.
					rb.setId(i);
					rb.setText(spec.getAttr_value());
					rb.setTextSize(12);
					rb.setGravity(Gravity.CENTER_VERTICAL);
					// The width is a fixed 40dp converted to pixels, while the margins are given
					// in raw pixels.
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtils.dp2px(activity, 40), RadioGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(6, 6, 6, 6);
					rb.setLayoutParams(params);
					if (i == 0) {
						rb.setChecked(true);
					}
					try {
						hodler.cart_buy_go_rg.addView(rb);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A bang of 0 hides the spec area with INVISIBLE, which keeps its space. Otherwise
		// checkBang checks the button whose text equals the bang followed by 磅.
		bang = cartPojo.getBang();
		if (bang ==0) {
			hodler.cart_bang_num_linear.setVisibility(View.INVISIBLE);
		}else{
			hodler.cart_bang_num_linear.setVisibility(View.VISIBLE);
			checkBang(hodler, list);
		}
		hodler.cart_buy_go_rg.setTag(cartPojo);
		// Attached only after the buttons are built and checked, so the checks made during binding
		// send no update request.
		hodler.cart_buy_go_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId doubles as the child index, because each button's id was set to its
				// position.
				RadioButton rb = (RadioButton) parentHolder.cart_buy_go_rg.getChildAt(checkedId);
				int id = rb.getId();
				changeBang(parentHolder, list, id);
			}
			private void changeBang(final ViewHolder parentHolder,final ArrayList<BoundsPojo> list, final int position) {
				final CartPojo cartPojo = (CartPojo) parentHolder.cart_buy_go_rg.getTag();
				BoundsPojo pojo = list.get(position);
				// The line price is the spec's unit price times the quantity, so 128.0 × 2 = 256.0
				// is shown as ￥256.00.
				Double price = Double.valueOf(pojo.getGoods_attr_price()) * cartPojo.getNum();
				parentHolder.cart_item_price_txt.setText("￥" + df2.format(price));
				// Drops the last character of the spec text and parses the rest, so "8磅" gives 8,
				// which becomes the item's bang.
				CartAdapter.this.bang = Integer.parseInt(pojo.getAttr_value().substring(0,pojo.getAttr_value().length()-1));
				cartPojo.setBang(CartAdapter.this.bang);
				// Only a spec whose text is exactly "5磅" triggers the advance-order toast.
				if (pojo.getAttr_value().equals("5磅")) {
					CustomToast.showShortToast(activity, "如订购5磅及以上蛋糕，请提前24小时联络客服人员");
				}
				cartPojo.setSpec(pojo.getGoods_attr_id());
				cartPojo.setPrice(""+price);
				cartPojo.setTotal(""+price);
				// A spec change also selects the item, so that it counts toward the checked total.
				cartPojo.setChecked(true);
				parentHolder.cart_item_cb_select.setChecked(true);
				parentHolder.cart_goods_desc_txt.setText(pojo.getAttr_value() + " " + pojo.getAttr_price_desc());
				// Broadcasts the new line price and then syncs the item to the server.
				app.events.notifyMessage("EVENT_CART_TEXT", price);
				UpdateData(cartPojo);
			}
		});
		// The stepper views are looked up inside the CartNumLayout instead of being taken from the
		// holder's fields.
		final TextView my_shopping_cart_item_btn_add = (TextView) hodler.cart_nun.findViewById(R.id.my_shopping_cart_item_btn_add);
		final TextView my_shopping_cart_item_btn_decrese = (TextView) hodler.cart_nun.findViewById(R.id.my_shopping_cart_item_btn_decrese);
		final TextView my_shopping_cart_item_text_value = (TextView)hodler. cart_nun.findViewById(R.id.my_shopping_cart_item_text_value);
		num = cartPojo.getNum();
		my_shopping_cart_item_text_value.setText(""+num);
		hodler.cart_nun.initNum(""+num);
		hodler.cart_nun.setNumListener(activity);
		my_shopping_cart_item_btn_add.setTag(cartPojo);
		my_shopping_cart_item_btn_decrese.setTag(cartPojo);
		my_shopping_cart_item_btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts from the item's stored quantity rather than the shared num, because num
				// may still hold another row's value.
				CartAdapter.this.num = cartPojo.getNum();
				CartAdapter.this.num++;
				changeNum(parentHolder, list, cartPojo, my_shopping_cart_item_text_value);
			}
		});
		my_shopping_cart_item_btn_decrese.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CartAdapter.this.num = cartPojo.getNum();
				CartAdapter.this.num--;
				// The quantity never goes below 1, so pressing minus at 1 resends 1.
				if (CartAdapter.this.num < 1) {
					CartAdapter.this.num = 1;
				}
				CartPojo cartPojo = (CartPojo) my_shopping_cart_item_btn_decrese.getTag();
				changeNum(parentHolder, list, cartPojo, my_shopping_cart_item_text_value);
			}
		});

		return convertView;
	}
    /**
     * 选中与当前磅数对应的规格
     * @param hodler
	 * @param list
     */
	private void checkBang(ViewHolder hodler, ArrayList<BoundsPojo> list) {
		// Relies on the buttons having been added in list order. If several specs match, the last
		// match stays checked, because the RadioGroup keeps a single button checked.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if((bang+"磅").equals(list.get(i).getAttr_value())){
				((RadioButton)hodler.cart_buy_go_rg.getChildAt(i)).setChecked(true);
			}
		}
	}
    
    /**
     * 改变数量
	 * @param parentHolder
	 * @param list
	 * @param cartPojo
	 * @param my_shopping_cart_item_text_value
     */
	private void changeNum(final ViewHolder parentHolder, final ArrayList<BoundsPojo> list, final CartPojo cartPojo, final TextView my_shopping_cart_item_text_value ) {
		//数量改变
		my_shopping_cart_item_text_value.setText(num + "");
		cartPojo.setNum(num);
		Double price = 0.0;
		// With a spec list, the price comes from the spec matching the item's bang, so bang 6
		// matching "6磅" at 150.0 with num 3 gives 450.0. If no spec matches, the price stays 0.0.
		// Without a list, catprice times num is used.
		if(list != null && !"".equals(list)){
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if((cartPojo.getBang() + "磅").equals(list.get(i).getAttr_value())){
					BoundsPojo pojo = list.get(i);
					price = Double.parseDouble(pojo.getGoods_attr_price()) * num;
				}
			}
		}else{
			price = Double.parseDouble(cartPojo.getCatprice()) * num;
		}
		//价格
		cartPojo.setPrice(price+"");
		// Price and total both receive the same line amount, and the item becomes selected.
		cartPojo.setTotal(price+"");
		cartPojo.setChecked(true);
		parentHolder.cart_item_cb_select.setChecked(true);
		parentHolder.cart_item_price_txt.setText("￥" + df2.format(price));
		app.events.notifyMessage("EVENT_CART_TEXT", price);
		UpdateData(cartPojo);
	}

	private void UpdateData(final CartPojo cartPojo) {
		// A new progress dialog is shown for every request and dismissed after the reply is
		// handled, including when the body is empty or a JSONException is printed.
		dialog = new MyProgressDialog(activity, "");
        dialog.show();
        String specStr = getParams(cartPojo);
        final String sid = AppSettings.getPrefString(activity, "sid_key","");
        final String uid = AppSettings.getPrefString(activity, "uid_key", "");
        // The form body joins sid, uid and the JSON array built by getParams.
        HttpUtils.doPostAsyn(Config.URL + "/app-api/?url=/cart/muitiUpdate",
				"/&session[sid]=" + sid + "&session[uid]=" + uid + "&cart_goods=" + specStr,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						if (result != null && !result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Message message = new Message();
								// A reply that contains data counts as success (what 4), and
								// otherwise its status object is passed on as what -1.
								if (jsonObject.has("data")) {
									message.what = 4;
									message.obj = result;
								} else {
									JSONObject status = jsonObject.getJSONObject("status");
									message.what = -1;
									message.obj = status;
								}
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							CustomToast.showShortToast(activity, "网络服务器异常！");
						}
						dialog.dismiss();
					}
				});

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Success needs no UI work, because the row and the totals were already updated before
			// the request.
			case 4:
				String obj = (String) msg.obj;

				break;
			case -1:
				JSONObject obj1 = (JSONObject) msg.obj;
				try {
					String error = obj1.getString("error_desc");
					// This one error_desc calls AutoLoginUtils.login and also opens LoginActivity
					// with liulang set to "cart", and every error is toasted.
					if (error.equals("您的帐号已过期")) {
						AutoLoginUtils.login(activity);
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("liulang", "cart");
						activity.startActivity(intent);
					}
					CustomToast.showShortToast(activity, error);
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(activity, "数据解析异常！");
				}
				break;
			}
		}
	};
	private String rec_id = "";
	/**
	 * Builds a one-element JSON array from the item's goods id, quantity, spec and rec_id, because
	 * the endpoint takes a list of items.
	 */
	private String getParams(CartPojo cartPojo) {
		ArrayList<CartEntity> cartEntities = new ArrayList<CartEntity>();
		CartEntity cartEntity = new CartEntity();
		cartEntity.setId(cartPojo.getGoods_id());
		cartEntity.setNumber(cartPojo.getNum());
		cartEntity.setSpec(cartPojo.getSpec());
		cartEntity.setRec_id(cartPojo.getRec_id());
		cartEntities.add(cartEntity);
		return new Gson().toJson(cartEntities);
	}
	private class ViewHolder {
		private CheckBox cart_item_cb_select;
		private ImageView my_shopping_cart_item_iv_shop;
		private CartNumLayout cart_nun;
		private TextView my_shopping_cart_item_tv_name;
		//商品价格
		private TextView cart_item_price_txt;
		//商品说明
		private TextView cart_goods_desc_txt;
		private RadioGroup cart_buy_go_rg;
		private TextView my_shopping_cart_item_text_value;
		private RadioButton radioButton;
		private LinearLayout cart_bang_num_linear;
		private CartNumLayout cart_bang;
		private TextView my_shopping_cart_item_btn_decrese;
		private TextView my_shopping_cart_item_btn_add;
	}
}
