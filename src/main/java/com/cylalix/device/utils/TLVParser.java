package com.cylalix.device.utils;

import java.util.ArrayList;
import java.util.List;

/*
 * BER-TLV 解析，只取出关注的标签（不区分大小写）
 */
public class TLVParser {
	private final String[] tags;

	public TLVParser(String[] tags) {
		this.tags = tags;
	}

	public TLV[] getTLVs(byte[] data) {
		List<TLV> list = new ArrayList<TLV>();
		int i = 0;
		while (i < data.length) {
			int start = i;
			if ((data[i++] & 0x1F) == 0x1F) {
				while ((data[i++] & 0x80) != 0) {
				}
			}
			String tag = GPMethods.bytesToHexString(java.util.Arrays.copyOfRange(data, start, i));
			int len = data[i++] & 0xff;
			if (len > 0x80) {
				int n = len & 0x7f;
				len = 0;
				while (n-- > 0) {
					len = (len << 8) | (data[i++] & 0xff);
				}
			}
			byte[] value = java.util.Arrays.copyOfRange(data, i, i + len);
			i += len;
			for (String t : tags) {
				if (t.equalsIgnoreCase(tag)) {
					list.add(new TLV(tag, value));
				}
			}
		}
		return list.toArray(new TLV[0]);
	}
}
