/*
 * Wraps the reply list for one question. Each Doctorhui holds a credit id, the replying doctor's
 * id, name and picture, a typeId, the reply text, its send time as text and an int max, all
 * exposed by getters only.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Doctors answering a question, from consultController.do?getReplyListByCreditId: data.
 */
public class DoctorHuifuInfo {
	private List<Doctorhui> data;

	public List<Doctorhui> getData() {
		return data;
	}

	/**
	 * Non-static inner class, so creating one requires a DoctorHuifuInfo instance.
	 */
	public class Doctorhui {
		private int creditId;
		private int doctorId;
		private String doctorName;
		private String docPicUrl;
		private int typeId;
		private String contents;
		private String sendDate;
		private int max;

		public int getCreditId() {
			return creditId;
		}

		public int getDoctorId() {
			return doctorId;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public String getDocPicUrl() {
			return docPicUrl;
		}

		public int getTypeId() {
			return typeId;
		}

		public String getContents() {
			return contents;
		}

		public String getSendDate() {
			return sendDate;
		}

		public int getMax() {
			return max;
		}
	}
}
