/*
 * Opens a dialog with a fixed layout whose cancel and confirm buttons are wired once, in the
 * constructor. The handlers read the listener field at click time, so the listener can be set or
 * replaced at any point before a click.
 */
package com.obsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obsalio.activity.R;

/**
 * 拨打客服电话的确认对话框：确定调用doOk，取消调用doCancel
 */
public class MyDialog extends Dialog {

	private onDialogClickListener listener;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.customer_service);
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener a click does nothing, and this code never dismisses the
				// dialog; closing it is left to the listener.
				if (listener != null) {
					listener.doCancel();
				}
			}
		});
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.doOk();
				}
			}
		});
	}

	public void setOnDialogClickListener(onDialogClickListener listener) {
		this.listener = listener;
	}

	public interface onDialogClickListener {
		public void doOk();

		public void doCancel();
	}
}
