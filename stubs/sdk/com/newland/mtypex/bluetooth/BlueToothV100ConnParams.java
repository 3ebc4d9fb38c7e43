package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

/** Stand-in for the newland ME15 reader SDK: a reader reached over Bluetooth at this address. */
public class BlueToothV100ConnParams implements DeviceConnParams {
	private final String address;

	public BlueToothV100ConnParams(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
