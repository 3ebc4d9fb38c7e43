/*
 * Holds the image cache folder on external storage and reads the backend host from stored
 * preferences.
 */
package com.pridalia.imobpay.activity;

import android.os.Environment;

import com.pridalia.imobpay.tools.PreferenceUtil;

/**
 * 应用配置: 后台地址取自设置 "host"(默认值见 res/raw/settings.properties, 指向本机)
 */
public class PridaliaAppConfig {

	/** 图片缓存目录 */
	public static String imageCachePath = Environment.getExternalStorageDirectory().getPath() + "/imobpay/";

	/**
	 * Returns the saved host setting, or an empty string when none is stored.
	 */
	public static String gethost() {
		return PreferenceUtil.getInstance(PridaliaApplication.getInstance()).getString("host", "");
	}
}
