package com.newland.mtype.module.common.pin;

/** Stand-in for the newland ME15 reader SDK: a working key by its index in the reader. */
public class WorkingKey {
	private final int index;

	public WorkingKey(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
