package com.cylalix.device.utils;

import com.dorvovan.common.TlvUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 BER-TLV 数据中按顺序取出关心的标签（不区分大小写）。
 */
public class TLVParser {

	private final String[] tags;

	public TLVParser(String[] tags) {
		this.tags = tags;
	}

	public TLV[] getTLVs(byte[] data) {
		List<TLV> list = new ArrayList<TLV>();
		for (String[] tlv : TlvUtils.parse(GPMethods.bytesToHexString(data))) {
			for (String tag : tags) {
				if (tag.equalsIgnoreCase(tlv[0])) {
					list.add(new TLV(tlv[0], GPMethods.str2bytes(tlv[1])));
					break;
				}
			}
		}
		return list.toArray(new TLV[list.size()]);
	}
}
