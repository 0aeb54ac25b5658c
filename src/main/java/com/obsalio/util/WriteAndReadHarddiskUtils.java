/*
 * Caches a string, such as a JSON response, as a UTF-8 text file named after its request URL, and
 * reads such a file back. writeToHarddisk takes the storage root from getPaths, creates a
 * theroncache folder there and returns the file's path; readCacheData takes that path and returns
 * the text.
 */
package com.obsalio.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * @说明: 存取缓存文件的工具类
 */
public class WriteAndReadHarddiskUtils {

	/**
	 * 把创建缓存文件,然后往文件中添加数据
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求地址，去掉特殊字符后作为文件名
	 * @param inputString
	 *            json
	 * @return 缓存文件路径，失败时返回null
	 */
	public static String writeToHarddisk(Context context, String url,
			String inputString) {
		String Shot_Path = getPaths();
		FileOutputStream fos = null;// 写入文件的输出流
		String data = null;// 返回的文件路径
		ByteArrayInputStream is = null;
		try {
			url = url.replace("/", "");
			url = url.replace("-", "");
			url = url.replace("?", "");
			url = url.replace("=", "");
			url = url.replace(":", "");
			url = url.replace(".", "");
			File mFolder = new File(Shot_Path + "/theroncache/");
			if (!mFolder.exists()) {
				// mkdir creates only this last folder, relying on the root from getPaths existing.
				mFolder.mkdir();
			}
			File cacheFile = new File(mFolder, url + ".txt");
			fos = new FileOutputStream(cacheFile);
			is = new ByteArrayInputStream(inputString.getBytes("utf-8"));
			byte buff[] = new byte[1024];
			int len = 0;
			// Copies up to 1024 bytes per pass until read returns -1, flushing each chunk.
			while ((len = is.read(buff)) >= 0) {
				fos.write(buff, 0, len);
				fos.flush();
			}
			Log.e("ddd", "写入成功");
			data = cacheFile.getPath();
			// The path is returned only after every write succeeds; any exception falls through to
			// null once finally has closed both streams.
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取存储根目录，外部存储不可用时使用系统目录
	 */
	public static String getPaths() {
		String Shot_Path;
		// Uses external storage when it is mounted, otherwise the system root directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Shot_Path = Environment.getExternalStorageDirectory().getPath();

		} else {
			Shot_Path = Environment.getRootDirectory().getPath();

		}
		return Shot_Path;
	}

	/**
	 * 读取本地缓存文件
	 */
	public static String readCacheData(String localFileAddress) {
		String data = "";
		FileInputStream fis = null;
		try {
			File mFile = new File(localFileAddress);
			fis = new FileInputStream(mFile);
			// The buffer is sized from available() and filled in one read; any exception leaves
			// the empty string as the result.
			byte[] buff = new byte[fis.available()];
			fis.read(buff);
			data = EncodingUtils.getString(buff, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
