/*
 * Bitmap helpers: stretch a bitmap to an exact size, save it as PNG in a folder that is created if
 * missing, and delete a file by its exact name.
 */
package com.obsalio.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放, 保存和删除
 */
public class ImageTools {

	/**
	 * 把图片缩放到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so the aspect ratio is not kept: 200x100 to 100x100 gives
		// factors 0.5 and 1.0.
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * 把图片存为 path/photoName.png
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(path, photoName + ".png");
		FileOutputStream fileOutputStream = null;
		try {
			// Opening the stream creates the file, so a null bitmap leaves an empty .png behind.
			fileOutputStream = new FileOutputStream(photoFile);
			if (photoBitmap != null) {
				if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream)) {
					fileOutputStream.flush();
				}
			}
		} catch (IOException e) {
			// 写失败时删掉不完整的文件
			photoFile.delete();
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除 path 目录下名为 fileName 的文件
	 */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File folder = new File(path);
		File[] files = folder.listFiles();
		// listFiles returns null when path is not a readable directory; then nothing is deleted.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// fileName must include the extension: "a.png" matches, "a" does not.
			if (files[i].getName().equals(fileName)) {
				files[i].delete();
			}
		}
	}
}
