/*
 * Downloads an APK with DownloadUtil into Zozn/app on external storage and, once the download
 * callback fires, opens the system package installer on it.
 */
package com.elrovex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class UpdateUtil {

	/**
	 * 下载安装包并且安装
	 */
	public void update(Activity activity, String message, String url) {
		DownloadUtil downloadUtil = new DownloadUtil();
		String path = "Zozn" + File.separator + "app";
		downloadUtil.download(activity, message, url, path, new DownloadUtil.DownloadListener() {
			@Override
			public void end(Activity activity, File file) {
				install(activity, file);
			}
		});
	}

	/**
	 * 安装
	 */
	private void install(Activity activity, File file) {
		// A null file shows a download-error toast; otherwise the current activity finishes after
		// the installer is launched.
		if (file != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			activity.startActivity(intent);
			activity.finish();
		} else {
			Toast.makeText(activity, "文件下载错误！", Toast.LENGTH_SHORT).show();
		}
	}
}
