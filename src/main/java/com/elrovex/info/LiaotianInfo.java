/*
 * Wraps the message list of one chat. Each Liaotian carries the user and doctor ids, a typeId, the
 * content, a length, the send time as text and three picture strings, all read through getters.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Messages of a consultation or feedback chat (typeId 0 text, 1 image, 2/4 voice): data.
 */
public class LiaotianInfo {
	private List<Liaotian> data;

	public List<Liaotian> getData() {
		return data;
	}

	/**
	 * Non-static inner class, needing an enclosing LiaotianInfo to be created.
	 */
	public class Liaotian {
		private int id;
		private int userId;
		private int doctorId;
		private int typeId;
		private String contents;
		private int length;
		private String sendDate;
		private String docPicUrl;
		private String userPicUrl;
		private String picUrl;

		public int getId() {
			return id;
		}

		public int getUserId() {
			return userId;
		}

		public int getDoctorId() {
			return doctorId;
		}

		public int getTypeId() {
			return typeId;
		}

		/**
		 * typeId is the only field with a setter, so a message's type can be changed after parsing
		 * while every other field keeps its parsed value.
		 */
		public void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public String getContents() {
			return contents;
		}

		public int getLength() {
			return length;
		}

		public String getSendDate() {
			return sendDate;
		}

		public String getDocPicUrl() {
			return docPicUrl;
		}

		public String getUserPicUrl() {
			return userPicUrl;
		}

		public String getPicUrl() {
			return picUrl;
		}
	}
}
