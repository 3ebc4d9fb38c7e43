/*
 * Checks how DataUtil builds the card data for the server: the hex card_info block and the
 * card_no, ic_data and icsernum entries, how the MAC input string is joined, and that card numbers
 * and track data never reach the log. Robolectric runs it so that android logging is captured by
 * ShadowLog for the log scan.
 */
package com.ralnonia.swiper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DataUtilTest {

	/**
	 * Turns the ASCII characters of a hex string into the binary bytes they spell, as the expected
	 * ic_data hex in the later test shows.
	 */
	private static byte[] bin(String hex) {
		return CryptoUtils.getInstance().bytesToHex(hex.getBytes());
	}

	@Test
	public void cardInfoBlockCarriesLengthsTracksRandomKsnPanExpiryAndMac() {
		Map<String, Object> data = DataUtil.putCardServerData("10", 1280, "0102030405060708",
				"1234567890ABCDEF1234", 0, 20, 0, "A1B2C3D4", "6222021234567890",
				"00112233445566778899AABBCCDDEEFF00112233", "2512", "", null);
		// The length bytes 14 (20-byte track), 04 (random), 0A (10-byte KSN) and 10 (16-digit PAN)
		// come ahead of the fields. The PAN and the expiry go as ASCII hex, where 36 is '6', and
		// the block ends with the eight bytes passed third.
		assertEquals("FF000044001400040A1000112233445566778899AABBCCDDEEFF00112233A1B2C3D4"
				+ "1234567890ABCDEF1234" + "36323232303231323334353637383930" + "32353132"
				+ "0102030405060708", ((String) data.get("card_info")).toUpperCase());
		assertEquals("6222021234567890", data.get("card_no"));
		assertEquals("", data.get("ic_data"));
		assertEquals("", data.get("icsernum"));
		// With a masked PAN, stars in the middle, card_no is left out of the map.
		assertFalse(DataUtil.putCardServerData("11", 1280, "00", "00", 0, 0, 0, "00", "622202******7890",
				"00", "2512", "1", bin("9F2608AABBCCDDEEFF00119F410400000001DF3100")).containsKey("card_no"));
	}

	@Test
	public void cardNumberAndTracksStayOutOfTheLog() {
		// Debug logging is switched on so that every log call reaches ShadowLog and the scan below
		// sees it.
		LogUtil.setLogdebug(true);
		DataUtil.putCardServerData("10", 1280, "0102030405060708", "1234567890ABCDEF1234", 0, 20, 0, "A1B2C3D4",
				"6222021234567890", "00112233445566778899AABBCCDDEEFF00112233", "2512", "", null);
		DataUtil.genMacHexString("6222021234567890D2512", "", "A1B2C3D4", "1234", "1");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			String msg = item.msg.toUpperCase();
			// The scan looks for the PAN, its ASCII hex form and the first 16 bytes of the track,
			// all upper-cased so that the case of the hex does not matter.
			assertFalse(msg, msg.contains("6222021234567890") || msg.contains("36323232303231323334353637383930")
					|| msg.contains("00112233445566778899AABBCCDDEEFF"));
		}
	}

	@Test
	public void icDataIsCutAfterTag9F41AndSequenceNumberPadded() {
		Map<String, Object> data = DataUtil.putCardServerData("11", 1280, "00", "00", 0, 0, 0, "00",
				"6222021234567890", "00", "2512", "1", bin("9F2608AABBCCDDEEFF00119F410400000001DF3100"));
		// Everything after the 9F41 TLV, here DF3100, is dropped, and the sequence number "1" is
		// padded to three digits.
		assertEquals("9F2608AABBCCDDEEFF00119F410400000001", ((String) data.get("ic_data")).toUpperCase());
		assertEquals("001", data.get("icsernum"));
	}

	@Test
	public void macInputJoinsTracksRandomKsnAndAsciiOrderIdPaddedTo16() {
		// The six-argument form joins both of its middle parts (12 and 34), and a blank second
		// track adds nothing. The order id "12" becomes ASCII hex 3132, and zeros fill the string
		// to 16 hex digits, here 14 digits plus 00.
		assertEquals("6222" + "AB" + "1234" + "3132" + "00",
				DataUtil.genMacHexString("6222", " ", "AB", "12", "34", "12"));
		assertEquals("6222" + "99" + "AB" + "1234" + "31" + "00",
				DataUtil.genMacHexString("6222", "99", "AB", "1234", "1"));
	}
}
