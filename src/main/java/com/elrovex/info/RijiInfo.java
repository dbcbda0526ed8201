package com.elrovex.info;

import java.util.List;

/**
 * Health diary notes from dairyController.do?getNotes: data is a list of RijiTiao.
 */
public class RijiInfo {
	private List<RijiTiao> data;

	public List<RijiTiao> getData() {
		return data;
	}

	public static class RijiTiao {
		private int id;
		private String title;
		private String contents;
		private String sendDate;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContents() {
			return contents;
		}

		public String getSendDate() {
			return sendDate;
		}
	}
}
