/*
 * Groups articles by type. The outer list holds one FoundZixun per type with its id and name, and
 * each of those holds its own list of Zixun articles; all fields are read through getters only.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Articles by type from sysArticleController.do?selectSysArticleListGrouped: data.
 */
public class FoundZixunInfo {
	private List<FoundZixun> data;

	public List<FoundZixun> getData() {
		return data;
	}

	public class FoundZixun {
		private int typeId;
		private String typeName;
		private List<Zixun> lsSysArticle;

		public int getTypeId() {
			return typeId;
		}

		public String getTypeName() {
			return typeName;
		}

		public List<Zixun> getLsSysArticle() {
			return lsSysArticle;
		}

		/**
		 * Nested inside an inner class, so a Zixun needs a FoundZixun instance, which in turn
		 * needs a FoundZixunInfo; isHtml is kept as a String.
		 */
		public class Zixun {
			private String title;
			private String sendTime;
			private String contents;
			private String titlePic;
			private String isHtml;

			public String getTitle() {
				return title;
			}

			public String getSendTime() {
				return sendTime;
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
}
