package com.cylalix.usbsdk.util;

import com.cylalix.device.utils.GPMethods;

/*
 * USB CCID 传输用的工具
 */
public class Utils {

	public static int getPackageNum(int total, int packSize) {
		return (total + packSize - 1) / packSize;
	}

	public static String bytesToHexString(byte[] data, int len) {
		return data == null ? "" : GPMethods.bytesToHexString(java.util.Arrays.copyOf(data, Math.min(len, data.length)));
	}

	public static String bytesToHexStringByIndex(byte[] data, int start, int len) {
		return GPMethods.bytesToHexString(java.util.Arrays.copyOfRange(data, start, start + len));
	}

	/** CCID 消息头 dwLength（第 1..4 字节，小端） */
	public static int getRealDataLength(byte[] data) {
		return (data[1] & 0xff) | (data[2] & 0xff) << 8 | (data[3] & 0xff) << 16 | (data[4] & 0xff) << 24;
	}
}
