/*
 * Wraps consultation records as a flat list of Zixuntiao; each row carries the user, doctor and
 * family ids, their names, the doctor picture, the question, one message's contents and send date,
 * and lx, typeId and max as given.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Consultation records from consultController.do?getConsults: data (who 0 = doctor).
 */
public class ZixunJiInfo {
	private List<Zixuntiao> data;

	public List<Zixuntiao> getData() {
		return data;
	}

	public class Zixuntiao {
		private int id;
		private int userId;
		private int doctorId;
		private int familyId;
		private String doctorName;
		private String familyName;
		private String docPicUrl;
		private String question;
		private String lx;
		/**
		 * who is a number to compare with 0; lx is a String while typeId and max are ints.
		 */
		private int who;
		private int typeId;
		private String contents;
		private String sendDate;
		private int max;

		public int getId() {
			return id;
		}

		public int getUserId() {
			return userId;
		}

		public int getDoctorId() {
			return doctorId;
		}

		public int getFamilyId() {
			return familyId;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public String getFamilyName() {
			return familyName;
		}

		public String getDocPicUrl() {
			return docPicUrl;
		}

		public String getQuestion() {
			return question;
		}

		public String getLx() {
			return lx;
		}

		public int getWho() {
			return who;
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
