package com.newland.mtype;

/** Stand-in for the newland ME15 reader SDK: no card came in time. */
public class ProcessTimeoutException extends DeviceRTException {
	public ProcessTimeoutException(String msg) {
		super(msg);
	}
}
