/*
 * Wraps the booking list; each Yuyuetiao row joins doctor, clinic and family names with address,
 * phone, session time, timerect, state, score, picture and coordinates.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Bookings from userController.do?getOrders: data (state 0 待服务, 9 已服务).
 */
public class YuyueliebiaoInfo {
	private List<Yuyuetiao> data;

	public List<Yuyuetiao> getData() {
		return data;
	}

	/**
	 * Static nested, so a row can be created without an enclosing YuyueliebiaoInfo object.
	 */
	public static class Yuyuetiao {
		private int id;
		private String doctorName;
		private String clinicName;
		private String familyName;
		private String address;
		private String phoneNumber;
		private String sessionTime;
		private int timerect;
		private int state;
		private float avgValue;
		private String picUrl;
		/**
		 * gpsx and gpsy are strings, so a caller must parse them before using them as numbers; an
		 * absent value stays null.
		 */
		private String gpsx;
		private String gpsy;

		public int getId() {
			return id;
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

		public String getAddress() {
			return address;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getSessionTime() {
			return sessionTime;
		}

		public int getTimerect() {
			return timerect;
		}

		public int getState() {
			return state;
		}

		public float getAvgValue() {
			return avgValue;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getGpsx() {
			return gpsx;
		}

		public String getGpsy() {
			return gpsy;
		}
	}
}
