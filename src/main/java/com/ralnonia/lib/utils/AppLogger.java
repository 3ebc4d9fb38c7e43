/*
 * Wraps android.util.Log so that each message is prefixed with the calling class, method and line,
 * and so that all output can be switched off through one static flag.
 */
package com.ralnonia.lib.utils;

import android.util.Log;

public class AppLogger {

	/**
	 * Every logging method checks this flag; when it is false, nothing is logged and no stack
	 * trace is built.
	 */
	private static boolean DEBUG = true;

	private AppLogger() {
	}

	/**
	 * Frame 0 is this method and frame 1 the logging wrapper, so frame 2 is the wrapper's caller;
	 * calling this from anywhere other than directly inside a wrapper names the wrong frame.
	 * Example result: "com.a.B.run() line:42 msg".
	 */
	protected static String buildMessage(String msg) {
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName() + "() " + "line:"
				+ caller.getLineNumber() + " " + msg;
	}

	public static void d(String tag, String msg, Throwable throwable) {
		if (DEBUG) {

			Log.d(tag, buildMessage(msg), throwable);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, buildMessage(msg));
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			Log.e(tag, buildMessage(msg), throwable);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, buildMessage(msg));
		}
	}

	public static void i(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			Log.i(tag, buildMessage(msg), throwable);
		}
	}

	public static void i(String tag,  String msg) {
		if (DEBUG) {
			Log.i(tag, buildMessage(msg));
		}
	}

	public static void v(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			Log.v(tag,  buildMessage(msg), throwable);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, buildMessage(msg));
		}
	}

	public static void w(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			Log.w(tag,  buildMessage(msg), throwable);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, buildMessage(msg));
		}
	}

	public static void w(String tag, Throwable throwable) {
		if (DEBUG) {
			Log.w(tag, buildMessage(""), throwable);
		}
	}
}
