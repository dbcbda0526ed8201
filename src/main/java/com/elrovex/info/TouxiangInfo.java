package com.elrovex.info;

import java.util.List;

/**
 * Avatars from avatarController.do?getAvatarList: data is a list of Touxiang.
 */
public class TouxiangInfo {
	private List<Touxiang> data;

	public List<Touxiang> getData() {
		return data;
	}

	public class Touxiang {
		private int id;
		private String picUrl;

		public int getId() {
			return id;
		}

		public String getPicUrl() {
			return picUrl;
		}
	}
}
