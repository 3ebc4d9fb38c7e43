package com.landicorp.robert.comm.api;

/** Stand-in for the landicorp M18 reader SDK: which reader to open; a null identifier is the audio jack, else a Bluetooth address. */
public class DeviceInfo {
	private final String identifier;

	public DeviceInfo(String name, String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
