/* Stand-in for the AMap location SDK (see AMapLocationClient): one location fix. */
package com.amap.api.location;

public class AMapLocation {

	private final int errorCode;
	private final String errorInfo;
	private final double longitude, latitude;
	private final String adCode;

	AMapLocation(int errorCode, String errorInfo, double longitude, double latitude, String adCode) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.longitude = longitude;
		this.latitude = latitude;
		this.adCode = adCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	/**
	 * This stub returns the same text as getErrorInfo(), whereas the AMap SDK reports a separate
	 * location detail string.
	 */
	public String getLocationDetail() {
		return errorInfo;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getAdCode() {
		return adCode;
	}
}
