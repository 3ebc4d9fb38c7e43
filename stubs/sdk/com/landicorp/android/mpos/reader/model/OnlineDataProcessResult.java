package com.landicorp.android.mpos.reader.model;

/** Stand-in for the landicorp M18 reader SDK: what the chip answered to the host's data. */
public class OnlineDataProcessResult {
	private final byte[] icCardData;

	public OnlineDataProcessResult(byte[] icCardData) {
		this.icCardData = icCardData;
	}

	public byte[] getICCardData() {
		return icCardData;
	}
}
