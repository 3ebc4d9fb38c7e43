package com.newland.me;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

/** Stand-in for the newland ME15 reader SDK: the ME3x/ME15 driver; connects over Bluetooth to the simulated reader. */
public class ME3xDriver implements DeviceDriver {
	public Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
		String mac = params instanceof BlueToothV100ConnParams ? ((BlueToothV100ConnParams) params).getAddress() : null;
		if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) throw new DeviceRTException("蓝牙连接失败");
		return new Device(mac);
	}
}
