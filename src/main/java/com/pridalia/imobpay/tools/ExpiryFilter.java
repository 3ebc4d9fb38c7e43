/*
 * Input filter that keeps only the digits of typed or pasted text, inserts a slash once two
 * characters are already present, and stops at five characters in total.
 */
package com.pridalia.imobpay.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 信用卡有效期输入: 只收数字, 两位月份后自动加 "/", 最多 "MM/yy" 5个字符
 */
public class ExpiryFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Returning null accepts the edit unchanged, so deletions are never filtered.
		if (start == end) {
			return null; // 删除
		}
		// This is the length of the field once the replaced span is removed. For example, with
		// "12" in the field and "3" typed, length is 2, so the result is "/3" and the field reads
		// "12/3".
		int length = dest.length() - (dend - dstart);
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end && length + sb.length() < 5; i++) {
			char c = source.charAt(i);
			if (Character.isDigit(c)) {
				if (length + sb.length() == 2) {
					sb.append('/');
				}
				sb.append(c);
			}
		}
		return sb;
	}
}
