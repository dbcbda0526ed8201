/*
 * Wraps a list of per-visit doctor entries. Each Dangan carries the clinic, doctor and
 * family-member ids with their display names, the visit date as text and a photo string, all
 * read-only through getters.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Doctors who saw a family member, from doctorController.do?getDCDoctor: data is a list of Dangan.
 */
public class DanganInfo {
	private List<Dangan> data;

	public List<Dangan> getData() {
		return data;
	}

	/**
	 * Static nested class, so it can be created without a DanganInfo.
	 */
	public static class Dangan {
		private int clinicId;
		private int doctorId;
		private int familyId;
		private String doctorName;
		private String clinicName;
		private String familyName;
		private String visitDate;
		private String picPhoto;

		public int getClinicId() {
			return clinicId;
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

		public String getFamilyName() {
			return familyName;
		}

		public String getVisitDate() {
			return visitDate;
		}

		public String getPicPhoto() {
			return picPhoto;
		}
	}
}
