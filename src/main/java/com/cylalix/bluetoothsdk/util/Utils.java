package com.cylalix.bluetoothsdk.util;

import com.cylalix.device.utils.GPMethods;

/*
 * 蓝牙 SDK 的十六进制工具
 */
public class Utils {

	/** 前 len 个字节转十六进制 */
	public static String bytesToHexString(byte[] data, int len) {
		return GPMethods.bytesToHexString(java.util.Arrays.copyOf(data, len));
	}

	public static byte[] hexString2Bytes(String hex) {
		return GPMethods.str2bytes(hex);
	}
}
