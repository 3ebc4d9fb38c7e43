package com.landicorp.mpos.reader.model;

/** Stand-in for the landicorp M18 reader SDK: the reader's identity. */
public class MPosDeviceInfo {
	public String clientSN, pinpadSN, deviceSN, ksn, terminalSn;
}
