/*
 * Treats null, empty and whitespace-only strings alike.
 */
package com.ralnonia.swiper.utils;

public class StringUtils {

	/** null、空串或只有空白时为 true */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
