package com.cylalix.usbsdk.util;

import com.cylalix.device.utils.GPMethods;

import java.util.Arrays;

/**
 * USB 通道的工具：分包数、十六进制日志、CCID 数据长度。
 */
public class Utils {

	/** total 字节按 packSize 分包的包数（向上取整） */
	public static int getPackageNum(int total, int packSize) {
		return (total + packSize - 1) / packSize;
	}

	/** 前 len 个字节的十六进制；null 得到 "" */
	public static String bytesToHexString(byte[] data, int len) {
		return data == null ? "" : GPMethods.bytesToHexString(Arrays.copyOf(data, Math.min(len, data.length)));
	}

	/** data[start, start+len) 的十六进制 */
	public static String bytesToHexStringByIndex(byte[] data, int start, int len) {
		return GPMethods.bytesToHexString(Arrays.copyOfRange(data, start, start + len));
	}

	/** CCID 消息头中的 dwLength（字节 1..4，小端） */
	public static int getRealDataLength(byte[] data) {
		return (data[1] & 0xFF) | (data[2] & 0xFF) << 8 | (data[3] & 0xFF) << 16 | (data[4] & 0xFF) << 24;
	}
}
