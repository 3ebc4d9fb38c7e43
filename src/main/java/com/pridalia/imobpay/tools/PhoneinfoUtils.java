/*
 * Static device queries: the ANDROID_ID setting, the first non-loopback IPv4 address, whether
 * external storage is mounted, the last known location from enabled providers, and the screen
 * width in pixels. The IP and location lookups catch their errors and return an empty string or
 * zero coordinates instead.
 */
package com.pridalia.imobpay.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 手机信息: 设备序列号, 本机 IP, 存储卡状态
 */
public class PhoneinfoUtils {

	/** 设备序列号(ANDROID_ID) */
	public static String getMobileSerialNum(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null from settings becomes an empty string, so callers can concatenate or send the
		// value without a null check.
		return id == null ? "" : id;
	}

	/** 本机第一个非回环 IPv4 地址, 没有时为空串 */
	public static String getPsdnIp() {
		try {
			// Interfaces and their addresses are walked in enumeration order, and the first match
			// returns. IPv6 and loopback addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 存储卡是否可用 */
	public static boolean IsSdCardCanBeUsed() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 经纬度 */
	public static class LocationInfo {
		public double longitude, latitude;
	}

	/** 最近一次已知的位置, 没有时经纬度为 0 */
	public static LocationInfo getLocationInfo(Context context) {
		LocationInfo info = new LocationInfo();
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are tried, in the order they are returned. The first with a
			// cached fix wins, and no new fix is requested, so a device with no cached fix yields
			// 0, 0.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					info.longitude = location.getLongitude();
					info.latitude = location.getLatitude();
					break;
				}
			}
		} catch (SecurityException e) {
			// Without location permission the SecurityException lands here, and the zero
			// coordinates are returned.
			e.printStackTrace();
		}
		return info;
	}

	/** 屏幕宽度(像素) */
	public static int getWindowsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
