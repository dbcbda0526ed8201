/*
 * Wraps one object, not a list: a Pinglun holding the base judgement items, typed by
 * YishengPingInfo's nested BaseJudgeDTO, and the signs for a doctor.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Judgement items and doctor signs from judgeController.do?getBase: data is a Pinglun.
 */
public class PinglunInfo {
	private Pinglun data;

	public Pinglun getData() {
		return data;
	}

	public class Pinglun {
		private List<YishengPingInfo.Yishengping.BaseJudgeDTO> baseJudge;
		private List<DoctorAndSignDTO> doctorSign;

		public List<YishengPingInfo.Yishengping.BaseJudgeDTO> getBaseJudge() {
			return baseJudge;
		}

		public List<DoctorAndSignDTO> getDoctorSign() {
			return doctorSign;
		}

		/**
		 * A different class from Doctorsinfo's DoctorAndSignDTO despite the shared name: it adds
		 * signId, and both signId and signName can be set, while userId is read-only.
		 */
		public class DoctorAndSignDTO {
			private int userId;
			private int signId;
			private String signName;

			public int getUserId() {
				return userId;
			}

			public int getSignId() {
				return signId;
			}

			public void setSignId(int signId) {
				this.signId = signId;
			}

			public String getSignName() {
				return signName;
			}

			public void setSignName(String signName) {
				this.signName = signName;
			}
		}
	}
}
