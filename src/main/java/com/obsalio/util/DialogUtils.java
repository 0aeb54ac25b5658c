/*
 * Shows two kinds of dialog from static helpers: a bottom sheet for choosing a product's
 * specification and quantity before opening the order screen, and a modal progress dialog kept in
 * a static field. The bottom sheet takes name, image, price and specification list from a CartPojo
 * and builds one radio button per specification. It keeps the chosen specification in fields of
 * its callback, so the confirm button can pass it on. ProShow and ProGone share pDialog, so only
 * the latest progress dialog is tracked.
 */
package com.obsalio.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.OrderDetailActivity;
import com.obsalio.activity.R;
import com.obsalio.model.CartPojo;
import com.obsalio.model.Specification;
import com.obsalio.view.CartBottomDialog;
import com.obsalio.view.CartNumLayout;
import com.obsalio.view.CustomToast;

import java.util.ArrayList;

public class DialogUtils {

	/**
	 * Shared by ProShow and ProGone; it stays set after the dialog is dismissed.
	 */
	private static ProgressDialog pDialog;

	public static void createBottomOutDialog(final Activity context,
			final String sid, final String uid, final String goods_id,
			final CartPojo quickCart,
			final ArrayList<Specification> valueArray, final String act_id,
			final String gift) {
		final CartBottomDialog dialog = new CartBottomDialog(context,
				R.style.MyDialogStyleBottom, R.layout.cart_bottom_dialog);
		// The fields of this callback are shared by init, the radio listener and the confirm click
		// handler, so a change of selection is seen when the order screen opens.
		dialog.getViews(new CartBottomDialog.BottomView() {
			RadioGroup cart_buy_go_rg;
			TextView cart_buy_go_warm;
			TextView cart_txt_goods_price;
			Specification specification;
			Double price;
			private String warmString;
			// Chosen specification id, sent as the spec extra; stays empty when the product has no
			// specifications.
			String spec = "";

			public void init(Dialog view) {
				final CartNumLayout cart_nun;
				RadioGroup.OnCheckedChangeListener changeListener;
				// The specifications come from quickCart, not from the valueArray parameter of the
				// enclosing method.
				final ArrayList<Specification> valueArray = quickCart.getSpece();
				// 购物车内容
				ImageView cart_img_goods = (ImageView) view
						.findViewById(R.id.cart_img_goods);
				ImageLoader.getInstance().displayImage(quickCart.getImg(),
						cart_img_goods);
				TextView cart_txt_goods_desc = (TextView) view
						.findViewById(R.id.cart_txt_goods_desc);
				cart_txt_goods_desc.setText(quickCart.getName());
				cart_txt_goods_price = (TextView) view
						.findViewById(R.id.cart_txt_goods_price);
				cart_txt_goods_price.setText(quickCart.getPrice());
				cart_buy_go_warm = (TextView) view
						.findViewById(R.id.cart_buy_go_warm);
				cart_buy_go_rg = (RadioGroup) view
						.findViewById(R.id.cart_buy_go_rg);
				// 规格（磅数）
				if (valueArray != null) {
					int size = valueArray.size();
					// An empty list is handled like a null one: the radio group is hidden and the
					// cart-level warm text is shown instead.
					if (size <= 0) {
						cart_buy_go_rg.setVisibility(View.GONE);
						cart_buy_go_warm.setText(quickCart.getWarm());
					} else {
						// The first specification is preselected and its id recorded, matching
						// button 0 being checked below.
						specification = valueArray.get(0);
						spec = specification.getId();
						cart_buy_go_warm.setText(specification.getPound_desc());
						LayoutInflater mInflater = LayoutInflater.from(context);
						// Buttons are built only when the group has no children, so a group that
						// is already filled gets no duplicates.
						if (cart_buy_go_rg.getChildCount() <= 0) {
							for (int i = 0; i < size; i++) {
								Specification spec = valueArray.get(i);
								RadioButton rb = (RadioButton) mInflater
										.inflate(R.layout.bang_rg_item, null);
								// Each id equals its list index, so onCheckedChanged can use
								// checkedId both as a child index and as a list index; the third
								// button has id 2 and selects valueArray.get(2).
								rb.setId(i);
								rb.setText(spec.getLabel());
								rb.setPadding(14, 8, 14, 8);
								// Width is 60dp converted to pixels, while setPadding and
								// setMargins take raw pixels.
								RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
										DensityUtils.dp2px(context, 60),
										RadioGroup.LayoutParams.MATCH_PARENT);
								params.setMargins(5, 5, 5, 5);
								rb.setLayoutParams(params);
								if (i == 0) {
									rb.setChecked(true);
								}
								try {
									cart_buy_go_rg.addView(rb);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					cart_buy_go_rg.setVisibility(View.GONE);
					cart_buy_go_warm.setText(quickCart.getWarm());
				}
				// 单选按钮
				changeListener = new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) cart_buy_go_rg
								.getChildAt(checkedId);
						int id = rb.getId();
						changView(quickCart, valueArray, id);
					}

					private void changView(final CartPojo quickCart,
							final ArrayList<Specification> valueArray, int id) {
						if (valueArray != null) {
							specification = valueArray.get(id);
							spec = specification.getId();
							cart_buy_go_warm.setText(specification
									.getPound_desc());
							// Shown price is the specification's price string parsed, plus the
							// cart's price change; "128" with a change of 10 displays ￥138.0.
							price = Double.parseDouble(specification.getPrice())
									+ quickCart.getPrice_change();
							cart_txt_goods_price.setText("￥" + price);
							// The toast appears only for the label exactly equal to "5磅".
							if (specification.getLabel().equals("5磅")) {
								CustomToast
										.showLongToast(
												context,
												"如订购5磅及以上蛋糕，请提前24小时联络客服人员");
							}
						}
					}
				};
				cart_buy_go_rg.setOnCheckedChangeListener(changeListener);
				// 加减
				cart_nun = (CartNumLayout) view.findViewById(R.id.cart_nunm);
				cart_nun.setNumListener(context);
				view.findViewById(R.id.cart_makesure_btn).setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View v) {

								Intent intent = new Intent(context,
										OrderDetailActivity.class);
								intent.putExtra("type", "1");
								intent.putExtra("goods_id", goods_id);
								// Quantity is read from the counter at click time, not when the
								// dialog opens.
								intent.putExtra("number", cart_nun.getCartNum());
								intent.putExtra("spec", spec);
								// Both extras are added together, and only when neither equals the
								// empty string.
								if (!"".equals(act_id) && !"".equals(gift)) {
									intent.putExtra("act_id", act_id);
									intent.putExtra("gift", gift);
								}
								context.startActivity(intent);

								dialog.dismiss();
							}
						});

				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param mContext
	 * @param message
	 */
	public static void ProShow(Context mContext, String message) {
		// Each call dismisses the stored dialog before replacing it, so ProGone leaves none showing.
		ProGone();
		// Not cancelable by back or touch, so only ProGone closes it.
		pDialog = new ProgressDialog(mContext);
		pDialog.setMessage(message);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	/**
	 * 隐藏对话框
	 */
	public static void ProGone() {
		// Null before the first ProShow, which makes ProGone a no-op then.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}
}
