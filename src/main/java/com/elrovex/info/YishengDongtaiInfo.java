/*
 * Wraps a list of Dongtai entries, each with an id, title, body, send date and a dialogpic string;
 * unlike the read-only rows elsewhere, the entries also have setters, so code can change them
 * after parsing.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Doctor articles (dairyController.do?getArticleList) and clinic bulletins (getBulletins).
 */
public class YishengDongtaiInfo {
	private List<Dongtai> data;

	public List<Dongtai> getData() {
		return data;
	}

	/**
	 * Inner, not static: creating a Dongtai needs an enclosing YishengDongtaiInfo instance.
	 */
	public class Dongtai {
		private int id;
		private String title;
		private String contents;
		private String sendDate;
		private String dialogpic;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContents() {
			return contents;
		}

		public void setContents(String contents) {
			this.contents = contents;
		}

		public String getSendDate() {
			return sendDate;
		}

		public void setSendDate(String sendDate) {
			this.sendDate = sendDate;
		}

		public String getDialogpic() {
			return dialogpic;
		}

		public void setDialogpic(String dialogpic) {
			this.dialogpic = dialogpic;
		}
	}
}
