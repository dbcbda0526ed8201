/*
 * Wraps a flat list of address entries, each with its own id, a superid, a name and a level
 * number, read through getters only.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Cities (level 2) and districts (level 3) from elementController.do?getAddress: data.
 */
public class DingweiInfo {
	private List<Dingwei> data;

	public List<Dingwei> getData() {
		return data;
	}

	/**
	 * Inner (non-static) class: each instance needs an enclosing DingweiInfo to be created.
	 */
	public class Dingwei {
		private int id;
		private int superid;
		private String name;
		private int levelNumber;

		public int getId() {
			return id;
		}

		public int getSuperid() {
			return superid;
		}

		public String getName() {
			return name;
		}

		public int getLevelNumber() {
			return levelNumber;
		}
	}
}
