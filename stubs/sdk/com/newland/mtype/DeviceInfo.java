package com.newland.mtype;

/** Stand-in for the newland ME15 reader SDK: the reader's identity. */
public class DeviceInfo {
	private final String csn;

	public DeviceInfo(String csn) {
		this.csn = csn;
	}

	public String getCSN() {
		return csn;
	}

	public String toString() {
		return "CSN=" + csn;
	}
}
