/*
 * Parses a byte string for three listed tags and expects them back in the order they appear in the
 * data, matched regardless of hex case, with the unlisted 5A passed over.
 */
package com.cylalix.device.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TLVParserTest {

	@Test
	public void picksTheListedTagsWhateverTheirCaseAndLength() {
		String value = "";
		// 130 bytes of AB force C6 into the long length form 81 82, since 0x82 = 130.
		while (value.length() < 2 * 130) {
			value += "AB";
		}
		byte[] data = GPMethods.str2bytes("9F2608" + "1122334455667788" + "5A0362220F" + "C68182" + value
				+ "910A" + "0102030405060708090A");
		TLV[] tlvs = new TLVParser(new String[] { "9f26", "91", "C6" }).getTLVs(data);
		assertEquals(3, tlvs.length);
		assertEquals("9F26 1122334455667788", tlvs[0].getTag() + " " + GPMethods.bytesToHexString(tlvs[0].getData()));
		assertEquals(130, tlvs[1].getData().length);
		assertEquals("91", tlvs[2].getTag());
	}
}
