/*
 * Writes the action of each received broadcast to the log through LOG.showLog and does nothing
 * else.
 */
package com.pridalia.imobpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalia.imobpay.tools.LOG;

/**
 * 屏幕开关广播
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.showLog("ScreenReceiver", intent.getAction());
	}
}
