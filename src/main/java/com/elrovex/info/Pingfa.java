package com.elrovex.info;

import java.util.List;

/**
 * Holds the signs picked for a judgement, sent as doctorSign1 to judgeController.do?saveJuge.
 */
public class Pingfa {
	private List<DoctorAndSign> doctorSign;

	public void setDoctorSign(List<DoctorAndSign> doctorSign) {
		this.doctorSign = doctorSign;
	}

	public class DoctorAndSign {
		private int signId;

		public int getSignId() {
			return signId;
		}

		public void setSignId(int signId) {
			this.signId = signId;
		}
	}
}
