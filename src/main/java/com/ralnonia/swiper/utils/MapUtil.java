/*
 * Map lookups in which a missing key and a key mapped to null are treated alike. getString yields
 * null in that case and get yields the default; any other value is returned as is or through
 * toString.
 */
package com.ralnonia.swiper.utils;

import java.util.Map;

public class MapUtil {

	/** key 对应值的字符串形式，没有时为 null */
	public static String getString(Map<String, ?> map, String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	/** key 对应的值，没有时为 def */
	public static Object get(Map<String, ?> map, String key, Object def) {
		Object value = map.get(key);
		return value == null ? def : value;
	}
}
