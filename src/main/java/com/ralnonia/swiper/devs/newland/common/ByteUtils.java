/*
 * Passes hex-string to byte-array conversion on to com.dorvovan.common.ByteUtils.
 */
package com.ralnonia.swiper.devs.newland.common;

public class ByteUtils {

	public static byte[] hexString2ByteArray(String hex) {
		return com.dorvovan.common.ByteUtils.hexString2ByteArray(hex);
	}
}
