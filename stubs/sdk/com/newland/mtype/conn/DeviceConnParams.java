package com.newland.mtype.conn;

/** Stand-in for the newland ME15 reader SDK: how to reach a reader. */
public interface DeviceConnParams {
}
