/*
 * Wraps the clinic list; each Yizhen carries an id, title, description, a content URL and isEnd,
 * which is a plain int, so callers compare it to a number rather than test a boolean.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Free clinics from liveController.do?getLiveList: data is a list of Yizhen (isEnd 1 = ended).
 */
public class YizhenInfo {
	private List<Yizhen> data;

	public List<Yizhen> getData() {
		return data;
	}

	public class Yizhen {
		private int id;
		private String title;
		private String description;
		private String contentsUrl;
		private int isEnd;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getContentsUrl() {
			return contentsUrl;
		}

		public int getIsEnd() {
			return isEnd;
		}
	}
}
