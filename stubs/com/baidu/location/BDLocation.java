// Stand-in for the Baidu location SDK's BDLocation: one position with its address.
package com.baidu.location;

public class BDLocation {
	private final String province;
	private final String city;
	private final String district;
	private final double longitude;
	private final double latitude;

	BDLocation(String province, String city, String district, double longitude, double latitude) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/** Accuracy in metres: a set position is exact. */
	public float getRadius() {
		return 0;
	}

	/** Heading in degrees: a set position does not move. */
	public float getDirection() {
		return 0;
	}
}
