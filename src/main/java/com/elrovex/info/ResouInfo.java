package com.elrovex.info;

import java.util.List;

/**
 * Hot search words from userLogController.do?getSearch: data is a list of Resou.
 */
public class ResouInfo {
	private List<Resou> data;

	public List<Resou> getData() {
		return data;
	}

	public class Resou {
		private String kyeWord;

		public String getKyeWord() {
			return kyeWord;
		}
	}
}
