package com.ralnonia.swiper.devs.landi;

import android.content.Context;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;

/**
 * 联迪蓝牙刷卡器（M18）
 */
public class LanDiBlueAdapter extends LanDiBaseAdapter {

	private boolean connected;

	public LanDiBlueAdapter(Context context, ISwiperStateListener listener) {
		this.context = context;
		this.listener = listener;
		this.deviceType = 513;
		this.reader = new LandiMPos(context);
	}

	@Override
	public int connectCSwiper(String addr) {
		return initCSwiper(addr);
	}

	@Override
	public int initCSwiper(String addr) {
		deviceInfo = new DeviceInfo("M18", addr);
		reader.openDevice(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX, deviceInfo,
				new BasicReaderListeners.OpenDeviceListener() {
					@Override
					public void openSucc() {
						connected = true;
						listener.onBluetoothConnectSuccess();
					}

					@Override
					public void openFail() {
						connected = false;
						listener.onBluetoothConnectFail();
					}
				});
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
