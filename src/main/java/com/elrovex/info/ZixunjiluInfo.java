/*
 * Holds only the nested Zixuntiao, which a caller fills through setters; familyId and familyName
 * can be set but have no getters, so only id, doctorId and doctorName can be read back through
 * getters.
 */
package com.elrovex.info;

/**
 * A consultation thread handed to the chat screen as JSON.
 */
public class ZixunjiluInfo {
	public class Zixuntiao {
		private int id;
		private int doctorId;
		private int familyId;
		private String doctorName;
		private String familyName;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getDoctorId() {
			return doctorId;
		}

		public void setDoctorId(int doctorId) {
			this.doctorId = doctorId;
		}

		public void setFamilyId(int familyId) {
			this.familyId = familyId;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}
	}
}
