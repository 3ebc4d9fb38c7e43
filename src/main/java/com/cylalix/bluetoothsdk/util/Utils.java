package com.cylalix.bluetoothsdk.util;

import com.cylalix.device.utils.GPMethods;

import java.util.Arrays;

/**
 * 蓝牙通道的十六进制工具。
 */
public class Utils {

	/** 前 len 个字节的大写十六进制 */
	public static String bytesToHexString(byte[] data, int len) {
		return GPMethods.bytesToHexString(Arrays.copyOf(data, len));
	}

	public static byte[] hexString2Bytes(String hex) {
		return GPMethods.str2bytes(hex);
	}
}
