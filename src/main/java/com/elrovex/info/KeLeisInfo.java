package com.elrovex.info;

import java.util.List;

/**
 * Good-at types from goodAtTypeController.do?getAllGoodAtTypes: data is a list of Keilei.
 */
public class KeLeisInfo {
	private List<Keilei> data;

	public List<Keilei> getData() {
		return data;
	}

	public class Keilei {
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
