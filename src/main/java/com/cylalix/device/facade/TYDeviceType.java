package com.cylalix.device.facade;

/*
 * 设备连接方式
 */
public enum TYDeviceType {
	BT_DEVICE, AUDIO_DEVICE, USB_DEVICE
}
