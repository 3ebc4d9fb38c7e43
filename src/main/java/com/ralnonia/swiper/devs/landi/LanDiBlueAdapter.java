/*
 * Bluetooth model: opens the device at the given address, reports Bluetooth connect success or
 * failure, and uses its own device type.
 */
package com.ralnonia.swiper.devs.landi;

import android.content.Context;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;

/**
 * 联迪蓝牙刷卡器（M18）：同音频款，按蓝牙地址打开
 */
public class LanDiBlueAdapter extends LanDiAudioAdapter {

	public LanDiBlueAdapter(Context context, ISwiperStateListener listener) {
		super(context, listener);
		// Replaces the audio type set by the parent constructor.
		this.deviceType = RyxSwiperCode.DEVICE_LANDI_BULETOOTH;
	}

	@Override
	DeviceInfo device(String addr) {
		// Unlike the audio parent, this uses the address passed to connectCSwiper or initCSwiper.
		return new DeviceInfo("M18", addr);
	}

	@Override
	void opened(boolean succ) {
		if (succ)
			listener.onBluetoothConnectSuccess();
		else
			listener.onBluetoothConnectFail();
	}
}
