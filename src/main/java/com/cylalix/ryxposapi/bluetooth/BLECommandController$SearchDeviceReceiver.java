package com.cylalix.ryxposapi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Passes each found Bluetooth device to the controller's current search listener as a name and an
 * address.
 */
public class BLECommandController$SearchDeviceReceiver extends BroadcastReceiver {

	final BLECommandController controller;

	public BLECommandController$SearchDeviceReceiver(BLECommandController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			DeviceInfo info = new DeviceInfo();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String address = device.getAddress();
			// getName can return null, so info.name may be null.
			String name = device.getName();
			info.name = name;
			info.identifier =address;
			// 未调用 searchDevices 时可能已收到其他扫描的广播
			if (controller.searchListener != null) {
				controller.searchListener.discoverOneDevice(info);
			}
		}
		if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
			Log.e(controller.tag,"bluetooth stop discovery");
		}
	}

}
