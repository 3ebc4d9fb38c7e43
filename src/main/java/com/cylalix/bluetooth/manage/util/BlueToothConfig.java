package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;

/*
 * 蓝牙配置与连接状态
 */
public class BlueToothConfig {

	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	/** 与读卡器的串口通道已打开 */
	public static boolean BT_CONN_STATE = false;

	public static void cancelDiscovery() {
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}
}
