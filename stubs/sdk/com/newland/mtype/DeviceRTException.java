package com.newland.mtype;

/** Stand-in for the newland ME15 reader SDK: a reader fault. */
public class DeviceRTException extends RuntimeException {
	public DeviceRTException(String msg) {
		super(msg);
	}
}
