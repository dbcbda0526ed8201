/*
 * Wraps a list of Zhensuo clinics: each has its name, an address split into province, city and
 * district, a phone, picture, total visit count, average score, coordinates as strings, and the
 * nested specialList of BaseClincSignDTO entries.
 */
package com.elrovex.info;

import java.util.List;

/**
 * Clinics (clinicController.do?getClinicListEx, selfCenter): data is a list of Zhensuo.
 */
public class ZhensuosInfo {
	private List<Zhensuo> data;

	public List<Zhensuo> getData() {
		return data;
	}

	public class Zhensuo {
		private int id;
		private String clincName;
		private String provinceName;
		private String cityName;
		private String districtName;
		private String address;
		private String telphone;
		private String pic;
		private int totalVisNum;
		private float avgValue;
		private String gpsX;
		private String gpsY;
		/**
		 * specialList stays null when the answer lacks it; its entries are inner to Zhensuo, so
		 * each needs a Zhensuo instance.
		 */
		private List<BaseClincSignDTO> specialList;

		public int getId() {
			return id;
		}

		public String getClincName() {
			return clincName;
		}

		public String getProvinceName() {
			return provinceName;
		}

		public String getCityName() {
			return cityName;
		}

		public String getDistrictName() {
			return districtName;
		}

		public String getAddress() {
			return address;
		}

		public String getTelphone() {
			return telphone;
		}

		public String getPic() {
			return pic;
		}

		public int getTotalVisNum() {
			return totalVisNum;
		}

		public float getAvgValue() {
			return avgValue;
		}

		public String getGpsX() {
			return gpsX;
		}

		public String getGpsY() {
			return gpsY;
		}

		public List<BaseClincSignDTO> getSpecialList() {
			return specialList;
		}

		/**
		 * A sign name with its momo text; both have setters, so they can be changed after parsing.
		 */
		public class BaseClincSignDTO {
			private String signName;
			private String momo;

			public String getSignName() {
				return signName;
			}

			public void setSignName(String signName) {
				this.signName = signName;
			}

			public String getMomo() {
				return momo;
			}

			public void setMomo(String momo) {
				this.momo = momo;
			}
		}
	}
}
