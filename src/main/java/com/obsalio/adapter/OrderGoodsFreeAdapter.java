/*
 * Shows a list of PackPojo add-ons for an order, and the controls in each row depend on pack_type.
 * Rows of type "card" and "pack" show a description. "heka" rows take a greeting of at most 30
 * characters. Every other type offers three choices: two fixed phrases, or free text of at most 7
 * characters. Each user action writes pack_desc and pack_free into a PackPojo and keeps list in
 * step, adding, replacing or removing entries as the row's CheckBox changes. Clicking
 * title_txt_right returns list to the calling activity. When tag is false, list starts as a copy
 * of list2, and rows restore earlier choices from list2.
 */
package com.obsalio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsalio.activity.OrderDetailActivity;
import com.obsalio.activity.OrderGoodsFreeActivity;
import com.obsalio.activity.R;
import com.obsalio.model.PackPojo;
import com.obsalio.view.CustomToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderGoodsFreeAdapter extends BaseAdapter implements View.OnClickListener {

	private OrderGoodsFreeActivity activity;
	/**
	 * Rows of the adapter; getCount, getItem and the listeners created in getView all index into
	 * it by adapter position.
	 */
	private ArrayList<PackPojo> arrayList;
	private Intent intent;
	/**
	 * The selection handed back on the title click. Entries are matched by pack_type in
	 * recyclePojo and the heka watcher, by list index in the checked listener, and by recorded
	 * position when rows are rebound.
	 */
	private List<PackPojo> list = new ArrayList<PackPojo>();
	/**
	 * Earlier selection given to the first constructor; getView and the uncheck path read it only
	 * when tag is false.
	 */
	private List<PackPojo> list2;
	private TextView title_txt_right;
	/**
	 * flag, flag2 and flag3 are true while the fixed-phrase, second-phrase and free-text choices
	 * are unselected. They are adapter fields, so every row reads and writes the same three
	 * values.
	 */
	private boolean flag = true;
	private boolean flag2 = true;
	private boolean flag3 = true;
	/**
	 * When false, getView restores greetings and choices from list2, and unchecking a row also
	 * removes list2 entries recorded at that position.
	 */
	private boolean tag = true;
	/**
	 * Set to true whenever a matching pack_type entry is replaced; recyclePojo and the heka
	 * watcher append only while it is false.
	 */
	private boolean heka = false;
	private LayoutInflater inflater;

	/**
	 * 已经选中过卡片的
	 */
	public OrderGoodsFreeAdapter(OrderGoodsFreeActivity activity,
			ArrayList<PackPojo> arrayList, TextView title_txt_right,
			List<PackPojo> list2, boolean tag) {
		this.activity = activity;
		this.list2 = list2;
		setArrayList(arrayList);
		// list holds the same PackPojo objects as list2, so an earlier selection is returned even
		// if its rows are never bound.
		this.list.addAll(list2);
		this.tag = tag;
		this.inflater = LayoutInflater.from(activity);
		this.title_txt_right = title_txt_right;
		// After this, a click on the title view runs onClick below, which ends the activity with
		// list as its result.
		title_txt_right.setOnClickListener(this);
	}

	/**
	 * 没有选中过卡片的
	 */
	public OrderGoodsFreeAdapter(OrderGoodsFreeActivity activity,
			ArrayList<PackPojo> arrayList, TextView title_txt_right, boolean tag) {
		// This constructor leaves list2 unset and list empty, so callers pass tag true with it.
		this.activity = activity;
		setArrayList(arrayList);
		this.tag = tag;
		this.inflater = LayoutInflater.from(activity);
		this.title_txt_right = title_txt_right;
		title_txt_right.setOnClickListener(this);
	}

	public ArrayList<PackPojo> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<PackPojo> arrayList) {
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

		// Ids are plain positions, which is enough for a BaseAdapter whose rows are looked up by
		// index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_free_components_item,
					null);
			hodler.order_birth_img = (ImageView) convertView
					.findViewById(R.id.order_birth_img);
			hodler.order_birth_item_tv_name = (TextView) convertView
					.findViewById(R.id.order_birth_item_tv_name);
			hodler.order_birth_txt = (TextView) convertView
					.findViewById(R.id.order_birth_txt);
			hodler.order_birth_flag_chinese_cb = (ImageView) convertView
					.findViewById(R.id.order_birth_flag_chinese_cb);
			hodler.order_birth_flag_english_cb = (ImageView) convertView
					.findViewById(R.id.order_birth_flag_english_cb);
			hodler.order_birth_flag_other_cb = (ImageView) convertView
					.findViewById(R.id.order_birth_flag_other_cb);
			hodler.order_birth_flag_two_left_txt = (TextView) convertView
					.findViewById(R.id.order_birth_flag_two_left_txt);
			hodler.order_birth_flag_two_right_txt = (TextView) convertView
					.findViewById(R.id.order_birth_flag_two_right_txt);
			hodler.order_birth_flag_other_txt = (TextView) convertView
					.findViewById(R.id.order_birth_flag_other_txt);
			hodler.order_birth_flag_other_edit = (EditText) convertView
					.findViewById(R.id.order_birth_flag_other_edit);
			hodler.order_birth_cb = (CheckBox) convertView
					.findViewById(R.id.order_birth_cb);
			// The holder travels with the row view, so a recycled convertView skips every
			// findViewById call.
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		final PackPojo packPojo = arrayList.get(position);
		// A reused row drops its previous position's checked listener, tick and text watcher before
		// it is bound again.
		hodler.order_birth_cb.setOnCheckedChangeListener(null);
		hodler.order_birth_cb.setChecked(false);
		hodler.order_birth_flag_other_edit.removeTextChangedListener(hodler.watcher);
		// The image loads asynchronously into the ImageView; a recycled row is given the new URL
		// each time it is bound.
		ImageLoader.getInstance().displayImage(packPojo.getPack_img(),
				hodler.order_birth_img);
		hodler.order_birth_item_tv_name.setText(packPojo.getPack_name());
		final ViewHolder parentHolder = hodler;
		// "card" rows hide the choice and text controls and only show pack_desc. The row tag is
		// still set on the hidden first choice image.
		if (packPojo.getPack_type().equals("card")) {
			hodler.order_birth_flag_chinese_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_english_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_two_left_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_two_right_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_other_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_other_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_other_edit.setVisibility(View.GONE);
			hodler.order_birth_txt.setVisibility(View.VISIBLE);
			hodler.order_birth_txt.setText(packPojo.getPack_desc());
			hodler.order_birth_flag_chinese_cb.setTag(packPojo);

		} else if (packPojo.getPack_type().equals("heka")) {
			hodler.order_birth_flag_chinese_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_english_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_two_left_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_two_right_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_other_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_other_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_other_edit.setVisibility(View.VISIBLE);
			hodler.order_birth_flag_other_edit.setHint("不超过30个字");
			hodler.order_birth_txt.setVisibility(View.VISIBLE);
			hodler.order_birth_txt.setText("祝福语");

			// The watcher below reads its target PackPojo from this tag, so a restored list2 entry
			// set on the tag replaces the row item as the target.
			hodler.order_birth_flag_other_edit.setTag(packPojo);
			// A greeting already typed (pack_free "贺卡:...") is kept when the row is bound again.
			if (packPojo.getPack_free() == null || !packPojo.getPack_free().contains("贺卡:")) {
				// With no "贺卡:" greeting stored yet, the description falls back to "空白".
				packPojo.setPack_desc("空白");
			}
			// Every list2 entry whose pack_free contains "贺卡:" is applied in turn, so the last
			// such entry decides both the text and the tag. The old watcher was removed above and
			// the new one is added after this loop, so this setText writes nothing back.
			if (tag == false) {
				for (int i = 0; i < list2.size(); i++) {
					if (list2.get(i).getPack_free() != null) {
						if (list2.get(i).getPack_free().contains("贺卡:")) {
							String str = list2.get(i).getPack_desc();
							hodler.order_birth_flag_other_edit
									.setTag(list2.get(i));
							hodler.order_birth_flag_other_edit.setText(str);
						}
					}
				}
			}
			// addTextChangedListener adds rather than replaces, so the holder keeps this watcher
			// for the next bind of the row to remove.
			hodler.order_birth_flag_other_edit
					.addTextChangedListener(hodler.watcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// The target is whatever PackPojo the edit box is tagged with at the
							// time of the edit: either the row item or a restored list2 entry.
							PackPojo packPojo2 = (PackPojo) parentHolder.order_birth_flag_other_edit
									.getTag();
							String otherStr = s.toString();
							if (!"".equals(otherStr) && otherStr != null) {
								// Example: a 35-character greeting is cut to its first 30
								// characters, and a toast is shown. The PackPojo gets that text as
								// pack_desc and "贺卡:" plus that text as pack_free. The setText
								// call then runs this method again with 30 characters, which takes
								// the else branch. setSelection keeps the cursor at the end.
								if (otherStr.length() > 30) {
									otherStr = otherStr.substring(0, 30);
									CustomToast.showShortToast(activity,
											"不能超过30个字");
									packPojo2.setPack_desc(otherStr);
									packPojo2.setPack_free("贺卡:" + otherStr);

									parentHolder.order_birth_flag_other_edit
											.setText(otherStr);
									parentHolder.order_birth_flag_other_edit
											.setSelection(otherStr.length());
								} else {
									Log.i("eeeeeeeeeee", "88888888888");
									packPojo2.setPack_desc(otherStr);
									packPojo2.setPack_free("贺卡:" + otherStr);
								}
								// Checking the row runs the checked listener attached at the end
								// of getView, which records the item in list by its position.
								parentHolder.order_birth_cb.setChecked(true);
								PackPojo packPojo3 = arrayList.get(position);
								packPojo3.setPosition(position);

							} else {
								// Clearing the greeting resets the description to "空白" and leaves
								// pack_free empty.
								packPojo2.setPack_desc("空白");
								packPojo2.setPack_free("");
							}

							// Merges the edited PackPojo into list, replacing entries of the same
							// pack_type.
							if (list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getPack_type()
											.equals(packPojo2.getPack_type())) {
										list.set(i, packPojo2);
										heka = true;
									}
								}
								if (!heka) {
									list.add(packPojo2);
									heka = false;
								}

							} else {
								list.add(packPojo2);
							}
						}
					});
		} else if (packPojo.getPack_type().equals("pack")) {
			// "pack" rows look like "card" rows: only the description is shown.
			hodler.order_birth_flag_chinese_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_english_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_two_left_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_two_right_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_other_txt.setVisibility(View.GONE);
			hodler.order_birth_flag_other_cb.setVisibility(View.GONE);
			hodler.order_birth_flag_other_edit.setVisibility(View.GONE);
			hodler.order_birth_txt.setVisibility(View.VISIBLE);
			hodler.order_birth_txt.setText(packPojo.getPack_desc());
		} else {
			// The layout's own look, which a row reused from another type no longer has.
			hodler.order_birth_flag_chinese_cb.setVisibility(View.VISIBLE);
			hodler.order_birth_flag_english_cb.setVisibility(View.VISIBLE);
			hodler.order_birth_flag_two_left_txt.setVisibility(View.VISIBLE);
			hodler.order_birth_flag_two_right_txt.setVisibility(View.VISIBLE);
			hodler.order_birth_flag_other_txt.setVisibility(View.VISIBLE);
			hodler.order_birth_flag_other_cb.setVisibility(View.VISIBLE);
			hodler.order_birth_flag_other_edit.setVisibility(View.VISIBLE);
			// Other types take a free-text phrase of up to 7 characters next to the two
			// fixed-phrase choices.
			hodler.order_birth_flag_other_edit.setHint("不超过7个字");
			hodler.order_birth_txt.setVisibility(View.GONE);

			// The click handlers and the watcher read the row's PackPojo back from these tags
			// rather than from position.
			hodler.order_birth_flag_two_left_txt.setTag(packPojo);
			hodler.order_birth_flag_two_right_txt.setTag(packPojo);
			hodler.order_birth_flag_other_edit.setTag(packPojo);
			final ViewHolder holdersHolder = hodler;
			hodler.order_birth_flag_other_edit
					.addTextChangedListener(hodler.watcher = new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Example: a 10-character entry shows a toast, and pack_desc keeps its
							// first 7 characters. The box is set to those 7 characters, and that
							// setText runs this method again through the else branch. The cursor
							// is then moved to the end.
							String otherStr = s.toString();
							PackPojo pojo = (PackPojo) parentHolder.order_birth_flag_other_edit
									.getTag();
							if (!"".equals(otherStr) && otherStr != null) {
								if (otherStr.length() > 7) {
									CustomToast.showShortToast(activity,
											"不能超过7个字");
									pojo.setPack_desc(otherStr.substring(0, 7));
									parentHolder.order_birth_flag_other_edit
											.setText(otherStr.substring(0, 7));
									pojo.setPack_free("生日:" + otherStr);
									otherStr = otherStr.substring(0, 7);
									holdersHolder.order_birth_flag_other_edit
											.setText(otherStr);
									holdersHolder.order_birth_flag_other_edit
											.setSelection(otherStr.length());
								} else {
									pojo.setPack_desc(otherStr);
									pojo.setPack_free("生日:" + otherStr);
								}
								// Typed text always ends with the free-text choice shown as
								// selected, the two fixed phrases shown unselected and flag3
								// cleared.
								flag3 = true;
								if (flag3) {
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.checked);
									parentHolder.order_birth_flag_english_cb
											.setImageResource(R.drawable.unchecked);
									parentHolder.order_birth_flag_chinese_cb
											.setImageResource(R.drawable.unchecked);
									flag3 = false;
								} else {
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.unchecked);
									flag3 = true;
								}
								// The checked listener runs after flag3 has been cleared, so it
								// does not replace the typed text with the default phrase.
								parentHolder.order_birth_cb.setChecked(true);
								recyclePojo(pojo);
							} else {
								// An empty box stores "无" with a bare "生日:" prefix.
								pojo.setPack_desc("无");
								pojo.setPack_free("生日:");
							}
						}
					});
			// Each list2 entry whose pack_free contains "生日:" reselects its choice. "生日快乐" and
			// "Happy Birthday" mark the matching image, and any other text goes back into the edit
			// box. That setText runs the watcher attached above, which writes the text into the
			// tagged list2 entry and merges it into list.
			if (tag == false) {
				for (int i = 0; i < list2.size(); i++) {
					if (list2.get(i).getPack_free() != null) {
						Log.i("ppppppppppppp", "ppppppppp");
						if (list2.get(i).getPack_free().contains("生日:")) {
							String str = list2.get(i).getPack_desc();
							if (str.equals("生日快乐")) {
								parentHolder.order_birth_flag_two_left_txt
										.setText("生日快乐");
								parentHolder.order_birth_flag_other_edit
										.setTag(list2.get(i));
								flag = true;
								if (flag) {
									parentHolder.order_birth_flag_chinese_cb
											.setImageResource(R.drawable.checked);
									parentHolder.order_birth_flag_english_cb
											.setImageResource(R.drawable.unchecked);
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.unchecked);
									flag = false;
								} else {
									parentHolder.order_birth_flag_chinese_cb
											.setImageResource(R.drawable.unchecked);
									flag = true;

								}
							} else if (str.equals("Happy Birthday")) {
								Log.i("222222222", "22222");
								parentHolder.order_birth_flag_two_right_txt
										.setText("Happy Birthday");
								parentHolder.order_birth_flag_other_edit
										.setTag(list2.get(i));
								flag2 = true;
								if (flag2) {
									parentHolder.order_birth_flag_english_cb
											.setImageResource(R.drawable.checked);
									parentHolder.order_birth_flag_chinese_cb
											.setImageResource(R.drawable.unchecked);
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.unchecked);
									flag2 = false;
								} else {
									parentHolder.order_birth_flag_english_cb
											.setImageResource(R.drawable.unchecked);
									flag2 = true;
								}
							} else {
								parentHolder.order_birth_flag_other_edit
										.setTag(list2.get(i));
								hodler.order_birth_flag_other_edit.setText(str);
								Log.i("3333333333", "333333333333");
								flag3 = true;
								if (flag3) {
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.checked);
									parentHolder.order_birth_flag_english_cb
											.setImageResource(R.drawable.unchecked);
									parentHolder.order_birth_flag_chinese_cb
											.setImageResource(R.drawable.unchecked);
									flag3 = false;
								} else {
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.unchecked);
									flag3 = true;
								}
							}
							// The row's checked listener is still cleared at this point, so this
							// tick changes the look only and leaves list as it is.
							parentHolder.order_birth_cb.setChecked(true);

						}
					}
				}

			}

			// A click on the first choice toggles it on flag. Selecting it stores "生日快乐" with
			// "生日:", shows it as the only checked image, ticks the row and merges the item.
			// Deselecting it clears both fields and unticks the row.
			hodler.order_birth_flag_chinese_cb.setTag(packPojo);
			hodler.order_birth_flag_chinese_cb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PackPojo packPojo3 = (PackPojo) parentHolder.order_birth_flag_chinese_cb
									.getTag();
							if (flag) {
								packPojo3.setPack_desc("生日快乐");
								packPojo3.setPack_free("生日:");
								parentHolder.order_birth_flag_chinese_cb
										.setImageResource(R.drawable.checked);
								parentHolder.order_birth_flag_english_cb
										.setImageResource(R.drawable.unchecked);
								parentHolder.order_birth_flag_other_cb
										.setImageResource(R.drawable.unchecked);
								// flag is cleared before the tick so the checked listener's
								// default branch, which needs all three flags true, is skipped.
								flag = false;
								parentHolder.order_birth_cb.setChecked(true);
								flag2 = true;
								flag3 = true;
								recyclePojo(packPojo3);
							} else {
								parentHolder.order_birth_flag_chinese_cb
										.setImageResource(R.drawable.unchecked);
								packPojo3.setPack_desc("");
								packPojo3.setPack_free("");
								// The uncheck runs the checked listener while flag is still false.
								// That listener resets all three images and flags, clears the edit
								// box and removes the item from list.
								parentHolder.order_birth_cb.setChecked(false);
								flag = true;
								flag2 = true;
								flag3 = true;

							}
						}
					});

			// The second choice works like the first but stores "Happy Birthday"; flag2 is cleared
			// before the tick for the same reason.
			hodler.order_birth_flag_english_cb.setTag(packPojo);
			hodler.order_birth_flag_english_cb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PackPojo packPojo2 = (PackPojo) parentHolder.order_birth_flag_english_cb
									.getTag();
							if (flag2) {
								flag2 = false;
								parentHolder.order_birth_flag_english_cb
										.setImageResource(R.drawable.checked);
								parentHolder.order_birth_flag_chinese_cb
										.setImageResource(R.drawable.unchecked);
								parentHolder.order_birth_flag_other_cb
										.setImageResource(R.drawable.unchecked);
								parentHolder.order_birth_cb.setChecked(true);
								packPojo2.setPack_desc("Happy Birthday");
								packPojo2.setPack_free("生日:");
								flag = true;
								flag3 = true;
								recyclePojo(packPojo2);
							} else {
								parentHolder.order_birth_flag_english_cb
										.setImageResource(R.drawable.unchecked);
								packPojo2.setPack_desc("");
								packPojo2.setPack_free("");
								parentHolder.order_birth_cb.setChecked(false);
								flag2 = true;
								flag = true;
								flag3 = true;
							}
						}
					});

			// The free-text choice only changes the images and the tick; the text itself reaches
			// the PackPojo through the watcher. Deselecting it empties the box, so the watcher
			// stores "无" and "生日:".
			hodler.order_birth_flag_other_cb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (flag3) {
								parentHolder.order_birth_flag_other_cb
										.setImageResource(R.drawable.checked);
								parentHolder.order_birth_flag_english_cb
										.setImageResource(R.drawable.unchecked);
								parentHolder.order_birth_flag_chinese_cb
										.setImageResource(R.drawable.unchecked);
								flag3 = false;
								parentHolder.order_birth_cb.setChecked(true);
								flag = true;
								flag2 = true;
							} else {
								parentHolder.order_birth_flag_other_cb
										.setImageResource(R.drawable.unchecked);
								parentHolder.order_birth_flag_other_edit
										.setText("");
								parentHolder.order_birth_cb.setChecked(false);
								flag3 = true;
								flag = true;
								flag2 = true;
							}

						}
					});
		}

		// The tick is restored for any list entry whose recorded position equals this row. The
		// checked listener was cleared earlier, so list is not changed here.
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getPosition() == position) {
					hodler.order_birth_cb.setChecked(true);
				}
			}
		}
		// The listener is attached only after the tick has been restored, so binding a row never
		// adds to or removes from list.
		parentHolder.order_birth_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PackPojo product = arrayList.get(position);
						if (isChecked) {
							// Ticking a "birthday_card" row while no choice is selected picks
							// "生日快乐" by default and marks the first image.
							if (product.getPack_type().equals("birthday_card")) {
								if (flag && flag2 && flag3) {
									product.setPack_desc("生日快乐");
									product.setPack_free("生日:");
									parentHolder.order_birth_flag_other_edit
											.setTag(product);
									parentHolder.order_birth_flag_chinese_cb
											.setImageResource(R.drawable.checked);
									parentHolder.order_birth_flag_english_cb
											.setImageResource(R.drawable.unchecked);
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.unchecked);
									flag = false;
									flag2 = true;
									flag3 = true;
								}
							}

							// Example: with list empty, ticking row 2 appends its item. A later
							// tick of row 0 compares list index 0 with that item. If the pack_type
							// matches, the entry is replaced; otherwise the item is appended.
							product.setPosition(position);
							if (list.size() > position) {
								if (list.get(position).getPack_type()
										.equals(product.getPack_type())) {
									list.set(position, product);

								} else {
									list.add(product);
								}

							} else {
								list.add(product);
							}
						} else {
							// Unticking a "birthday_card" row clears every choice image and resets
							// the flags. Emptying the box then runs the watcher's empty branch.
							if (product.getPack_type().equals("birthday_card")) {

								if (!flag || !flag2 || !flag3) {
									parentHolder.order_birth_flag_other_cb
											.setImageResource(R.drawable.unchecked);
									parentHolder.order_birth_flag_english_cb
											.setImageResource(R.drawable.unchecked);
									parentHolder.order_birth_flag_chinese_cb
											.setImageResource(R.drawable.unchecked);
									flag3 = true;
									flag = true;
									flag2 = true;
								}
								parentHolder.order_birth_flag_other_edit
										.setText("");

							} else if (product.getPack_type().equals("heka")) {
								parentHolder.order_birth_flag_other_edit
										.setText("");

							}
							// List.remove(Object) drops the first equal element. With tag false,
							// list also holds the list2 objects, so those are removed by their
							// recorded position too.
							if (tag == true) {
								list.remove(arrayList.get(position));
							} else {
								list.remove(arrayList.get(position));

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
	 * One holder exists per inflated row view. The current watcher is kept so the next bind can
	 * remove it before adding another.
	 */
	private class ViewHolder {
		private ImageView order_birth_img;
		private TextView order_birth_item_tv_name;
		private TextView order_birth_txt;
		private ImageView order_birth_flag_chinese_cb;
		private ImageView order_birth_flag_english_cb;
		private ImageView order_birth_flag_other_cb;
		private TextView order_birth_flag_two_left_txt;
		private TextView order_birth_flag_two_right_txt;
		private TextView order_birth_flag_other_txt;
		private EditText order_birth_flag_other_edit;
		private CheckBox order_birth_cb;
		private TextWatcher watcher;
	}

	/**
	 * Replaces every list entry whose pack_type matches the given PackPojo. The item is appended
	 * when list is empty, or when heka is still false.
	 */
	private void recyclePojo(PackPojo packPojo3) {
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getPack_type()
						.equals(packPojo3.getPack_type())) {
					list.set(i, packPojo3);
					heka = true;
				}
			}
			if (!heka) {
				list.add(packPojo3);
				heka = false;
			}

		} else {
			list.add(packPojo3);
		}
	}

	/**
	 * Only the title view is handled. The list, an ArrayList and so Serializable, goes into the
	 * "content" extra. setResult then hands the Intent to the activity that started this one for a
	 * result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_txt_right:

			intent = new Intent(activity, OrderDetailActivity.class);
			intent.putExtra("content", (Serializable) list);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		}
	}
}
