/*
 * Stores remote images as JPEG files in one external-storage folder and reads them back. save
 * fetches and decodes a URL on a new thread and passes the bitmap to saveFile, while fileIsExists
 * and getDiskBitmap look names up in the same ALBUM_PATH folder, so callers must use the same
 * fileName for all three.
 */
package com.elrovex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SaveImage {
	/**
	 * Ends with a slash, so file names are appended directly.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/zoznimage/";
	static Bitmap bitmap;

	public static void save(final String urlpath, final String fileName) {
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(urlpath);
					InputStream is = url.openStream();
					// decodeStream yields null for data it cannot decode, and saveFile then writes
					// nothing.
					bitmap = BitmapFactory.decodeStream(is);
					saveFile(bitmap, fileName);
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 保存文件到指定路径
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		if (bm != null) {
			File dirFile = new File(ALBUM_PATH);
			if (!dirFile.exists()) { // 目录若不存在，创建之
				// mkdir creates only the last level, relying on the storage root already existing.
				dirFile.mkdir();
			}
			File myCaptureFile = new File(ALBUM_PATH + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();

		}
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			File f = new File(ALBUM_PATH + strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 根据文件名从相册目录读取文件并且转换成bitmap
	 */
	public static Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {

			bitmap = BitmapFactory.decodeFile(ALBUM_PATH + pathString);

		} catch (Exception e) {
		}
		return bitmap;
	}

}
