/*
 * Packs a WorkingKeys into a two-byte header followed by one block per key, at most three. Each
 * block holds an optional master key index, flag and type. Then come the text and the check value,
 * each with a one-byte length.
 */
package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转换工作密钥参数对象为字节数组
 */
public class WorkingKeyTranBytes
{
	/**
	 * Flag and type bytes of one key block; varlength below adds its two length bytes.
	 */
	private static final int keyLengthWithoutText = 1 + 1;
	private static final int lengthWithoutKeys = 1 + 1;
	private static final int varlength = 2;
	private static final int MAX_KEY_NUMBER = 3;
	
	public static byte[] toBytes(WorkingKeys parameter)
	{
		List<byte[]> workingKeys = new ArrayList<>();
		
		int dataLength = lengthWithoutKeys;
		
		// Keys past the third are dropped without error, and the count byte covers only those
		// encoded.
		for (int i = 0; i < Math.min(parameter.getKeys().length, MAX_KEY_NUMBER); i++)
		{
			WorkingKeys.WorkingKey key = parameter.getKeys()[i];
			int keyLength;
			// An mKeyIndex of -1 leaves the index byte out; e.g. text 16 and check 4 give a
			// 24-byte block, or 25 with an index.
			if (key.getmKeyIndex() != -1)
			{
				keyLength = key.getText().length + key.getCheckValue().length +
										keyLengthWithoutText + varlength + 1;
			}
			else
			{
				keyLength = key.getText().length + key.getCheckValue().length +
										keyLengthWithoutText + varlength;
			}
			dataLength += keyLength;
			byte[] keyData = new byte[keyLength];
			int havePutKeyLength = 0;
			
			if (key.getmKeyIndex() != -1)
			{
				keyData[havePutKeyLength++] = ((byte) key.getmKeyIndex());
			}
			keyData[havePutKeyLength++] = ((byte) key.getFlag());
			keyData[havePutKeyLength++] = ((byte) key.getType());
			byte[] textLen = ByteUtils.int2BCDByteArray(key.getText().length);
			byte[] checkLen = ByteUtils.int2BCDByteArray(key.getCheckValue().length);
			// Only index 1 of each two-byte length encoding is written, one byte per length.
			keyData[havePutKeyLength++] = textLen[1];
			System.arraycopy(key.getText(), 0, keyData, havePutKeyLength, key.getText().length);
			havePutKeyLength += key.getText().length;
			keyData[havePutKeyLength++] = checkLen[1];
			System.arraycopy(key.getCheckValue(), 0, keyData, havePutKeyLength, key.getCheckValue().length);
			
			workingKeys.add(keyData);
		}
		
		byte[] data = new byte[dataLength];
		// The header holds the owner and the count of encoded keys, each cut to one byte. Key
		// blocks follow in array order.
		data[0] = ((byte) parameter.getOwner());
		data[1] = ((byte) workingKeys.size());
		int havePutDataLength = lengthWithoutKeys;
		for (byte[] t : workingKeys)
		{
			System.arraycopy(t, 0, data, havePutDataLength, t.length);
			havePutDataLength += t.length;
		}
		
		return data;
	}
}
