package com.elrovex.info;

import java.util.List;

/**
 * Points history from userController.do?getPointDetail: data is a list of Jifen.
 */
public class JifenInfo {
	private List<Jifen> data;

	public List<Jifen> getData() {
		return data;
	}

	public class Jifen {
		private String name;
		private int counts;
		private int got;

		public String getName() {
			return name;
		}

		public int getCounts() {
			return counts;
		}

		public int getGot() {
			return got;
		}
	}
}
