package com.elrovex.view;

/**
 * A consultation ("Z") push; its extras name the consultation.
 */
public class ZMessage {
	public static class ZExtras {
		private int id;
		private int doctorId;
		private String doctorName;
		private String familyName;

		public int getId() {
			return id;
		}

		public int getDoctorId() {
			return doctorId;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}
}
