/*
 * Shows a list of goods rows, each with a thumbnail, name, price, a quantity with plus and minus
 * buttons, and a checkbox. A separate selection list holds the checked goods, each tagged with its
 * row position. The selection can be seeded from list2, so rows whose position matches a seeded
 * entry start checked and show the seeded quantity. The plus, minus and checkbox handlers all
 * write into that selection. Tapping the title's right text view returns the selection to the
 * calling activity and closes it.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.OrderDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.model.GroupPojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailPayGoodsAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * When set, unchecking a row removes only the row's own item. When clear, it also removes the
	 * list2 entries that carry that row's position.
	 */
	private boolean flag;
	/**
	 * Found markers for the plus and minus handlers. Each click resets its marker before searching
	 * the selection.
	 */
	private boolean flag2;
	private boolean flag1;
	private TextView title_txt_right;

	private Intent intent;
	private LayoutInflater inflater;
	private ArrayList<GroupPojo> arrayList;
	/**
	 * Holds the last quantity computed by any row's plus or minus click. It is shared by all rows,
	 * so it reflects only the most recent click.
	 */
	public int num;
	/**
	 * The selection that is returned to the caller. Each entry's getPosition ties it to a row
	 * index in arrayList.
	 */
	private List<GroupPojo> list = new ArrayList<GroupPojo>();
	/**
	 * Only the first constructor assigns this.
	 */
	private List<GroupPojo> list2;
	private Activity activity;

	/**
	 * Copies list2's entries into the selection so earlier choices show as checked. list2 itself
	 * is still kept for removals on uncheck. This adapter is registered as the title view's click
	 * listener.
	 */
	public OrderDetailPayGoodsAdapter(Activity activity,
			ArrayList<GroupPojo> arrayList, TextView title_txt_right,
			List<GroupPojo> list2, boolean flag) {
		this.activity = activity;
		this.list2 = list2;
		this.flag = flag;
		this.list.addAll(list2);
		setArrayList(arrayList);
		this.inflater = LayoutInflater.from(activity);
		this.title_txt_right = title_txt_right;
		this.title_txt_right.setOnClickListener(this);
	}

	/**
	 * Starts with an empty selection and leaves list2 unassigned.
	 */
	public OrderDetailPayGoodsAdapter(Activity activity,
			ArrayList<GroupPojo> arrayList, TextView title_txt_right,
			boolean flag) {
		this.activity = activity;
		this.flag = flag;
		setArrayList(arrayList);
		this.inflater = LayoutInflater.from(activity);
		this.title_txt_right = title_txt_right;
		this.title_txt_right.setOnClickListener(this);
	}

	public ArrayList<GroupPojo> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<GroupPojo> arrayList) {
		this.arrayList = arrayList;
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
		// Rows are inflated once and their child views are cached in a ViewHolder tag. Recycled
		// rows reuse the holder but get every text, tag and listener set again below, because each
		// binding's handlers capture this call's position.
		final ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_money_components_item, null);
			hodler.my_shopping_cart_item_iv_shop = (ImageView) convertView.findViewById(R.id.my_shopping_cart_item_iv_shop);
			hodler.my_shopping_cart_item_tv_name = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_tv_name);
			hodler.my_shopping_cart_item_text_value = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_text_value);
			hodler.my_shopping_cart_item_txt_add = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_txt_add);
			hodler.my_shopping_cart_item_txt_decrese = (TextView) convertView.findViewById(R.id.my_shopping_cart_item_txt_decrese);
			hodler.order_single_money_txt = (TextView) convertView.findViewById(R.id.order_single_money_txt);
			hodler.my_shopping_cart_item_cb_select = (CheckBox) convertView.findViewById(R.id.my_shopping_cart_item_cb_select);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		final GroupPojo pojo = arrayList.get(position);
		// 加载图片
		ImageLoader.getInstance().displayImage(pojo.getGoods_thumb(), hodler.my_shopping_cart_item_iv_shop);
		hodler.my_shopping_cart_item_tv_name.setText(pojo.getGoods_name());
		hodler.order_single_money_txt.setText(pojo.getFormated_goods_price());
		// The tag carries the item bound now, so the plus handler updates this binding's item
		// rather than the one the recycled view first showed.
		hodler.my_shopping_cart_item_txt_add.setTag(pojo);

		// 返回数据显示
		Log.i("uuu", "ooo");
		// With no selections every row shows its own base number; otherwise a row shows its own
		// number unchecked unless its position matches a selected entry, which gives its value and a
		// check. A reused row drops its previous position's listener before its check is set.
		hodler.my_shopping_cart_item_cb_select.setOnCheckedChangeListener(null);
		hodler.my_shopping_cart_item_cb_select.setChecked(false);
		if (list.size() == 0) {
			Log.i("sss", "eeee");
			hodler.my_shopping_cart_item_text_value.setText(pojo
					.getBase_number());
		} else {
			Log.i("sss", "ddd");
			hodler.my_shopping_cart_item_text_value.setText(pojo.getBase_number());
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getPosition() == position) {
					hodler.my_shopping_cart_item_cb_select.setChecked(true);
					hodler.my_shopping_cart_item_text_value.setText(list.get(i).getBase_number());
				}
			}
		}
		hodler.my_shopping_cart_item_txt_add
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// parseInt throws NumberFormatException if the shown text isn't a whole
						// number. For example, "2" becomes 3, which is written to the view and to
						// the item.
						num = Integer
								.parseInt(hodler.my_shopping_cart_item_text_value
										.getText().toString());
						num++;
						hodler.my_shopping_cart_item_text_value.setText(num
								+ "");
						GroupPojo pojo = (GroupPojo) hodler.my_shopping_cart_item_txt_add
								.getTag();
						pojo.setBase_number(num + "");
						// If the box was unchecked, this fires the checkbox listener, which stamps
						// this position on the item and appends it. The loop below then finds that
						// entry and replaces it with the same item, so flag2 turns true and no
						// second copy is added.
						hodler.my_shopping_cart_item_cb_select.setChecked(true);
						if (hodler.my_shopping_cart_item_cb_select.isChecked()) {
							flag2 = false;
							for (int i = 0; i < OrderDetailPayGoodsAdapter.this.list.size(); i++) {
								GroupPojo pojo2 = list.get(i);
								if (pojo2.getPosition() == position) {
									GroupPojo product = arrayList
											.get(position);
									product.setPosition(position);
									product.setBase_number(product
											.getBase_number());
									list.set(i, product);
									flag2 = true;
								}
							}
							if (!flag2) {
								GroupPojo product = arrayList.get(position);
								product.setPosition(position);
								Log.i("sssssssssss", num + "");
								product.setBase_number(product.getBase_number());
								list.add(product);
							}
						}
					}
				});
		hodler.my_shopping_cart_item_txt_decrese.setTag(pojo);
		hodler.my_shopping_cart_item_txt_decrese
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						num = Integer
								.parseInt(hodler.my_shopping_cart_item_text_value
										.getText().toString());
						// The quantity floors at one: "3" becomes 2, while "1" stays 1.
						if (num != 1) {
							num--;
						}else{
							num = 1;
						}
						hodler.my_shopping_cart_item_text_value.setText(num
								+ "");
						GroupPojo pojo = (GroupPojo) hodler.my_shopping_cart_item_txt_decrese
								.getTag();
						pojo.setBase_number(num + "");
						// As in the plus handler, checking here may append the item through the
						// listener, and the loop below then keeps the item from being added twice.
						hodler.my_shopping_cart_item_cb_select.setChecked(true);
						if (hodler.my_shopping_cart_item_cb_select.isChecked()) {
							flag1 = false;
							for (int i = 0; i < list.size(); i++) {
								GroupPojo pojo2 = list.get(i);
								if (pojo2.getPosition() == position) {
									GroupPojo product = arrayList
											.get(position);
									product.setPosition(position);
									product.setBase_number(product
											.getBase_number());
									list.set(i, product);
									flag1 = true;
								}
							}
							if (!flag1) {
								GroupPojo product = arrayList.get(position);
								product.setPosition(position);
								Log.i("sssssssssss", num + "");
								product.setBase_number(product.getBase_number());
								list.add(product);
							}
						}
					}
				});
		hodler.my_shopping_cart_item_cb_select
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking appends the item; unchecking removes it by equals, and when flag
						// is not set also the list2 entries at this position.
						if (isChecked) {
							// The position is stamped before adding so that getView and the click
							// loops can match the entry to this row.
							GroupPojo product = arrayList.get(position);
							product.setPosition(position);
							Log.i("sssssssssss", num + "");
							product.setBase_number(product.getBase_number());
							list.add(arrayList.get(position));
						} else {
							if (flag) {
								// List.remove(Object) drops only the first equal entry.
								list.remove(arrayList.get(position));
							} else {
								list.remove(arrayList.get(position));
								// Seeded entries from list2 can be objects other than arrayList's
								// item at this position, so they are matched and removed by
								// position.
								for (int i = 0; i < list2.size(); i++) {
									if (list2.get(i).getPosition() == position) {
										list.remove(list2.get(i));
									}
								}
							}
						}
					}
				});
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	private class ViewHolder {
		private ImageView my_shopping_cart_item_iv_shop;
		private TextView my_shopping_cart_item_tv_name;
		private TextView my_shopping_cart_item_text_value;
		private TextView my_shopping_cart_item_txt_add;
		private TextView my_shopping_cart_item_txt_decrese;
		private CheckBox my_shopping_cart_item_cb_select;
		private TextView order_single_money_txt;
	}

	@Override
	public void onClick(View v) {
		// Only the title's right text view is handled, and other ids do nothing.
		switch (v.getId()) {
		case R.id.title_txt_right:
			intent = new Intent(activity, OrderDetailActivity.class);
			// list is an ArrayList, so the cast to Serializable holds and the whole selection
			// travels as one extra.
			intent.putExtra("list", (Serializable) list);
			Log.i("eeeeeeeeeeeeeeee", list.size()+"$%$$$");
			// The result is set before finish so the starting activity receives RESULT_OK together
			// with the selection.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		}
	}
}
