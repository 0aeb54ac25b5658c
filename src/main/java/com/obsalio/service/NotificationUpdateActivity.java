/*
 * Holds only the callback interface DownloadService uses to report progress and results.
 */
package com.obsalio.service;

/**
 * 下载进度的回调接口所在的类
 */
public class NotificationUpdateActivity {

	/**
	 * DownloadService 在主线程上回调: 下载中为进度(Integer, 0-100), 完成时为下载好的文件(java.io.File),
	 * 失败时为 "下载失败"
	 */
	public interface ICallbackResult {
		public void OnBackResult(Object result);
	}
}
