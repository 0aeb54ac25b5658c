/*
 * The URL comes from the start or bind intent. start() checks the downloading flag and runs
 * download() on a new thread. download() streams the reply to a file and posts progress through
 * report(); finish() posts the file or the failure text, clears both download flags and stops the
 * service. The callback is read when each posted task runs, so a callback added after start()
 * still receives later results.
 */
package com.obsalio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.obsalio.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包的服务: 用 "apkUrl" 启动/绑定, 绑定方调用 DownloadBinder.start() 后在后台线程下载,
 * 进度和结果在主线程上交给 addCallback 给的回调
 */
public class DownloadService extends Service {

	private String apkUrl;
	private NotificationUpdateActivity.ICallbackResult callback;
	private boolean downloading;
	private Handler handler = new Handler(Looper.getMainLooper());
	private DownloadBinder binder = new DownloadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		readUrl(intent);
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		readUrl(intent);
		return START_NOT_STICKY;
	}

	private void readUrl(Intent intent) {
		// An intent without "apkUrl" leaves the earlier URL in place, so a bind without the extra
		// still uses the URL from the start intent.
		if (intent != null && intent.getStringExtra("apkUrl") != null) {
			apkUrl = intent.getStringExtra("apkUrl");
		}
	}

	public class DownloadBinder extends Binder {

		public void addCallback(NotificationUpdateActivity.ICallbackResult callback) {
			DownloadService.this.callback = callback;
		}

		/**
		 * 开始下载; 正在下载时不再重复开始
		 */
		public void start() {
			// A repeat call during a download, or a call before any URL has arrived, returns
			// without any callback.
			if (downloading || apkUrl == null) {
				return;
			}
			downloading = true;
			new Thread() {
				public void run() {
					download(apkUrl);
				}
			}.start();
		}
	}

	private void download(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File apkFile = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Is -1 when the server sends no length; in that case no progress is posted and only
			// the final result arrives.
			int length = conn.getContentLength();
			is = conn.getInputStream();
			File dir = getExternalFilesDir(null);
			if (dir == null) {
				dir = getFilesDir();
			}
			// Uses the last path segment: ".../shop-2.apk" is saved as "shop-2.apk". A URL ending
			// in "/" or with a query after the last slash is saved as "update.apk".
			String name = url.substring(url.lastIndexOf("/") + 1);
			if (name.length() == 0 || name.contains("?")) {
				name = "update.apk";
			}
			apkFile = new File(dir, name);
			fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int lastProgress = -1;
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				if (length > 0) {
					// Multiplies as long so large files don't overflow: 30,000,000 × 100 exceeds
					// the int range. A length of 4,000,000 with 1,000,000 bytes read gives 25.
					int progress = (int) (count * 100L / length);
					// A report is posted only when the whole percent changes, so there are at most
					// 101 reports per download.
					if (progress != lastProgress) {
						lastProgress = progress;
						report(Integer.valueOf(progress));
					}
				}
			}
			fos.flush();
			finish(apkFile);
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes the partial file so a failed download leaves no broken package behind.
			if (apkFile != null) {
				apkFile.delete();
			}
			finish("下载失败");
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void report(final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.OnBackResult(result);
				}
			}
		});
	}

	/**
	 * 报告结果, 清除下载标记并停止服务
	 */
	private void finish(final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloading = false;
				((BaseApplication) getApplication()).setDownload(false);
				if (callback != null) {
					callback.OnBackResult(result);
				}
				stopSelf();
			}
		});
	}
}
