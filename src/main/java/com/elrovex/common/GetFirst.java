package com.elrovex.common;

import java.io.UnsupportedEncodingException;

/**
 * 汉字拼音首字母：按GB2312编码所在的区段取首字母。
 */
public class GetFirst {

	/**
	 * GB2312 codes (high byte * 256 + low byte) where each initial starts; the last entry ends
	 * the first-level characters, which GB2312 orders by pinyin.
	 */
	private static final int[] STARTS = { 45217, 45253, 45761, 46318, 46826,
			47010, 47297, 47614, 48119, 49062, 49324, 49896, 50371, 50614,
			50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	private static final char[] INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'w', 'x', 'y', 'z' };

	/**
	 * One character per character of text: a letter stays a letter, a first-level Chinese
	 * character gives its pinyin initial, anything else gives '#'. upper gives capitals.
	 */
	public static String getPYIndexStr(String text, boolean upper) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			char initial;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				initial = Character.toLowerCase(c);
			} else {
				initial = initialOf(c);
			}
			sb.append(upper ? Character.toUpperCase(initial) : initial);
		}
		return sb.toString();
	}

	private static char initialOf(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
				for (int i = 0; i < INITIALS.length; i++) {
					if (code >= STARTS[i] && code < STARTS[i + 1]) {
						return INITIALS[i];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return '#';
	}
}
