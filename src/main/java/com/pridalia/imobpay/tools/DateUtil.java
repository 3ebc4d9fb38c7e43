/*
 * Formats a Date as zero-padded year, month, day, hour, minute and second run together, giving 14
 * digits with no separators and a 24-hour clock.
 */
package com.pridalia.imobpay.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/** 日期转成 yyyyMMddHHmmss, 可用于文件名 */
	public static String DateToStr(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
	}
}
