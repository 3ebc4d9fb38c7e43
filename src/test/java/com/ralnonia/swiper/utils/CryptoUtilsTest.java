/*
 * Checks the CryptoUtils singleton: the transaction log number counts up as six zero-padded digits
 * and wraps, turning the update flag off freezes both that number and the date, and EncodeDigest
 * gives MD5 in uppercase hex.
 */
package com.ralnonia.swiper.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class CryptoUtilsTest {

	@After
	public void restore() {
		// The singleton outlives each test, so the update flag is switched back on here; otherwise
		// a test that fails while it is off would leave the counter frozen for the tests after it.
		CryptoUtils.getInstance().setTransLogUpdate(true);
	}

	@Test
	public void transLogNoCountsUpInSixDigitsAndWraps() {
		CryptoUtils crypto = CryptoUtils.getInstance();
		crypto.setTransLogNo(41);
		assertEquals("000042", crypto.getTransLogNo());
		assertEquals("000043", crypto.getTransLogNo());
		crypto.setTransLogUpdate(false);
		assertEquals("000043", crypto.getTransLogNo());
		crypto.setTransLogUpdate(true);
		// The value set here is beyond six digits, yet the next number comes out as 000000.
		crypto.setTransLogNo(1999999);
		assertEquals("000000", crypto.getTransLogNo());
	}

	@Test
	public void frozenEightDigitDateIsNotTheSixDigitOne() {
		CryptoUtils crypto = CryptoUtils.getInstance();
		String date = crypto.getTransDate();
		// Asking for the yyMMdd form in between must not change what the eight-digit getter
		// returns once the flag freezes it.
		crypto.getyyMMddTransDate();
		crypto.setTransLogUpdate(false);
		assertEquals(date, crypto.getTransDate());
	}

	@Test
	public void encodeDigestIsUpperHexMd5() {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptoUtils.getInstance().EncodeDigest("abc".getBytes()));
	}
}
