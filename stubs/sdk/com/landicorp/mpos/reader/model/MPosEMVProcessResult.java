package com.landicorp.mpos.reader.model;

/** Stand-in for the landicorp M18 reader SDK: what the EMV process read off the chip (track 2 enciphered). */
public class MPosEMVProcessResult {
	private final String track2, expireData, pan, panSerial;

	public MPosEMVProcessResult(String track2, String expireData, String pan, String panSerial) {
		this.track2 = track2;
		this.expireData = expireData;
		this.pan = pan;
		this.panSerial = panSerial;
	}

	public String getTrack2() {
		return track2;
	}

	public String getExpireData() {
		return expireData;
	}

	public String getPan() {
		return pan;
	}

	public String getPanSerial() {
		return panSerial;
	}
}
