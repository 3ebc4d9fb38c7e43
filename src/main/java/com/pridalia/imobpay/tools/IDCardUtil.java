/*
 * Validates an 18-character ID number in three steps. The shape is checked by regex, then the
 * eight-digit birth date at positions 6 to 13 by strict parsing within a range, then the last
 * character against a weighted checksum.
 */
package com.pridalia.imobpay.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号校验: 17位数字, 有效的出生日期, 末位校验码 (ISO 7064 MOD 11-2)
 */
public class IDCardUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean isIDCard(String idcard) {
		if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			Date birth = format.parse(idcard.substring(6, 14));
			if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits, mod 11, indexes CHECK_CODES. A remainder of 2
		// requires X, and a lowercase x is also accepted.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}
}
