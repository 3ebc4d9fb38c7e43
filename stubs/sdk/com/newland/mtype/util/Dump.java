package com.newland.mtype.util;

/** Stand-in for the newland ME15 reader SDK: bytes as upper-case hex, one space between bytes. */
public class Dump {
	public static String getHexDump(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", x));
		return s.toString();
	}
}
