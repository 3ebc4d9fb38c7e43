/*
 * Looks up uppercase tag names in a lowercase field-55 hex string, including one tag nested in the
 * 70 template and one that is absent, which yields an empty string.
 */
package com.dorvovan.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TlvUtilsTest {

	/** A field-55 block as the reader returns it (lowercase hex), with a 70 template in 81-length form. */
	private static final String FIELD55 = "9f26081122334455667788" + "9f270180"
			+ "9f101307010103a0a000010a010000000000abcdef12" + "9f3704a1b2c3d4" + "9f36020012"
			+ "95050000000000" + "9a03251218" + "9c0100" + "9f0206000000012345" + "5f2a020156"
			+ "82027c00" + "5a0a6222021234567890123f" + "5f340101" + "9f410400000001"
			+ "70810b5f20085a48414e47205341";

	@Test
	public void field55TagsAreFoundWhateverTheirCase() {
		assertEquals("6222021234567890123f", ByteUtils.decodingTLV(FIELD55, "5A"));
		assertEquals("01", ByteUtils.decodingTLV(FIELD55, "5F34"));
		// 5F20 lies inside the 70 template, whose 81 0B length covers its 2 + 1 + 8 = 11 bytes.
		assertEquals("5a48414e47205341", ByteUtils.decodingTLV(FIELD55, "5F20"));
		assertEquals("", ByteUtils.decodingTLV(FIELD55, "DF75"));
	}
}
