/*
 * Loads the URL from the "url" intent extra in a WebView and keeps a progress dialog up until
 * loading reaches 100. Each page start arms a Timer that waits timeout ms and then, if progress is
 * still below 100, posts message 0 to mHandler. mHandler then shows a timeout dialog offering exit
 * or retry. onPageFinished cancels that timer. Link clicks are loaded in the same WebView and show
 * the dialog again. Before KitKat, image loading is turned off until the first page finishes.
 */
package com.obsalio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obsalio.base.BaseActivity;
import com.obsalio.view.MyProgressDialog;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HomeWebviewActivity extends BaseActivity{
	private WebView home_webview;
	private WebSettings webSettings;
	private String url;
	private Timer timer;
	/**
	 * Delay in milliseconds before the timer first checks progress; 7000 gives the page 7 seconds.
	 */
	private long timeout = 7000;
	/**
	 * The current load's progress (0 at its start), kept from the main thread for the Timer thread,
	 * which may not call the WebView.
	 */
	private volatile int progress;
	private MyProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_webview);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		url = getIntent().getStringExtra("url");
		initView();
	}

	private void initView() {
		TextView textview = (TextView) findViewById(R.id.title_txt_center);
		textview.setText("专题");
		findViewById(R.id.title_img_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		home_webview = (WebView) findViewById(R.id.home_webview);
		webSettings = home_webview.getSettings();
		home_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// On pre-KitKat devices, images were turned off in initView; they are turned back
				// on once the first page has finished.
				if(!webSettings.getLoadsImagesAutomatically()){
					webSettings.setLoadsImagesAutomatically(true);
				}
				// Stops the pending check, so a page that finished is never reported as timed out.
				timer.cancel();
				timer.purge();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start gets its own Timer; a start before the last one finished (a
				// redirect) cancels the last one's.
				if (timer != null) {
					timer.cancel();
				}
				progress = 0;
				timer = new Timer();
				TimerTask tt = new TimerTask(){
					@Override
					public void run() {
						if(progress < 100){
							// The dialog has to be built on the main thread, so the timer thread
							// only sends a message to mHandler, whose Handler is created with the
							// activity.
							mHandler.sendEmptyMessage(0);
							timer.cancel();
							timer.purge();
						}
					}
				};
				// The first run comes timeout ms after the start and then repeats every 1 ms until
				// it reports a timeout or the timer is cancelled by onPageFinished or a new page
				// start.
				timer.schedule(tt, timeout, 1);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the WebView does not handle the link itself; loadUrl keeps
				// it in this view, and the dialog stays up until progress reaches 100.
				dialog.show();
				view.loadUrl(url);
				return true;
			}
		});
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		home_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setBuiltInZoomControls(true);
		// API 19及以上直接加载图片，低版本在页面加载完成后再加载图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    webSettings.setLoadsImagesAutomatically(true);
		} else {
		    webSettings.setLoadsImagesAutomatically(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from Honeycomb (API 11), hence the version check.
			home_webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		home_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Stored for the timer thread, which compares it with 100 when the timeout fires.
				progress = newProgress;
				if (newProgress == 100) {
					dialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		home_webview.loadUrl(url);
	}
	@Override
	public void processMessage(Message msg) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a pending check from showing the timeout dialog after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
		home_webview.removeAllViews();
		home_webview.destroy();
	}
	
	/**
	 * 通过反射替换WebView内部ConfigCallback持有的WindowManager
	 * @param windowManager
	 */
	@SuppressWarnings("rawtypes")
	public void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks mWebViewCore, then mBrowserFrame, then the static sConfigCallback by field
			// type, and sets that callback's mWindowManager. If any field is absent, the exception
			// is swallowed and nothing changes.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
				field.setAccessible(true);
				// sConfigCallback is static, so it is read with a null receiver.
				Object configCallback = field.get(null);
				if (null == configCallback) {
					return;
				}
				field = field.getType().getDeclaredField("mWindowManager");
				field.setAccessible(true);
				field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertDialog.Builder dialog = new AlertDialog.Builder(HomeWebviewActivity.this);
				dialog.setMessage("数据加载超时！");
				dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "取消" ends the whole process, not just this screen.
						System.exit(0);
					}
				});
				
				dialog.setNegativeButton("重试", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Retry reloads the current URL; onPageStarted then arms a fresh timer.
						home_webview.loadUrl(home_webview.getUrl());
					}
				});
				dialog.show();
				break;

			default:
				break;
			}
		}
	};
}
