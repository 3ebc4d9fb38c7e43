package com.cylalix.device.inter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.usbsdk.USBApi;

/*
 * 设备通道：蓝牙串口或 USB CCID，按 init 的第一个参数选择
 */
public class AndroidDeviceApi<A, B, C> {

	private BlueToothManage btManage;
	private UsbDevice usbDevice;
	private UsbDeviceConnection usbConnection;

	/** params[0]: "BlueToothDevice" / "USBDevice" / "AudioDevice" */
	public boolean init(Context context, Object... params) {
		String type = (String) params[0];
		if ("BlueToothDevice".equals(type)) {
			btManage = new BlueToothManage(context);
			return true;
		}
		if ("USBDevice".equals(type)) {
			UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			for (UsbDevice device : manager.getDeviceList().values()) {
				if (manager.hasPermission(device) && (usbConnection = manager.openDevice(device)) != null) {
					usbDevice = device;
					return true;
				}
			}
		}
		// 音频读卡器需要耳机口调制解调，本通道不支持
		return false;
	}

	public Object getDelegate() {
		return btManage;
	}

	public boolean connect(Object device) {
		return btManage != null && btManage.connect((BluetoothDevice) device);
	}

	public int transCommand(byte[] cmd, int cmdLen, byte[] resp, long timeout) {
		if (usbConnection != null) {
			return USBApi.transCommand(cmd, cmdLen, resp, timeout, usbDevice, usbConnection, false, 2);
		}
		return btManage == null ? -1 : btManage.transCommand(cmd, cmdLen, resp, timeout);
	}

	public boolean cancel() {
		if (usbConnection != null) {
			return USBApi.transCommand(null, 0, new byte[300], 3000, usbDevice, usbConnection, true, 2) >= 0;
		}
		return btManage != null && btManage.cancel();
	}

	public boolean disConnect() {
		if (usbConnection != null) {
			usbConnection.close();
			usbConnection = null;
			return true;
		}
		return btManage != null && btManage.disConnect();
	}
}
