/*
 * Builds a PopupWindow around a caller-supplied view, shows it immediately, and returns it so the
 * caller can dismiss it later. Most variants share closable, differing only in size and placement:
 * centred, at the bottom, or dropped below an anchor. The Activity and Context parameters are not
 * read by any of these methods.
 */
package com.obsalio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 各处用到的PopupWindow：把传入的视图弹出在给定视图上，并返回弹出的窗口
 */
public class MyPopupWindow {

	/** A focusable window over a transparent background, closed by a touch outside it. */
	private static PopupWindow closable(View view, int width, int height) {
		// The final true makes the window focusable, so it receives key input such as typed text
		// and Back.
		PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Together with the background set above, this lets a touch outside the window dismiss it.
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * 充值卡：居中弹出，可输入卡号和密码
	 */
	public PopupWindow chongzhiPopupWindow(Activity activity, View view, View parent) {
		PopupWindow popupWindow = closable(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Resize mode lets the soft keyboard shrink the window instead of covering the card-number
		// and password fields.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		return popupWindow;
	}

	/**
	 * 从底部弹出（选择头像：相册、拍照、取消）
	 */
	public static PopupWindow myPopupWindowBottom(Activity activity, View view, View parent) {
		PopupWindow popupWindow = closable(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		return popupWindow;
	}

	/**
	 * 下拉选择框：宽度为width，显示在anchor下方
	 */
	public static PopupWindow dataPopwindow(Activity activity, View view, View anchor, int width) {
		// The width comes from the caller, for example to match the anchor. The height follows the
		// content.
		PopupWindow popupWindow = closable(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}

	/**
	 * 居中弹出的提示框
	 */
	public static PopupWindow myPopupWindow(Activity activity, View view, View parent) {
		PopupWindow popupWindow = closable(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		return popupWindow;
	}

	/**
	 * 首页选择城市：全宽，显示在分割线下方；是否可点外面关闭由调用者决定
	 */
	public static PopupWindow myPopupWindows(Activity activity, View view, View anchor) {
		// This window is built without the focusable flag and without outside-touch dismissal, so
		// it stays open until the caller changes those settings or dismisses it.
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}

	/**
	 * 分类页选择城市：全宽，高度为height，显示在分割线下方
	 */
	public static PopupWindow selectCityPopwindow(Context context, View view, View anchor, int height) {
		// The caller supplies the height in pixels. It can also pass a layout constant such as
		// MATCH_PARENT.
		PopupWindow popupWindow = closable(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}
}
