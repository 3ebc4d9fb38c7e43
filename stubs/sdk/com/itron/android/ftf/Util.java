package com.itron.android.ftf;

/**
 * Stand-in for the itron reader SDK's hex helper (no registry serves the SDK): bytes to
 * upper-case hex and back.
 */
public class Util {
	public static String BinToHex(byte[] data, int off, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = off; i < off + len; i++) s.append(String.format("%02X", data[i]));
		return s.toString();
	}

	public static byte[] HexToBin(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
