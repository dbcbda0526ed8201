/*
 * Wraps a list of reply rows, one Yihuitiao per reply; getData returns the held list itself, so a
 * caller's changes to it show in this object.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Doctors' replies to a diary note from dairyController.do?getNoteReply: data.
 */
public class YihuifuInfo {
	private List<Yihuitiao> data;

	public List<Yihuitiao> getData() {
		return data;
	}

	public class Yihuitiao {
		private String doctorName;
		private String docPicUrl;
		private String contents;
		private String sendDate;

		public String getDoctorName() {
			return doctorName;
		}

		public String getDocPicUrl() {
			return docPicUrl;
		}

		public String getContents() {
			return contents;
		}

		public String getSendDate() {
			return sendDate;
		}
	}
}
