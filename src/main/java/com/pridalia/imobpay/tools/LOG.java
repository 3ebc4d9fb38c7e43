/*
 * Shows short toasts and writes info-level log lines. Log lines are written only while the static
 * logdebug switch is on; that switch is shared by all callers and starts on.
 */
package com.pridalia.imobpay.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志与提示
 */
public class LOG {

	private static final String TAG = "imobpay";
	private static boolean logdebug = true;

	public static void setLogdebug(boolean debug) {
		logdebug = debug;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(String msg) {
		showLog(TAG, msg);
	}

	public static void showLog(String tag, String msg) {
		if (logdebug) {
			// Appending "" turns a null message into the text "null".
			Log.i(tag, msg + "");
		}
	}
}
