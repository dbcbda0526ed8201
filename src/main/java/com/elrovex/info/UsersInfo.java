/*
 * Holds the parsed profile answer: the outer object's data field carries one Userinfo, whose
 * fields are read only through getters and are never set in this file.
 */
package com.elrovex.info;

/**
 * Profile from userController.do?getUsertInfo: data is a Userinfo (gender 0 男, 1 女).
 */
public class UsersInfo {
	private Userinfo data;

	public Userinfo getData() {
		return data;
	}

	/**
	 * Inner, not static, so each Userinfo belongs to an enclosing UsersInfo; any field the answer
	 * lacks stays null or 0.
	 */
	public class Userinfo {
		private String nickName;
		private String birthDay;
		private int gender;
		private String avatar;
		private int avtarId;
		private String location;
		private int follows;
		private int collections;

		public String getNickName() {
			return nickName;
		}

		public String getBirthDay() {
			return birthDay;
		}

		public int getGender() {
			return gender;
		}

		public String getAvatar() {
			return avatar;
		}

		public int getAvtarId() {
			return avtarId;
		}

		public String getLocation() {
			return location;
		}

		public int getFollows() {
			return follows;
		}

		public int getCollections() {
			return collections;
		}
	}
}
