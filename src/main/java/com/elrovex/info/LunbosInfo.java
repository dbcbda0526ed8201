package com.elrovex.info;

import java.util.List;

/**
 * Banners from hotController.do?getAll: data is a list of Lunbo (isLive "1" opens the free clinic).
 */
public class LunbosInfo {
	private List<Lunbo> data;

	public List<Lunbo> getData() {
		return data;
	}

	public class Lunbo {
		private String pic;
		private String title;
		private String isLive;
		private String url;

		public String getPic() {
			return pic;
		}

		public String getTitle() {
			return title;
		}

		public String getIsLive() {
			return isLive;
		}

		public String getUrl() {
			return url;
		}
	}
}
