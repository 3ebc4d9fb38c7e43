/*
 * Maps a bank code to a bank icon and a short display name through three parallel arrays that
 * share one index. A code that matches no entry gets the generic icon and keeps whatever name the
 * caller passed in.
 */
package com.pridalia.imobpay.tools;

import com.android.ryx.ruishua.R;

/**
 * 按银行编号取银行图标和简称, 不认识的银行用通用图标和原名称
 */
public class BanksUtils {

	private static final String[] BANK_IDS = { "102", "103", "104", "105", "308" };
	private static final String[] SHORT_NAMES = { "工商银行", "农业银行", "中国银行", "建设银行", "招商银行" };
	private static final int[] ICONS = { R.drawable.bank_icbc, R.drawable.bank_abc, R.drawable.bank_boc,
			R.drawable.bank_ccb, R.drawable.bank_cmb };

	/**
	 * Prefix match, and the first hit wins: "1020001" gives index 0, while null or an unmatched
	 * code gives -1. The three arrays must keep the same length and order.
	 */
	private static int indexOf(String bankId) {
		for (int i = 0; i < BANK_IDS.length; i++) {
			if (bankId != null && bankId.startsWith(BANK_IDS[i])) {
				return i;
			}
		}
		return -1;
	}

	public static int selectIcoid(String bankId) {
		int i = indexOf(bankId);
		return i < 0 ? R.drawable.bank_default : ICONS[i];
	}

	public static String selectshortname(String bankId, String bankName) {
		int i = indexOf(bankId);
		return i < 0 ? bankName : SHORT_NAMES[i];
	}
}
