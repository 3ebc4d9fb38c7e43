package com.pridalia.imobpay.tools;

import android.content.Context;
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
		return id == null ? "" : id;
	}

	/** 本机第一个非回环 IPv4 地址, 没有时为空串 */
	public static String getPsdnIp() {
		try {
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
}
