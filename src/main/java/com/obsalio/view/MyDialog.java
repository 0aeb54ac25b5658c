package com.obsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 拨打客服电话的确认对话框：确定调用doOk，取消调用doCancel
 */
public class MyDialog extends Dialog {

	private onDialogClickListener listener;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (15 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) (260 * density));

		TextView message = new TextView(context);
		message.setText("确定拨打客服电话吗？");
		message.setTextColor(Color.parseColor("#333333"));
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		message.setGravity(Gravity.CENTER);
		message.setPadding(pad, pad * 2, pad, pad * 2);
		root.addView(message, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#E0E0E0"));
		root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancel = makeButton(context, "取消", pad);
		TextView ok = makeButton(context, "确定", pad);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.doCancel();
				}
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.doOk();
				}
			}
		});
		setContentView(root);
	}

	private TextView makeButton(Context context, String text, int pad) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.parseColor("#8B5A2B"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setPadding(pad, pad, pad, pad);
		return button;
	}

	public void setOnDialogClickListener(onDialogClickListener listener) {
		this.listener = listener;
	}

	public interface onDialogClickListener {
		public void doOk();

		public void doCancel();
	}
}
