/*
 * Static wrappers over ByteUtils. toByteArray and hexString2ByteArray make the same call, while
 * getBytes yields the ASCII codes of the text rather than parsing it as hex.
 */
package com.ralnonia.swiper.utils;

import com.dorvovan.common.ByteUtils;

public class ByteArrayUtils {

	public static byte[] hexString2ByteArray(String hex) {
		return ByteUtils.hexString2ByteArray(hex);
	}

	public static String byteArray2HexString(byte[] data) {
		return ByteUtils.byteArray2HexString(data);
	}

	/** 文本的 ASCII 字节，如应答码 "00" -> 30 30 */
	public static byte[] getBytes(String str) {
		return ByteUtils.string2ASCIIByteArray(str);
	}

	/** 十六进制串转字节 */
	public static byte[] toByteArray(String hex) {
		return ByteUtils.hexString2ByteArray(hex);
	}
}
