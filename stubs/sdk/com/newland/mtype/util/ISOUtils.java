package com.newland.mtype.util;

/** Stand-in for the newland ME15 reader SDK: bytes as upper-case hex. */
public class ISOUtils {
	public static String hexString(byte[] b) {
		return Dump.getHexDump(b).replace(" ", "");
	}
}
