package com.elrovex.activity.jiankang;

import java.util.List;

/**
 * Provinces from managerController.do?selectBaseAddressForSuperId: obj is a list of Sheng.
 */
public class ShengsInfo {
	private List<Sheng> obj;

	public List<Sheng> getObj() {
		return obj;
	}

	public class Sheng {
		private String name;

		public String getName() {
			return name;
		}
	}
}
