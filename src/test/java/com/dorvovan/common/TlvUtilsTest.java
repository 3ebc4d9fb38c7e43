package com.dorvovan.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cylalix.device.utils.GPMethods;
import com.cylalix.device.utils.TLV;
import com.cylalix.device.utils.TLVParser;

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
		assertEquals("5a48414e47205341", ByteUtils.decodingTLV(FIELD55, "5F20"));
		assertEquals("", ByteUtils.decodingTLV(FIELD55, "DF75"));

		TLV[] tlvs = new TLVParser(new String[]{"9f26", "95", "9F36", "5F34"}).getTLVs(ByteUtils.hexString2ByteArray(FIELD55));
		assertEquals(4, tlvs.length);
		assertEquals("9F26", tlvs[0].getTag());
		assertEquals("1122334455667788", GPMethods.bytesToHexString(tlvs[0].getData()));
		assertEquals("9F36", tlvs[1].getTag());
		assertArrayEquals(new byte[]{0x00, 0x12}, tlvs[1].getData());
		assertEquals("95", tlvs[2].getTag());
		assertEquals("5F34", tlvs[3].getTag());
	}
}
