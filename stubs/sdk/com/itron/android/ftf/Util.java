package com.itron.android.ftf;

import java.util.Arrays;

import simreader.SimCard;

/**
 * Stand-in for the itron reader SDK's hex helper (no registry serves the SDK): bytes to
 * upper-case hex and back, as the simulated readers' SimCard.hex does.
 */
public class Util {
	public static String BinToHex(byte[] data, int off, int len) {
		return SimCard.hex(Arrays.copyOfRange(data, off, off + len));
	}

	public static byte[] HexToBin(String hex) {
		return SimCard.hex(hex);
	}
}
