/*
 * Wraps a list of Zhensuoping rows; each row is one scored item, judgeName with a float judgeValue
 * by type, and also has introduce and workTime string fields.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Clinic ratings from judgeController.do?getClinicJuge: data (type 1 rating, 4 waiting minutes).
 */
public class ZhensuoPingInfo {
	private List<Zhensuoping> data;

	public List<Zhensuoping> getData() {
		return data;
	}

	public class Zhensuoping {
		private int type;
		private String judgeName;
		private float judgeValue;
		private String introduce;
		private String workTime;

		public int getType() {
			return type;
		}

		public String getJudgeName() {
			return judgeName;
		}

		public float getJudgeValue() {
			return judgeValue;
		}

		public String getIntroduce() {
			return introduce;
		}

		public String getWorkTime() {
			return workTime;
		}
	}
}
