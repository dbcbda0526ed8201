/*
 * Wraps a list of visit records; unlike most holders here, Jilu lets callers change some fields
 * after parsing. id, userId, doctorId and the three names have both getters and setters.
 * visitDate, isJudged and picPhoto are read-only, while familyId and clinicId can be written but
 * have no getter in this class.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Visits from sickerController.do?getDCEx: data is a list of Jilu.
 */
public class JiuzhenInfo {
	private List<Jilu> data;

	public List<Jilu> getData() {
		return data;
	}

	/**
	 * Non-static inner class; each instance needs an enclosing JiuzhenInfo.
	 */
	public class Jilu {
		private int id;
		private int userId;
		private int doctorId;
		private int familyId;
		private int clinicId;
		private String doctorName;
		private String familyName;
		private String clinicName;
		private String visitDate;
		private int isJudged;
		private String picPhoto;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public int getDoctorId() {
			return doctorId;
		}

		public void setDoctorId(int doctorId) {
			this.doctorId = doctorId;
		}

		/**
		 * Write-only from outside: no method returns familyId, and the same holds for clinicId
		 * below.
		 */
		public void setFamilyId(int familyId) {
			this.familyId = familyId;
		}

		public void setClinicId(int clinicId) {
			this.clinicId = clinicId;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		public String getFamilyName() {
			return familyName;
		}

		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}

		public String getClinicName() {
			return clinicName;
		}

		public void setClinicName(String clinicName) {
			this.clinicName = clinicName;
		}

		public String getVisitDate() {
			return visitDate;
		}

		public int getIsJudged() {
			return isJudged;
		}

		public String getPicPhoto() {
			return picPhoto;
		}
	}
}
