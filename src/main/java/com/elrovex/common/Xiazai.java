/*
 * Starts a background thread that fetches a URL with HttpURLConnection and writes the response
 * body to a caller-named file in the zozn/apks folder on external storage. The call returns at
 * once, and no result reaches the caller. Errors are only printed as stack traces. If the target
 * file already exists, the connection is still opened but nothing is written.
 */
package com.elrovex.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Xiazai {

	public static void xiazai(final String urlStr, final String fileName) {
		Thread mThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Each download has its own stream and file, so two running at once never share one.
				OutputStream output = null;
				File file = null;
				try {
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					String SDCard = Environment.getExternalStorageDirectory()
							+ "";
					String pathName = SDCard + "/" + "zozn" + "/" + "apks"
							+ "/" + fileName;// 文件存储路径
					file = new File(pathName);
					File apkDir = new File(SDCard + "/" + "zozn" + "/" + "apks");
					// Canonical paths resolve ".." and links, so a fileName such as "../x.apk"
					// resolves into zozn rather than under apks plus a separator and is rejected
					// here, before any data is read.
					if (!file.getCanonicalPath().startsWith(
							apkDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid file name: " + fileName);
					}
					InputStream input = conn.getInputStream();
					if (file.exists()) {
						System.out.println("exits");
					} else {
						// mkdir makes one level per call, so zozn must be created before apks; its
						// false result when the folder already exists is ignored.
						String dir = SDCard + "/" + "zozn";// 新建文件夹路径
						new File(dir).mkdir();
						String apksDir = dir + "/" + "apks";// 新建文件夹路径
						new File(apksDir).mkdir();
						file.createNewFile();// 新建文件
						output = new FileOutputStream(file);
						// 读取大文件
						byte[] buffer = new byte[4 * 1024];
						int len;
						// read returns -1 at end of stream; each pass copies at most the 4096
						// bytes just read.
						while ((len = input.read(buffer)) != -1) {
							output.write(buffer, 0, len);
						}
						output.flush();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A download cut off midway leaves no partial file, so the next call fetches it again.
					if (output != null) {
						file.delete();
					}
				} finally {
					// Only the copy branch opens the stream, so the existing-file path closes
					// nothing here.
					if (output != null) {
						try {
							output.close();
							System.out.println("success");
						} catch (IOException e) {
							System.out.println("fail");
							e.printStackTrace();
						}
					}
				}
			}
		};
		mThread.start();

	}
}
