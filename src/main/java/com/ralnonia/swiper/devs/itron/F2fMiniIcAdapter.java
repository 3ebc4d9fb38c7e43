package com.ralnonia.swiper.devs.itron;

import android.content.Context;

import com.ralnonia.swiper.ISwiperStateListener;

/**
 * 艾创音频IC刷卡器：同mini，多一个IC卡槽
 */
public class F2fMiniIcAdapter extends F2fMiniAdapter {

	public F2fMiniIcAdapter(Context context, ISwiperStateListener listener) {
		super(context, listener);
		withIc = true;
		devType = 4097;
	}
}
