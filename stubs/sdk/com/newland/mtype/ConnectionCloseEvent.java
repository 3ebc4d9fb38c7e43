package com.newland.mtype;

/** Stand-in for the newland ME15 reader SDK: the link to the reader closed, by the reader (success) or by a fault. */
public class ConnectionCloseEvent {
	private final boolean success;
	private final Throwable exception;

	public ConnectionCloseEvent(boolean success, Throwable exception) {
		this.success = success;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailed() {
		return !success;
	}

	public Throwable getException() {
		return exception;
	}
}
