package com.elrovex.info;

import java.util.List;

/**
 * Booking pools of a doctor from userController.do?getPools: data, two sessions a day.
 */
public class YuyueInfo {
	private List<Yuyue> data;

	public List<Yuyue> getData() {
		return data;
	}

	public class Yuyue {
		private int id;
		private int clinicId;
		private String clincName;
		private String poolDate;
		private int counts;

		public int getId() {
			return id;
		}

		public int getClinicId() {
			return clinicId;
		}

		public String getClincName() {
			return clincName;
		}

		public String getPoolDate() {
			return poolDate;
		}

		public int getCounts() {
			return counts;
		}
	}
}
