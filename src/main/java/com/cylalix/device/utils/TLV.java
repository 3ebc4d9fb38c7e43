package com.cylalix.device.utils;

/**
 * 一个 TLV：十六进制标签与值。
 */
public class TLV {

	private final String tag;
	private final byte[] data;

	public TLV(String tag, byte[] data) {
		this.tag = tag;
		this.data = data;
	}

	public String getTag() {
		return tag;
	}

	public byte[] getData() {
		return data;
	}
}
