/*
 * Builds one BER-TLV item from a hex tag, a length and the first len bytes of a value.
 */
package com.ralnonia.lib.utils;

import com.dorvovan.common.ByteUtils;

public class XgdUtils {

	/**
	 * 组装TLV：标签 + 长度 + 值的前len个字节；长度大于127时按BER写成81/82前缀
	 */
	public static byte[] getTLVData(String tag, int len, byte[] value) {
		byte[] tagBytes = ByteUtils.hexString2ByteArray(tag);
		byte[] lenBytes;
		// Short form below 128, one 0x81-prefixed byte below 256, otherwise 0x82 plus two bytes;
		// for example, 200 gives 81 C8 and 300 gives 82 01 2C.
		if (len < 0x80) {
			lenBytes = new byte[] { (byte) len };
		} else if (len < 0x100) {
			lenBytes = new byte[] { (byte) 0x81, (byte) len };
		} else {
			// Only bits 8 to 15 are kept, so a length above 0xFFFF cannot be encoded correctly.
			lenBytes = new byte[] { (byte) 0x82, (byte) (len >> 8), (byte) len };
		}
		byte[] data = new byte[tagBytes.length + lenBytes.length + len];
		System.arraycopy(tagBytes, 0, data, 0, tagBytes.length);
		System.arraycopy(lenBytes, 0, data, tagBytes.length, lenBytes.length);
		// Throws if value is shorter than len; extra bytes after len are left out.
		System.arraycopy(value, 0, data, tagBytes.length + lenBytes.length, len);
		return data;
	}
}
