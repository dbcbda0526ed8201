/*
 * Downloads a URL into a folder under external storage while a horizontal progress dialog is
 * shown, then hands the file to a DownloadListener. download stores the activity and listener in
 * fields, prepares the target file and starts an AQuery download whose callback calls the
 * listener's end. createDialog reads the activity field, so it only works after download has set
 * it.
 */
package com.elrovex.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.IOException;

public class DownloadUtil {
	private Activity activity;
	private DownloadListener listener;

	public void download(Activity activity, String message, String url,
			String path, final DownloadListener listener) {
		this.activity = activity;
		this.listener = listener;

		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + path;
		File fileDir = new File(dirPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		// Uses the last path segment as the name, so a URL ending in /a/app.apk saves as app.apk;
		// with no slash lastIndexOf gives -1 and the whole URL becomes the name.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		File target = new File(dirPath, fileName);
		try {
			// An IOException here is only printed; the download still starts.
			boolean created = target.createNewFile();
			Log.v("zlt", String.valueOf(created));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		AQuery aq = new AQuery(activity);
		ProgressDialog dialog = createDialog(message);
		aq.progress(dialog).download(url, target, new AjaxCallback<File>() {

			@Override
			public void callback(String url, File file, AjaxStatus status) {
				DownloadUtil.this.listener.end(DownloadUtil.this.activity, file);

			}

		});

	}

	public ProgressDialog createDialog(String title) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(title);
		dialog.setMessage("下载进度");
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMax(100);
		dialog.setProgress(0);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				// Back opens the home screen; returning false leaves the key unconsumed so the
				// dialog's own handling still applies.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent home = new Intent(Intent.ACTION_MAIN);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					home.addCategory(Intent.CATEGORY_HOME);
					DownloadUtil.this.activity.startActivity(home);
				}
				return false;
			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public interface DownloadListener {
		public void end(Activity activity, File file);
	}
}
