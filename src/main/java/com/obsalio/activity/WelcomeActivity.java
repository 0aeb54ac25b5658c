/*
 * Shows a full-screen splash image and, when the device reports a connection, fades it in and then
 * routes the user on by the saved login preferences. netCheck, called from onCreate, picks the
 * path. Online, it attaches the fade and registers this activity as its listener, so authLogin
 * runs from onAnimationEnd. Offline, it shows a blocking dialog and authLogin is never reached.
 */
package com.obsalio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalio.base.BaseActivity;
import com.obsalio.util.AppSettings;
import com.obsalio.util.NetUtils;

public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener {
	
	private ImageView welcome_image_view;
	private Animation alphaAnimation = null;
	private PopupWindow popupWindow;
	
	public void local() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.welcome);
		welcome_image_view = (ImageView) this.findViewById(R.id.welcome_image_view);
		
		alphaAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.welcome_alpha);
		netCheck();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		// On the connected path this is the only call to authLogin, so navigation waits for the
		// full fade.
		authLogin();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's own key-down handling is skipped for
		// every key while the splash is shown.
		return false;
	}
	
	/**
	 * Auto-login needs both "user_key" and "pwd_key" to be non-empty. Then a "check_key" of "1"
	 * opens CourierActivity, and any other value (default "0") opens MainActivity marked
	 * whereFrom=autoLogin. Example: user "a", password "b" and flag "0" give MainActivity with the
	 * extra, while an empty password gives plain MainActivity. finish() follows every start, so
	 * the splash does not stay on the back stack.
	 */
	private void authLogin() {
		String userName = AppSettings.getPrefString(getApplicationContext(),
				"user_key", "");
		String password = AppSettings.getPrefString(getApplicationContext(),
				"pwd_key", "");
		final String flag = AppSettings.getPrefString(this, "check_key", "0");
		
		//判断自动登录
		if (!"".equals(userName) && !"".equals(password)) {
			
			new Thread() {
				public void run() {
					Intent i = null;
					if (!"1".equals(flag)) {
						i = new Intent(WelcomeActivity.this, MainActivity.class);
						i.putExtra("whereFrom", "autoLogin");
					} else if("1".equals(flag)){
						i = new Intent(WelcomeActivity.this, CourierActivity.class);
					}
					startActivity(i);
					finish();
				};
			}.start();
		} else {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	}
	
	/**
	 * 网络状态检查
	 */
	private void netCheck() {
		if (NetUtils.isConnected(this) || NetUtils.isWifi(this)) {
			// 设置渐变
			alphaAnimation.setFillEnabled(true);
			// fillAfter keeps the image at the animation's final alpha instead of snapping back
			// when it ends.
			alphaAnimation.setFillAfter(true);
			welcome_image_view.setAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(this);
		} else {
			// 弹出对话框
			final Dialog dialog = new Dialog(this, R.style.dialog);
			View view = LayoutInflater.from(this).inflate(R.layout.popuwindow_layout, null);
			dialog.setContentView(view);
			// The dialog is not cancelable, so the user must pick one of the two buttons, and each
			// of them finishes this activity.
			dialog.setCancelable(false);
			
			TextView pop_txt_title = (TextView) view.findViewById(R.id.pop_txt_title);
			pop_txt_title.setText("网络连接未打开");
			
			// 底部按钮
			Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
			yes_btn.setVisibility(View.VISIBLE);
			yes_btn.setText("去打开");
			yes_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					NetUtils.openSetting(WelcomeActivity.this);
					finish();
				}
			});
			Button cannel_btn = (Button) view.findViewById(R.id.cannel_btn);
			cannel_btn.setVisibility(View.VISIBLE);
			cannel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Skips authLogin: MainActivity opens without the autoLogin extra even when
					// credentials are saved.
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					finish();
				}
			});
			
			dialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void processMessage(Message message) {
	}

	@Override
	protected void onDestroy() {
		// The animation reports isInitialized only once the view has begun running it, so on the
		// offline path nothing is cancelled.
		if (alphaAnimation != null && alphaAnimation.isInitialized()) {
			alphaAnimation.cancel();
			alphaAnimation = null;
		}
		super.onDestroy();
	}
}
