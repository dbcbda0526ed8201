package com.elrovex.info;

import java.util.List;

/**
 * Signs from elementController.do?getSigns and getSignsByTypeId: data is a list of Biao.
 */
public class Biaoqian {
	private List<Biao> data;

	public List<Biao> getData() {
		return data;
	}

	public class Biao {
		private String signName;

		public String getSignName() {
			return signName;
		}
	}
}
