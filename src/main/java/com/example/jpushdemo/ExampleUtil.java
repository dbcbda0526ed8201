/*
 * Checks push tag and alias strings against one character whitelist, and hands the network check
 * on to HttpRequest.
 */
package com.example.jpushdemo;

import android.content.Context;

import com.elrovex.http.HttpRequest;

import java.util.regex.Pattern;

/**
 * 推送标签、别名的校验和网络判断。
 */
public class ExampleUtil {

	/**
	 * Letters, digits, _ @ ! # $ & * + = . | and Chinese characters; at least one.
	 */
	private static final Pattern TAG_ALIAS = Pattern
			.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	/**
	 * matches() tests the whole string, so one character outside the set makes it fail.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		return HttpRequest.isNetworkAvailable(context);
	}
}
