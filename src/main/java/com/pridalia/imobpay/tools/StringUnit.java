/*
 * Masks names, ID numbers and card numbers for display by replacing characters with asterisks, and
 * shortens long text with an ellipsis. A null input always gives an empty string.
 */
package com.pridalia.imobpay.tools;

/**
 * 显示用的文字处理: 姓名, 身份证号, 卡号打码, 限制长度
 */
public class StringUnit {

	/** 只显示姓名的最后一个字, 如 "张三丰" 显示为 "**丰" */
	public static String realNameJiaMi(String name) {
		// A one-character name is shown unmasked.
		if (name == null || name.length() < 2) {
			return name == null ? "" : name;
		}
		return stars(name.length() - 1) + name.substring(name.length() - 1);
	}

	/** 身份证号只显示前4位和后4位 */
	public static String certPidJiaMi(String certPid) {
		return keepEnds(certPid, 4, 4);
	}

	/** 卡号只显示前4位和后4位 */
	public static String cardJiaMi(String card) {
		return keepEnds(card, 4, 4);
	}

	/** 卡号简写: 前4位****后4位, 与 资金动态 出款 步骤 的 account 相同 */
	public static String cardShortShow(String card) {
		// Numbers of eight characters or fewer come back unchanged. Longer ones always get exactly
		// four stars whatever the hidden length, so "6222021234567890" gives "6222****7890".
		if (card == null || card.length() <= 8) {
			return card == null ? "" : card;
		}
		return card.substring(0, 4) + "****" + card.substring(card.length() - 4);
	}

	/** 超过 length 个字时截断并加 "..." */
	public static String lengthLimit(int length, String text) {
		if (text == null) {
			return "";
		}
		// Keeps the first length characters: "abcdef" with length 4 gives "abcd...", so the result
		// can be three characters longer than length.
		return text.length() > length ? text.substring(0, length) + "..." : text;
	}

	private static String keepEnds(String text, int head, int tail) {
		if (text == null) {
			return "";
		}
		// Text no longer than head plus tail has nothing to hide and comes back whole. Otherwise
		// there is one star per hidden character, so an 18-character ID shows 4 characters, 10
		// stars and 4 characters.
		if (text.length() <= head + tail) {
			return text;
		}
		return text.substring(0, head) + stars(text.length() - head - tail) + text.substring(text.length() - tail);
	}

	private static String stars(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append('*');
		}
		return sb.toString();
	}
}
