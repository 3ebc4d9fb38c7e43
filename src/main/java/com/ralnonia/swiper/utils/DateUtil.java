/*
 * Formats dates under the China locale, creating a new SimpleDateFormat on every call, so no
 * formatter is shared between calls. formatDatetime only delegates to formatDateToStr.
 */
package com.ralnonia.swiper.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String formatDateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatDatetime(Date date, String pattern) {
		return formatDateToStr(date, pattern);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String currentDatetime() {
		return formatDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
}
