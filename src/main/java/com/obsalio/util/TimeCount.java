/*
 * Countdown that locks a verification-code button and shows the seconds left.
 */
package com.obsalio.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时: 计时中按钮显示剩余秒数且不能点击, 结束后恢复给定的文字
 */
public class TimeCount extends CountDownTimer {

	private TextView button;
	private String finishText;

	public TimeCount(long millisInFuture, long countDownInterval,
			TextView button, String finishText) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.finishText = finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setClickable(false);
		button.setEnabled(false);
		// Integer division rounds down, so 59,999 ms left shows as 59.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	/**
	 * cancel() does not call onFinish, so a cancelled countdown leaves the button disabled and
	 * showing the last number.
	 */
	@Override
	public void onFinish() {
		button.setText(finishText);
		button.setClickable(true);
		button.setEnabled(true);
	}
}
