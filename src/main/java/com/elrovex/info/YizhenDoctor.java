package com.elrovex.info;

/**
 * The doctor of a free clinic, from doctorController.do?getDoctor: data is a Doctor.
 */
public class YizhenDoctor {
	private Doctor data;

	public Doctor getData() {
		return data;
	}

	public class Doctor {
		private String doctorName;
		private int workTimes;
		private float avgValue;
		private String honors;

		public String getDoctorName() {
			return doctorName;
		}

		public int getWorkTimes() {
			return workTimes;
		}

		public float getAvgValue() {
			return avgValue;
		}

		public String getHonors() {
			return honors;
		}
	}
}
