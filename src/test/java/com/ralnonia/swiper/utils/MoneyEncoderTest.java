/*
 * Checks how amounts move between three forms: the shown form with a yuan sign, thousands commas
 * and two decimals; the posted form in fen with no separators; and the twelve-digit, zero-padded
 * form sent to the reader.
 */
package com.ralnonia.swiper.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyEncoderTest {

	@Test
	public void amountsRoundTripBetweenDisplayPostAndReader() {
		String shown = MoneyEncoder.EncodeFormat("1234.5");
		assertEquals("￥1,234.50", shown);
		// Formatting an already formatted string gives it back unchanged.
		assertEquals(shown, MoneyEncoder.EncodeFormat(shown));
		assertEquals("123450", MoneyEncoder.encodeToPost(shown));
		assertEquals(shown, MoneyEncoder.decodeFormat(MoneyEncoder.encodeToPost(shown)));
		assertEquals("000000123450", MoneyEncoder.encodeForSwiper(MoneyEncoder.encodeToPost(shown)));
	}

	@Test
	public void zeroDecimalsAndLargeAmounts() {
		assertEquals("￥0.00", MoneyEncoder.EncodeFormat("0"));
		assertEquals("￥0.00", MoneyEncoder.decodeFormat("000000000000"));
		assertEquals("000000000000", MoneyEncoder.encodeForSwiper("0"));
		// A lone digit is read as fen, so 5 gives 0.05.
		assertEquals("￥0.05", MoneyEncoder.decodeFormat("5"));
		// More than two decimals stay visible so the pay screen can refuse them.
		assertEquals("￥1.234", MoneyEncoder.EncodeFormat("1.234"));
		assertEquals("￥123,456,789.99", MoneyEncoder.EncodeFormat("123456789.99"));
		assertEquals("12345678999", MoneyEncoder.encodeToPost("￥123,456,789.99"));
		// The 11-digit fen value gets one leading zero to fill the twelve digits.
		assertEquals("012345678999", MoneyEncoder.encodeForSwiper("12345678999"));
		assertEquals("￥123,456,789.99", MoneyEncoder.decodeFormat("012345678999"));
	}
}
