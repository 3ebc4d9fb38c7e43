package com.cylalix.device.facade;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * 蓝牙扫描结果：把发现的设备加入 scanedDevices
 */
public class BtDeviceReceiver extends BroadcastReceiver {

	private final AbsDeviceTotalAbility ability;

	public BtDeviceReceiver(AbsDeviceTotalAbility ability) {
		this.ability = ability;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (device != null && ability.scanedDevices != null && !ability.scanedDevices.contains(device)) {
			ability.scanedDevices.add(device);
		}
	}
}
