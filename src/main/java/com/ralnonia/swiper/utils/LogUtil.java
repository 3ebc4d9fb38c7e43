/*
 * Writes info-level messages under one tag. The static flag starts on, and a null message prints
 * as the text "null".
 */
package com.ralnonia.swiper.utils;

import android.util.Log;

/**
 * 刷卡器日志，setLogdebug(false) 后不再输出。
 */
public class LogUtil {

	private static final String TAG = "RyxSwiper";
	private static boolean logdebug = true;

	public static void setLogdebug(boolean debug) {
		logdebug = debug;
	}

	public static void printInfo(String msg) {
		if (logdebug) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
