/*
 * Converts CA public key parameters between a hex TLV string, an EmvCapk object and the binary TLV
 * block that the EMV kernel accepts. getCapk pulls each tag out of the string. updateRIDResult
 * rebuilds the same tags in the same order with XgdUtils.getTLVData and hands the result to
 * EmvL2.setCapk.
 */
package com.ralnonia.lib.utils;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.EmvL2;

import java.io.ByteArrayOutputStream;

public class DefaultCapk {

	private static final String TAG = "DefaultCapk";

	/**
	 * 解析公钥参数TLV（RID 9F06、索引 9F22、有效期 DF05、哈希算法 DF06、公钥算法 DF07、模 DF02、指数 DF04、校验值 DF03），缺项返回null
	 */
	public static EmvCapk getCapk(String strCapk) {
		if (TextUtils.isEmpty(strCapk)) {
			return null;
		}
		EmvCapk capk = new EmvCapk();
		// Any exception in the chain is logged and turned into a null result, for example taking
		// [0] of an empty value.
		try {
			capk.setRID(value(strCapk, "9F06"));
			// Single-byte fields keep only the first byte of their tag's value.
			capk.setCA_PKIndex(value(strCapk, "9F22")[0]);
			capk.setCAPKExpDate(value(strCapk, "DF05"));
			capk.setCA_HashAlgoIndicator(value(strCapk, "DF06")[0]);
			capk.setCA_PKAlgoIndicator(value(strCapk, "DF07")[0]);
			byte[] modulus = value(strCapk, "DF02");
			capk.setCAPKModulus(modulus);
			// The length fields are taken from the decoded arrays, so later calls to getTLVData
			// copy exactly those bytes.
			capk.setLengthOfCAPKModulus(modulus.length);
			byte[] exponent = value(strCapk, "DF04");
			capk.setCAPKExponent(exponent);
			capk.setLengthOfCAPKExponent(exponent.length);
			capk.setChecksumHash(value(strCapk, "DF03"));
		} catch (Exception e) {
			AppLogger.d(TAG, "capk error: " + e);
			return null;
		}
		return capk;
	}

	private static byte[] value(String tlv, String tag) {
		// Finds the tag's hex value in the TLV string and converts that hex to bytes.
		return ByteUtils.hexString2ByteArray(ByteUtils.decodingTLV(tlv, tag));
	}

	/**
	 * 组装公钥TLV并写入EMV内核，成功返回true
	 */
	public static boolean updateRIDResult(EmvCapk capk) {
		if (capk == null) {
			return false;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The tags are written in a fixed order: 9F06, 9F22, DF05, DF06, DF07, DF02, DF04,
			// DF03.
			bos.write(XgdUtils.getTLVData("9F06", capk.getRID().length, capk.getRID()));
			bos.write(XgdUtils.getTLVData("9F22", 1, new byte[] { capk.getCA_PKIndex() }));
			bos.write(XgdUtils.getTLVData("DF05", capk.getCAPKExpDate().length, capk.getCAPKExpDate()));
			bos.write(XgdUtils.getTLVData("DF06", 1, new byte[] { capk.getCA_HashAlgoIndicator() }));
			bos.write(XgdUtils.getTLVData("DF07", 1, new byte[] { capk.getCA_PKAlgoIndicator() }));
			// Uses the stored length fields rather than the array lengths, so these must not
			// exceed the arrays they describe.
			bos.write(XgdUtils.getTLVData("DF02", capk.getLengthOfCAPKModulus(), capk.getCAPKModulus()));
			bos.write(XgdUtils.getTLVData("DF04", capk.getLengthOfCAPKExponent(), capk.getCAPKExponent()));
			bos.write(XgdUtils.getTLVData("DF03", capk.getChecksumHash().length, capk.getChecksumHash()));
			byte[] mergeCapk = bos.toByteArray();
			AppLogger.d(TAG, "mergeCapk:" + ByteUtils.byteArray2HexStringWithSpace(mergeCapk));
			// Only a return of 1 from the kernel counts as success; any exception, including a
			// null field, gives false.
			return EmvL2.setCapk(mergeCapk, mergeCapk.length) == 1;
		} catch (Exception e) {
			AppLogger.d(TAG, "capk error: " + e);
			return false;
		}
	}
}
