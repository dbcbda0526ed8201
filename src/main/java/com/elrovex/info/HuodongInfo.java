/*
 * Wraps a list of articles or events. Each Hongdong carries its id, type id, title, start and end
 * times as text, body, title picture and an isHtml string, readable only through getters.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Articles and events from sysArticleController.do?getArticle and favController.do?getAllFav.
 */
public class HuodongInfo {
	private List<Hongdong> data;

	public List<Hongdong> getData() {
		return data;
	}

	/**
	 * Static nested, so Hongdong objects can exist without an enclosing HuodongInfo.
	 */
	public static class Hongdong {
		private int id;
		private int typeId;
		private String title;
		private String sendTime;
		private String endTime;
		private String contents;
		private String titlePic;
		private String isHtml;

		public int getId() {
			return id;
		}

		public int getTypeId() {
			return typeId;
		}

		public String getTitle() {
			return title;
		}

		public String getSendTime() {
			return sendTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getContents() {
			return contents;
		}

		public String getTitlePic() {
			return titlePic;
		}

		public String getIsHtml() {
			return isHtml;
		}
	}
}
