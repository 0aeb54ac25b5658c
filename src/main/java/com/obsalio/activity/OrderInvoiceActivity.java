/*
 * Lets the user choose between no invoice and an invoice with a typed title of at most 145
 * characters, then returns the choice to the calling screen. onCreate reads the current choice
 * from the "type" and "invoice" extras. invoiceOperation switches the two option buttons, shows or
 * hides the title block and records the choice in the string field. onClick checks the choice and
 * returns that field with the typed text.
 */
package com.obsalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.R;
import com.obsalio.base.BaseActivity;
import com.obsalio.view.CustomToast;

/**
 * 发票方式
 * 
 */
public class OrderInvoiceActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView invoice_no_txt, invoice_have_txt, order_invoice_inputnum_txt;
	private LinearLayout order_invoice_way_desc_linear;
	private EditText order_invoice_value_edit;
	private View order_diver_liner;

	private int lenth;
	/**
	 * string holds the current choice, "不开发票" or "开发票", and is returned as "type"; invoice is read
	 * from the intent only when an invoice was chosen.
	 */
	private String string, invoice;// 记录发票状态
	private String value = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_invoice_way);
		initView();
		Intent intent = getIntent();
		// The caller must pass a "type" extra; any value other than "不开发票" selects the invoice
		// option.
		string = intent.getStringExtra("type");
		if (string.equals("不开发票")) {
			invoiceOperation(true);
		} else {
			invoiceOperation(false);
			invoice = intent.getStringExtra("invoice");
		}
		findViewById(R.id.save).setOnClickListener(this);
		// Runs after the text watcher is attached, so a preset title also updates the
		// remaining-characters counter; on the no-invoice path invoice is still null here.
		order_invoice_value_edit.setText(invoice);
	}

	@Override
	public void processMessage(Message msg) {

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		TextView txt_right = (TextView) findViewById(R.id.title_txt_right);
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setOnClickListener(this);
		txt_right.setText("确定");
		findViewById(R.id.title_img_left).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText("发票");
		invoice_no_txt = (TextView) findViewById(R.id.invoice_no_txt);
		invoice_no_txt.setOnClickListener(this);
		invoice_have_txt = (TextView) findViewById(R.id.invoice_have_txt);
		invoice_have_txt.setOnClickListener(this);
		order_invoice_way_desc_linear = (LinearLayout) findViewById(R.id.order_invoice_way_desc_linear);
		order_invoice_value_edit = (EditText) findViewById(R.id.order_invoice_value_edit);
		order_invoice_inputnum_txt = (TextView) findViewById(R.id.order_invoice_inputnum_txt);
		order_invoice_value_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enforces the 145-character cap after every edit. Example: pasting until the text
				// is 150 chars gives lenth = -5, so the text is cut to its first 145 chars, and
				// that setText fires this watcher again.
				lenth = 145 - s.toString().length();
				if (lenth < 0) {
					order_invoice_value_edit.setText(order_invoice_value_edit
							.getText().toString().substring(0, 145));
					Editable etext = order_invoice_value_edit.getText();
					Selection.setSelection(etext, etext.length());
				}
				// Example: 120 typed chars leaves 145 - 120 = 25 in the counter.
				order_invoice_inputnum_txt.setText("还有"
						+ (145 - s.toString().length()) + "个字可以输入");
			}
		});
		order_diver_liner = findViewById(R.id.order_diver_liner);
	}

	/**
	 * 不开发票和发票文本框设置背景以及文本颜色
	 * 
	 * @param flag
	 */
	@SuppressWarnings("deprecation")
	private void invoiceOperation(boolean flag) {
		// true selects no invoice: highlights that button, hides the title block but keeps its
		// space (INVISIBLE) and removes the divider (GONE); false reverses this and shows both.
		if (flag) {
			invoice_no_txt.setBackgroundResource(R.drawable.button_1);
			invoice_no_txt.setTextColor(getResources().getColor(
					R.color.cart_light_coffee));
			invoice_have_txt.setBackgroundResource(R.drawable.button_2);
			invoice_have_txt.setTextColor(getResources().getColor(
					R.color.mud));
			order_invoice_way_desc_linear.setVisibility(View.INVISIBLE);
			string = "不开发票";
			order_diver_liner.setVisibility(View.GONE);
		} else {
			invoice_no_txt.setBackgroundResource(R.drawable.button_2);
			invoice_have_txt.setBackgroundResource(R.drawable.button_1);
			invoice_no_txt.setTextColor(getResources()
					.getColor(R.color.mud));
			invoice_have_txt.setTextColor(getResources().getColor(
					R.color.cart_light_coffee));
			order_invoice_way_desc_linear.setVisibility(View.VISIBLE);
			string = "开发票";
			order_diver_liner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invoice_no_txt:
			invoiceOperation(true);
			break;
		case R.id.invoice_have_txt:
			invoiceOperation(false);
			break;
		case R.id.title_img_left:
			finish();
			break;
		case R.id.save:
		case R.id.title_txt_right:
			String str = order_invoice_value_edit.getText().toString();
			// Only the invoice choice needs a title; with no invoice, any typed text is still
			// returned as "invoice".
			if (string.equals("开发票") && "".equals(str)) {
				CustomToast.showLongToast(this, "发票内容不能为空！");
			} else {
				// setResult delivers this to the activity that started this one; the component
				// named here does not route it.
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("type", string);
				intent.putExtra("invoice", str);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
			break;
		default:
			break;
		}
	}

}
