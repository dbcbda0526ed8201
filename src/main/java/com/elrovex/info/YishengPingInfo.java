/*
 * Models one doctor's judgement page as four separate lists inside Yishengping: user judgements,
 * usefulList entries (Dianzan), base scores and the doctor's signs. Nothing in these classes links
 * the lists except matching judgeId and userId values. Every nested class is inner, so each
 * instance needs its enclosing object.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Judgements page of a doctor from judgeController.do?getJugeEx: data is a Yishengping.
 */
public class YishengPingInfo {
	private Yishengping data;

	public Yishengping getData() {
		return data;
	}

	public class Yishengping {
		private List<UserJudgeListDTO> userJudge;
		private List<Dianzan> usefulList;
		private List<BaseJudgeDTO> baseList;
		private List<DoctorAndSignDTO> doctorSign;

		public List<UserJudgeListDTO> getUserJudge() {
			return userJudge;
		}

		public List<Dianzan> getUsefulList() {
			return usefulList;
		}

		public List<BaseJudgeDTO> getBaseList() {
			return baseList;
		}

		public List<DoctorAndSignDTO> getDoctorSign() {
			return doctorSign;
		}

		/**
		 * One scored item: judgeValue is a float under judgeName, so fractional scores survive; id
		 * and type are read-only ints.
		 */
		public class BaseJudgeDTO {
			private int id;
			private int type;
			private String judgeName;
			private float judgeValue;

			public int getId() {
				return id;
			}

			public int getType() {
				return type;
			}

			public String getJudgeName() {
				return judgeName;
			}

			public float getJudgeValue() {
				return judgeValue;
			}
		}

		/**
		 * Pairs a doctor's userId with one sign; signId and signName can be changed after parsing,
		 * userId cannot.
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

		/**
		 * One user's judgement with its average score, useful count, and the doctor's reply and
		 * reply date; YishengDoctor reuses this type for its list.
		 */
		public class UserJudgeListDTO {
			private int judgeId;
			private int userId;
			private String userName;
			private String picurl;
			private String contents;
			private float avgValue;
			private String judgeDate;
			private int usefulCount;
			private String doctorReply;
			private String replyDate;

			public int getJudgeId() {
				return judgeId;
			}

			public int getUserId() {
				return userId;
			}

			public String getUserName() {
				return userName;
			}

			public String getPicurl() {
				return picurl;
			}

			public String getContents() {
				return contents;
			}

			public float getAvgValue() {
				return avgValue;
			}

			public String getJudgeDate() {
				return judgeDate;
			}

			public int getUsefulCount() {
				return usefulCount;
			}

			/**
			 * The only setter in this class, so usefulCount is the one field that can change after
			 * parsing.
			 */
			public void setUsefulCount(int usefulCount) {
				this.usefulCount = usefulCount;
			}

			public String getDoctorReply() {
				return doctorReply;
			}

			public String getReplyDate() {
				return replyDate;
			}
		}

		/**
		 * One useful mark by a user on a judgement; both ids have setters.
		 */
		public class Dianzan {
			private int judgeId;
			private int userId;

			public int getJudgeId() {
				return judgeId;
			}

			public void setJudgeId(int judgeId) {
				this.judgeId = judgeId;
			}

			public int getUserId() {
				return userId;
			}

			public void setUserId(int userId) {
				this.userId = userId;
			}
		}

		public class DoctorAndDprtDTO {
		}
	}
}
