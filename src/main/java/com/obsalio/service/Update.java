/*
 * Offers an app update through a dialog and, when accepted, hands the download to DownloadService.
 * CheckUpdate reads the installed package info only to print it, calls DialogUtils.ProGone, then
 * calls showUpdateDialog; its "更新" button sets the application's download flag and calls
 * StarDownload. The context given to the constructor must be able to host an AlertDialog, and conn
 * is the connection StarDownload binds to the service.
 */
package com.obsalio.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obsalio.base.BaseApplication;
import com.obsalio.util.DialogUtils;

public class Update {
	PackageManager manager;
	PackageInfo info;
	Context mcontext;
	BaseApplication app;
	ServiceConnection conn;

	public Update(Context context, BaseApplication app,
			ServiceConnection conn) {
		mcontext = context;
		this.app = app;
		this.conn = conn;
	}

	// 检测更新
	public void CheckUpdate(String versioncode, String apkurl, String message,
			String type) {
		manager = mcontext.getPackageManager();
		try {
			info = manager.getPackageInfo(mcontext.getPackageName(), 0);
			System.out.println("版本名:" + info.versionName + "版本号 :"
					+ info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DialogUtils.ProGone();
		System.out.println("apkurl---"+apkurl);
		// The versioncode argument is what the dialog title shows as the version; type is not
		// used.
		showUpdateDialog(apkurl, versioncode + "", message);
	}

	public void showUpdateDialog(String apkUrl, String versionname,
			String versionDesc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setTitle("检测到新版本(" + versionname + ")");
		builder.setMessage(versionDesc);
		final String apkurl = apkUrl;
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.setDownload(true);

				StarDownload(apkurl);
			}
		}).setNegativeButton("稍后", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	public void StarDownload(String apkurl) {

		Intent it = new Intent(mcontext, DownloadService.class);
		System.out.println("StarDownload--" + apkurl);
		it.putExtra("apkUrl", apkurl);
		// Starting before binding keeps the service running after conn is unbound; binding lets
		// conn reach it meanwhile.
		mcontext.startService(it);
		mcontext.bindService(it, conn, Context.BIND_AUTO_CREATE);
		
	}
}
