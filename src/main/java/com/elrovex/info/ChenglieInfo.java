/*
 * Wraps the family-member list of one response; every field of both classes has only a getter, so
 * values stay as they were when the objects were filled.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Family members from userController.do?getFamily: data is a list of Cheng (age: birthday).
 */
public class ChenglieInfo {
	private List<Cheng> data;

	public List<Cheng> getData() {
		return data;
	}

	/**
	 * Static nested, so instances need no enclosing ChenglieInfo; age is held as a String, not a
	 * number.
	 */
	public static class Cheng {
		private int id;
		private int userId;
		private String name;
		private String age;
		private int gender;
		private String relation;

		public int getId() {
			return id;
		}

		public int getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getAge() {
			return age;
		}

		public int getGender() {
			return gender;
		}

		public String getRelation() {
			return relation;
		}
	}
}
