package com.elrovex.info;

import java.util.List;

/**
 * Clinic feature signs from managerController.do?clinicSigns: obj is a list of Tese.
 */
public class BiaoqianInfo {
	private List<Tese> obj;

	public List<Tese> getObj() {
		return obj;
	}

	public class Tese {
		private int id;
		private String signName;

		public int getId() {
			return id;
		}

		public String getSignName() {
			return signName;
		}
	}
}
