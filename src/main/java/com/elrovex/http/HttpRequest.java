/*
 * Sends form posts and checks connectivity. httprequest builds a URL-encoded body from name/value
 * pairs, posts it with fixed timeouts and a fixed length, reads the whole reply into a String, and
 * always disconnects afterwards. isNetworkAvailable asks the ConnectivityManager for the active
 * network, and intentwifi opens the system wireless settings screen.
 */
package com.elrovex.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网络请求工具：表单提交、网络状态、打开网络设置。
 */
public class HttpRequest {

	/**
	 * Milliseconds: 10 s to connect, then 20 s allowed between reads of the reply.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * Posts the pairs form-encoded in UTF-8 and returns the body as UTF-8 text. A null list sends
	 * an empty form; a pair with a null value is written as its name alone. Throws on any I/O
	 * failure, timeout or a status outside 2xx.
	 */
	public static String httprequest(String url, List<NameValuePair> params)
			throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// The separator goes only between pairs, e.g. (a,"1 2") and (b,null) give
				// "a=1+2&b"; URLEncoder writes a space as '+'.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				if (pair.getValue() != null) {
					form.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of exactly body.length bytes instead of chunking, so the
			// single write below must be the whole body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			// Redirect and error codes end here as an IOException carrying the code and the URL.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			// Runs on success and on every throw after the connection was opened.
			conn.disconnect();
		}
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active.
		return info != null && info.isConnected();
	}

	/**
	 * 打开系统的无线和网络设置
	 */
	public static void intentwifi(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
