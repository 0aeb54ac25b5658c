/*
 * Shows a toast whose view is replaced by the custom_toast layout, with the message copied into
 * its text field.
 */
package com.obsalio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalio.activity.R;

/**
 * 自定义样式的Toast
 */
public class CustomToast {

	public static void showShortToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		// The layout is inflated without a parent. The text must be set on it because setView
		// replaces the view that makeText filled.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		((TextView) view.findViewById(R.id.toast_message)).setText(text);
		toast.setView(view);
		toast.show();
	}
}
