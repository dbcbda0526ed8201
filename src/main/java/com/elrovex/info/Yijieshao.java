package com.elrovex.info;

/**
 * One doctor from doctorController.do?getDoctor: data is a Doctor.
 */
public class Yijieshao {
	private Doctor data;

	public Doctor getData() {
		return data;
	}

	public class Doctor {
		private String honors;
		private String phoneNumber;

		public String getHonors() {
			return honors;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}
	}
}
