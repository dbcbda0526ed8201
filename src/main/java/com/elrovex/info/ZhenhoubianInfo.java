/*
 * Wraps a feedback thread as a flat list of ZhenhouTiao messages, each carrying its doctorId and
 * familyId, the doctor and clinic names, send date, text contents and a picPhoto string.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Post-visit feedback threads from sickerController.do?getDCDalogEx: data is a list of ZhenhouTiao.
 */
public class ZhenhoubianInfo {
	private List<ZhenhouTiao> data;

	public List<ZhenhouTiao> getData() {
		return data;
	}

	/**
	 * All fields are read-only here; who, typeId and max pass through as plain ints, 0 for any
	 * missing key.
	 */
	public class ZhenhouTiao {
		private int id;
		private int doctorId;
		private int familyId;
		private String doctorName;
		private String clinicName;
		private String sendDate;
		private int who;
		private int typeId;
		private String contents;
		private String picPhoto;
		private int max;

		public int getId() {
			return id;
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

		public String getClinicName() {
			return clinicName;
		}

		public String getSendDate() {
			return sendDate;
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

		public String getPicPhoto() {
			return picPhoto;
		}

		public int getMax() {
			return max;
		}
	}
}
