package com.elrovex.view;

/**
 * A feedback ("F") push; its extras name the feedback thread.
 */
public class Message {
	public static class Extras {
		private int id;
		private int doctorId;
		private String doctorName;
		private int familyId;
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

		public int getFamilyId() {
			return familyId;
		}

		public String getFamilyName() {
			return familyName;
		}
	}
}
