/*
 * Packs a CheckMAC as key owner, certificate format and MAC type bytes, then the MAC with a
 * one-byte length, the sign with a two-byte length and the text with a two-byte length.
 */
package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

/**
 * 转换Mac参数对象为字节数组
 */
public class MACTranBytes
{
	/**
	 * Counts the three header bytes plus the 1 + 2 + 2 length bytes.
	 */
	private static final int lengthWithoutVar = 8;
	
	public static byte[] toBytes(CheckMAC parameter)
	{
		int macLength = parameter.getMac().length;
		int signLength = parameter.getSign().length;
		int textLength = parameter.getText().length;
		
		byte[] data = new byte[lengthWithoutVar + macLength + signLength + textLength];
		
		data[0] = ((byte) parameter.getKeyOwner());
		data[1] = ((byte) parameter.getCertificateFormat());
		data[2] = ((byte) parameter.getMacType());
		data[3] = ByteUtils.int2BCDByteArray(macLength)[1];
		System.arraycopy(parameter.getMac(), 0, data, 4, macLength);
		// Equals 4 + macLength, the offset just past the MAC; e.g. MAC 8, sign 0 and text 16 give
		// a 32-byte array with text at 16 to 31.
		int havePutDataLength = lengthWithoutVar - 4 + macLength;
		byte[] signLengthTemp = ByteUtils.int2BCDByteArray(signLength);
		data[havePutDataLength++] = signLengthTemp[0];
		data[havePutDataLength++] = signLengthTemp[1];
		System.arraycopy(parameter.getSign(), 0, data, havePutDataLength, signLength);
		havePutDataLength += signLength;
		byte[] textLengthTemp = ByteUtils.int2BCDByteArray(textLength);
		data[havePutDataLength++] = textLengthTemp[0];
		data[havePutDataLength++] = textLengthTemp[1];
		System.arraycopy(parameter.getText(), 0, data, havePutDataLength, textLength);
		
		return data;
	}
}
