package com.elrovex.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 语音缓存：下载语音文件到 zoznsound 目录，聊天列表从那里播放。
 */
public class SaveSound {
	private static final String SOUND_PATH = Environment
			.getExternalStorageDirectory() + "/zoznsound/";

	/**
	 * Downloads url on a worker thread into the voice folder under fileName. The file appears
	 * only once complete, so a partial download is never played.
	 */
	public static void save(final String url, final String fileName) {
		new Thread(new Runnable() {
			public void run() {
				File dir = new File(SOUND_PATH);
				if (!dir.exists()) { // 目录若不存在，创建之
					dir.mkdirs();
				}
				File part = null;
				try {
					part = File.createTempFile("sound", ".part", dir);
					InputStream is = new URL(url).openStream();
					OutputStream os = new FileOutputStream(part);
					byte[] b = new byte[4096];
					int n;
					while ((n = is.read(b)) != -1) {
						os.write(b, 0, n);
					}
					os.close();
					is.close();
					part.renameTo(new File(SOUND_PATH + fileName));
				} catch (IOException e) {
					e.printStackTrace();
					if (part != null) {
						part.delete();
					}
				}
			}
		}).start();
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileIsExists(String fileName) {
		return new File(SOUND_PATH + fileName).exists();
	}
}
