package com.landicorp.android.mpos.reader.model;

/** Stand-in for the landicorp M18 reader SDK: the chip's field 55 data. */
public class StartPBOCResult {
	private final byte[] icCardData;

	public StartPBOCResult(byte[] icCardData) {
		this.icCardData = icCardData;
	}

	public byte[] getICCardData() {
		return icCardData;
	}
}
