/*
 * Every conversion goes through parse, which strips the ￥ sign, commas and surrounding spaces.
 * Anything unparsable becomes zero, including null, since the resulting NullPointerException is a
 * RuntimeException.
 */
package com.ralnonia.swiper.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额的三种形式：
 * 显示 "￥1,234.50"（元，千分位，至少两位小数，多出的小数保留以便界面判断"单位过小"）；
 * 上送与服务端返回的以分为单位的整数 "123450"；
 * 刷卡器的 12 位分 "000000123450"。
 */
public class MoneyEncoder {

	/** 元（可带 ￥ 与千分位）转显示形式；无法识别的金额按 0 */
	public static String EncodeFormat(String yuan) {
		DecimalFormat format = new DecimalFormat("￥#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		format.setMaximumFractionDigits(20);
		return format.format(parse(yuan));
	}

	/** 服务端金额（分）转显示形式 */
	public static String decodeFormat(String fen) {
		return EncodeFormat(parse(fen).movePointLeft(2).toPlainString());
	}

	/** 显示形式或元转上送的分 */
	public static String encodeToPost(String yuan) {
		// Cents are truncated, not rounded: "12.349" becomes 1234.9 after the shift and then
		// "1234".
		return parse(yuan).movePointRight(2).setScale(0, RoundingMode.DOWN).toPlainString();
	}

	/** 分转刷卡器的 12 位金额 */
	public static String encodeForSwiper(String fen) {
		// longValue drops any fraction, e.g. "1234.7" gives 000000001234; twelve digits is a
		// minimum width, not a cap.
		return String.format("%012d", parse(fen).longValue());
	}

	private static BigDecimal parse(String amount) {
		try {
			return new BigDecimal(amount.replace("￥", "").replace(",", "").trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}
}
