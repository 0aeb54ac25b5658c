/*
 * Shows a modal loading dialog in the dialog style with an optional message line.
 */
package com.obsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obsalio.activity.R;

/**
 * 加载中的进度对话框，带一行提示文字（空文字时不显示）
 */
public class MyProgressDialog extends Dialog {

	private TextView messageTv;

	public MyProgressDialog(Context context, String message) {
		super(context, R.style.dialog);
		setContentView(R.layout.my_progress_dialog);
		// Outside touches do not close the dialog. Back still cancels it unless the caller changes
		// that.
		setCanceledOnTouchOutside(false);
		messageTv = (TextView) findViewById(R.id.lading_text);
		setMessage(message);
	}

	private void setMessage(String message) {
		messageTv.setText(message);
		// A null or empty message uses GONE, so the layout keeps no space for the line.
		messageTv.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
