/*
 * Gates Android logging behind one static switch that starts off, so printLog writes nothing until
 * setAllowLogPrint(true) is called.
 */
package com.cylalix.device.utils;

import android.util.Log;

public class LogManager {
	/**
	 * 是否允许打印log
	 */
	private static boolean allowLogPrint = false;

	public static boolean isAllowLogPrint() {
		return allowLogPrint;
	}

	public static void setAllowLogPrint(boolean allowLogPrint) {
		LogManager.allowLogPrint = allowLogPrint;
	}

	/**
	 * 控制是否打印log，默认不打印
	 * 
	 * @param type
	 *            可以取值：i,d,e
	 * @param title
	 * @param msg
	 */
	public static void printLog(String type, String title, String msg) {
		if (isAllowLogPrint()) {
			// Case is ignored, so "D" and "E" also select debug and error.
			if (type.equalsIgnoreCase("d")) {
				// Appending "" turns a null title or message into the text "null".
				Log.d(title + "", msg + "");
			} else if (type.equalsIgnoreCase("e")) {
				Log.e(title + "", msg + "");
			} else {
				Log.i(title + "", msg + "");
			}
		}
	}
}
