/* Stand-in for the AMap location SDK (see AMapLocationClient): the options the app sets; one fix is delivered whatever they say. */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean need) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean first) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		return this;
	}
}
