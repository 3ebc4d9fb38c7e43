/*
 * Opens the audio-jack reader through LandiMPos in duplex mode and tracks whether the open
 * succeeded. initCSwiper asks device() which device to open and reports the outcome through
 * opened(). The Bluetooth subclass overrides only those two hooks. connected is set by the open
 * callbacks and read by isDevicePresent.
 */
package com.ralnonia.swiper.devs.landi;

import android.content.Context;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;

/**
 * 联迪音频刷卡器；蓝牙款（LanDiBlueAdapter）只换所开的设备与打开结果的回调
 */
public class LanDiAudioAdapter extends LanDiBaseAdapter {

	/**
	 * False until the open callback succeeds, and reset on a failed open.
	 */
	private boolean connected;

	public LanDiAudioAdapter(Context context, ISwiperStateListener listener) {
		this.context = context;
		this.listener = listener;
		this.deviceType = RyxSwiperCode.DEVICE_LANDI_AUDIO;
		this.reader = new LandiMPos(context);
	}

	/** 要打开的设备：音频口 */
	DeviceInfo device(String addr) {
		// The address is ignored; the audio jack has none.
		return new DeviceInfo("AUDIOJACK", null);
	}

	/** 报告打开结果 */
	void opened(boolean succ) {
		if (succ)
			listener.onAudioDevOpenSuccess();
		else
			listener.onAudioDevOpenFail();
	}

	@Override
	public int connectCSwiper(String addr) {
		return initCSwiper(addr);
	}

	@Override
	public int initCSwiper(String addr) {
		// Kept in deviceInfo so later reader calls can refer to the device that was opened.
		deviceInfo = device(addr);
		reader.openDevice(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX, deviceInfo,
				new BasicReaderListeners.OpenDeviceListener() {
					@Override
					public void openSucc() {
						connected = true;
						opened(true);
					}

					@Override
					public void openFail() {
						connected = false;
						opened(false);
					}
				});
		// Always 0: the open finishes later, and success or failure is reported only through the
		// callbacks.
		return 0;
	}

	@Override
	public boolean isDevicePresent() {
		return connected;
	}

	@Override
	public void searchBlueDevs(IRyxDevSearchListener listener) {
	}

	@Override
	public int getTerminalType() {
		return deviceType;
	}
}
