/*
 * Holds a discovered Bluetooth device; the constructor's address argument is stored as identifier.
 */
package com.ralnonia.lib.bean;

/**
 * 搜索到的蓝牙设备
 */
public class DeviceInfo {
	/**
	 * 设备名
	 */
	public String name;

	/**
	 * 设备ID（MAC地址）
	 */
	public String identifier;

	public DeviceInfo(String name, String address) {
		this.name = name;
		this.identifier = address;
	}
}
