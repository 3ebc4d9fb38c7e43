/*
 * Publishes the application as a static instance, copies the bundled settings file into
 * preferences at start, and tracks live activities so exit can finish all of them.
 */
package com.pridalia.imobpay.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 应用: 启动时把 res/raw/settings.properties 中尚未设置的项写入设置; 记录打开的界面以便退出
 */
public class PridaliaApplication extends Application {

	private static PridaliaApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static PridaliaApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before loadSettings and before any activity starts, so getInstance callers such as
		// PridaliaAppConfig.gethost find it.
		instance = this;
		loadSettings();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	private void loadSettings() {
		Properties settings = new Properties();
		try {
			InputStream in = getResources().openRawResource(R.raw.settings);
			// Read as UTF-8 so non-ASCII values load correctly; Properties.load on a raw stream
			// would assume ISO-8859-1. If reading fails, the set stays empty and nothing is
			// copied.
			settings.load(new java.io.InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferenceUtil pref = PreferenceUtil.getInstance(this);
		for (String key : settings.stringPropertyNames()) {
			// Only keys with no saved value are written, so values changed later survive restarts.
			if (pref.getString(key, null) == null) {
				pref.saveString(key, settings.getProperty(key));
			}
		}
	}

	/** 关闭所有界面 */
	public void exit() {
		// Loops over a copy so removals made by onActivityDestroyed cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
