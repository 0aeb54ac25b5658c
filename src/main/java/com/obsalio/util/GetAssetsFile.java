/*
 * Reads an asset file as UTF-8 text into one StringBuilder and closes the reader on every path.
 */
package com.obsalio.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取assets中的文件
 */
public class GetAssetsFile {

	/**
	 * 读取assets下的文本文件, 读不到时返回已读的内容(可能为空)
	 */
	public static StringBuilder getJson(Context context, String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf = null;
		try {
			bf = new BufferedReader(new InputStreamReader(context.getAssets()
					.open(fileName), "UTF-8"));
			String line;
			// readLine drops line breaks, so "a\nb" comes back as "ab". JSON still parses, but the
			// line structure is lost.
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder;
	}
}
