/*
 * Packs a MasterKey as owner, algorithm ID, an optional decMKeyDes byte, a two-byte text length
 * and the key text; the second form also appends a one-byte check value length and the check
 * value.
 */
package com.dorvovan.oaf.key;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;

/**
 * 转换主密钥参数对象为字节数组
 */
public class MasterKeyTranBytes
{
	private static final int lengthWithoutText = 4;
	
	public static byte[] toBytes(MasterKey parameter)
	{
		int textLength = parameter.getText().length;
		
		// decMKeyDes is 100 (0x64) when left at its default, as with the three-argument MasterKey
		// constructor, and then no byte is sent; e.g. decMKeyDes 1 with 16 text bytes gives 4 + 16
		// + 1 = 21.
		byte[] data = new byte[parameter.getDecMKeyDes() != 100 ? 
								lengthWithoutText + textLength + 1 : lengthWithoutText + textLength];
		
		data[0] = ((byte) parameter.getOwner());
		// For a MasterKey built with the five-argument constructor, algorithmID was never set and
		// is sent as 0.
		data[1] = ((byte) parameter.getAlgorithmID());
		int havePutDataLength = 2;
		if (parameter.getDecMKeyDes() != 100)
		{
			data[2] = ((byte) parameter.getDecMKeyDes());
			havePutDataLength++;
		}
		byte[] temp = ByteUtils.int2BCDByteArray(textLength);
		data[havePutDataLength++] = temp[0];
		data[havePutDataLength++] = temp[1];
		System.arraycopy(parameter.getText(), 0, data, havePutDataLength, textLength);
		
		return data;
	}
	
	public static byte[] toBytes(MasterKey parameter, byte[] checkValue)
	{
		int textLength = parameter.getText().length;
		
        // The string form of an int is never empty, so this form always includes the decMKeyDes
        // byte, 100 included, giving textLength + checkValue.length + 6 bytes.
        byte[] data = new byte[!TextUtils.isEmpty("" + parameter.getDecMKeyDes()) ? 
        						lengthWithoutText + 1 + textLength + checkValue.length + 1 :
        						lengthWithoutText + 1 + textLength + checkValue.length];
        
        data[0] = ((byte) parameter.getOwner());
        data[1] = ((byte) parameter.getAlgorithmID());
        int havePutDataLength = 2;
        if (!TextUtils.isEmpty("" + parameter.getDecMKeyDes()))
        {
            data[2] = ((byte) parameter.getDecMKeyDes());
            havePutDataLength++;
        }
        byte[] temp = ByteUtils.int2BCDByteArray(textLength);
        data[havePutDataLength++] = temp[0];
        data[havePutDataLength++] = temp[1];
        System.arraycopy(parameter.getText(), 0, data, havePutDataLength, textLength);
        // The checkValue length is one byte, so only its low 8 bits are sent. Example: a 16-byte text
        // with 8-byte checkValue gives 2 + 1 + 2 + 16 + 1 + 8 = 30 bytes.
        data[havePutDataLength + textLength] = ((byte) checkValue.length);
        havePutDataLength += (1 + textLength);
        System.arraycopy(checkValue, 0, data, havePutDataLength, checkValue.length);
        
        return data;
	}
}
