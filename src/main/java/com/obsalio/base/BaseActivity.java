/*
 * Base for screens that receive app-wide messages: sendMsg posts onto one static Handler, which
 * passes each Message to processMessage of the activity ActivityList reports last. onCreate
 * registers each instance in that list before the framework's own setup.
 */
package com.obsalio.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class BaseActivity extends FragmentActivity {
	public static DisplayImageOptions options;
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ActivityList.getLastActivity().processMessage(msg);
		};
	};
	private ImageView back;

	protected void onCreate(Bundle savedInstanceState) {
		ActivityList.addActiviy(this);
		super.onCreate(savedInstanceState);
	}

	public static void sendMsg(Message msg) {
		handler.sendMessage(msg);
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	

	public abstract void processMessage(Message msg);


}
