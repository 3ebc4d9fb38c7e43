/*
 * Wraps one private preferences file with typed get and save methods for strings, longs and ints.
 * Each save commits before returning, so a read right after sees the new value.
 */
package com.pridalia.imobpay.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值设置(SharedPreferences)
 */
public class PreferenceUtil {

	public static final String PREF_NAME = "imobpay";
	private SharedPreferences sp;

	private PreferenceUtil(Context context) {
		// The application context is used, so a wrapper that is held longer does not keep an
		// activity alive.
		sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 系统缓存同名的设置文件, 每次取用都读写同一份 */
	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit() writes on the calling thread and blocks until done. Its success flag is
		// discarded.
		sp.edit().putString(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
