/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves.
 * Called members only. The position is a setting: the manifest meta-data
 * "com.amap.api.location.fix" = "longitude,latitude,adCode". startLocation() delivers one fix from
 * it on the main thread (error code 12 when the setting is missing); the interval is not repeated.
 */
package com.amap.api.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	public static final String FIX_KEY = "com.amap.api.location.fix";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				if (started && listener != null) {
					listener.onLocationChanged(readFix());
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}

	private AMapLocation readFix() {
		String fix = null;
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			fix = meta == null ? null : meta.getString(FIX_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			// no fix below
		}
		String[] parts = fix == null ? new String[0] : fix.split(",");
		if (parts.length < 3) {
			return new AMapLocation(12, "no location setting " + FIX_KEY, 0, 0, null);
		}
		return new AMapLocation(0, "success", Double.parseDouble(parts[0].trim()),
				Double.parseDouble(parts[1].trim()), parts[2].trim());
	}
}
