/*
 * Audio IC reader: the mini adapter with the IC-slot flag set and its own device type.
 */
package com.ralnonia.swiper.devs.itron;

import android.content.Context;

import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;

/**
 * 艾创音频IC刷卡器：同mini，多一个IC卡槽
 */
public class F2fMiniIcAdapter extends F2fMiniAdapter {

	public F2fMiniIcAdapter(Context context, ISwiperStateListener listener) {
		super(context, listener);
		// Set after the parent constructor, so these values override the mini defaults before any
		// swipe runs.
		withIc = true;
		devType = RyxSwiperCode.DEVICE_AC_AUDIO_IC;
	}
}
