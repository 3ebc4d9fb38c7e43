package com.itron.android.lib;

import android.util.Log;

/** Stand-in for the itron reader SDK's logger: info lines go to the Android log under the class name. */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> c) {
		return new Logger(c.getSimpleName());
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}
}
