/*
 * Wraps a list of doctors, each with its own list of signs, and marks all three levels
 * Serializable so the whole structure can be serialized. Every field is read through a getter
 * only.
 */
package com.elrovex.info;

import java.io.Serializable;
import java.util.List;

/**
 * Doctor lists from doctorController.do (getList, getListVague, getListVagueEx, ...): data.
 */
public class Doctorsinfo implements Serializable {
	private List<DoctorInfo> data;

	public List<DoctorInfo> getData() {
		return data;
	}

	/**
	 * Non-static inner class: each DoctorInfo holds a hidden reference to its Doctorsinfo, so
	 * serializing one doctor also writes the enclosing object and its whole list.
	 */
	public class DoctorInfo implements Serializable {
		private int doctorId;
		private String doctorName;
		private int workTimes;
		private String address;
		private String clincName;
		private float avgValue;
		private String picPhoto;
		private String phoneNumber;
		private int fansCount;
		private int peopleCount;
		private List<DoctorAndSignDTO> doctorSign;

		public int getDoctorId() {
			return doctorId;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public int getWorkTimes() {
			return workTimes;
		}

		public String getAddress() {
			return address;
		}

		public String getClincName() {
			return clincName;
		}

		public float getAvgValue() {
			return avgValue;
		}

		public String getPicPhoto() {
			return picPhoto;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public int getFansCount() {
			return fansCount;
		}

		public int getPeopleCount() {
			return peopleCount;
		}

		public List<DoctorAndSignDTO> getDoctorSign() {
			return doctorSign;
		}

		/**
		 * Also inner, so serializing one sign carries its DoctorInfo and, through it, the
		 * Doctorsinfo; it has no signId, unlike PinglunInfo's class of the same name.
		 */
		public class DoctorAndSignDTO implements Serializable {
			private int userId;
			private String signName;

			public int getUserId() {
				return userId;
			}

			public String getSignName() {
				return signName;
			}
		}
	}
}
