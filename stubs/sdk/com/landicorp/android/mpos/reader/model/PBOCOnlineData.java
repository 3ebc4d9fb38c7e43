package com.landicorp.android.mpos.reader.model;

/** Stand-in for the landicorp M18 reader SDK: the host's answer handed to the chip. */
public class PBOCOnlineData {
	private byte[] authRespCode, onlineData;

	public void setAuthRespCode(byte[] authRespCode) {
		this.authRespCode = authRespCode;
	}

	public byte[] getAuthRespCode() {
		return authRespCode;
	}

	public void setOnlineData(byte[] onlineData) {
		this.onlineData = onlineData;
	}

	public byte[] getOnlineData() {
		return onlineData;
	}
}
