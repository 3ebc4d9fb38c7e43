/*
 * Packs second-authorization data into tag-length-value bytes: an optional element under
 * authorizationResponseTag and, when data is given, one under authenticateTag, both tags fixed in
 * the constructor.
 */
package com.ralnonia.lib.bean;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.ralnonia.lib.utils.AppLogger;

public class PbocSecondAuth {
	private static final String TAG = "PbocSecondAuth";
	private final String authenticateTag;
	private final String authorizationResponseTag;

	public PbocSecondAuth() {
		this.authorizationResponseTag = "";
		this.authenticateTag = "91";
	}

	/**
	 * Builds the result in a 1024-byte scratch buffer and returns only the filled prefix; if
	 * neither element is written, the result is empty. Each length is a single byte from a cast,
	 * so a 300-byte value would be recorded as 44, and input beyond 1024 bytes in total makes
	 * arraycopy throw.
	 */
	public byte[] getTLVData(String authorizationResponse, byte[] authenticateData) {


		int count = 0;
		byte[] data = new byte[1024];
		if (!TextUtils.isEmpty(authorizationResponseTag)) {
			byte[] tag = ByteUtils.hexString2ByteArray(authorizationResponseTag);
			byte[] value = ByteUtils.hexString2ByteArray(authorizationResponse);
			System.arraycopy(tag, 0, data, count, tag.length);
			count += tag.length;
			data[count++] = (byte) value.length;
			System.arraycopy(value, 0, data, count, value.length);
			count += value.length;

			AppLogger.d(TAG,"authorizationResponse data :" + ByteUtils.byteArray2HexString(data));
		}

		if (authenticateData != null) {
			byte[] tag = ByteUtils.hexString2ByteArray(authenticateTag);
			System.arraycopy(tag, 0, data, count, tag.length);
			count += tag.length;
			// Example: 10 bytes of authenticateData append the tag bytes, the length byte 0x0A and
			// then the ten data bytes.
			data[count++] = (byte) authenticateData.length;

			System.arraycopy(authenticateData, 0, data, count, authenticateData.length);
			count += authenticateData.length;
			AppLogger.d(TAG,"authenticateData data :" + ByteUtils.byteArray2HexString(data));
		}

		byte[] all = new byte[count];
		System.arraycopy(data, 0, all, 0, count);
		return all;
	}
}
