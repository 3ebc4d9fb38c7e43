package com.newland.mtype.tlv;

/** Stand-in for the newland ME15 reader SDK: packed TLV data. */
public class TLVPackage {
	private final byte[] data;

	public TLVPackage(byte[] data) {
		this.data = data;
	}

	public byte[] pack() {
		return data;
	}
}
