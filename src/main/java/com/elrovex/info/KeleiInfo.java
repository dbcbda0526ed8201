package com.elrovex.info;

import java.util.List;

/**
 * Departments from elementController.do?getDprt: data is a list of Kelei.
 */
public class KeleiInfo {
	private List<Kelei> data;

	public List<Kelei> getData() {
		return data;
	}

	public class Kelei {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
