/*
 * Data holder for a list of BaseJudge entries, each pairing an int id with an int judgeValue, read
 * and written only through getters and setters.
 */
package com.elrovex.info;

import java.util.List;

public class PingLuFa {
	private List<BaseJudge> baseJudge;

	public List<BaseJudge> getBaseJudge() {
		return baseJudge;
	}

	public void setBaseJudge(List<BaseJudge> baseJudge) {
		this.baseJudge = baseJudge;
	}

	/**
	 * Being a non-static inner class, each BaseJudge needs an enclosing PingLuFa instance to be
	 * created.
	 */
	public class BaseJudge {
		private int id;
		private int judgeValue;
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getJudgeValue() {
			return judgeValue;
		}

		public void setJudgeValue(int judgeValue) {
			this.judgeValue = judgeValue;
		}
	}
}
