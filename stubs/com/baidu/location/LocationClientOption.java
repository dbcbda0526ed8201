// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient.
package com.baidu.location;

/**
 * Only stores the settings, with no reader; in Baidu's SDK they steer LocationClient's
 * positioning.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private String coorType;
	private LocationMode locationMode;
	private boolean isNeedAddress;
	private boolean openGps;
	private boolean needDeviceDirect;
	private int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
