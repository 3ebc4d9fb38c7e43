/*
 * Splits a 48-byte key check reply into three 16-byte check values, TEK1CV, TEK2CV and TDKCV, in
 * that order.
 */
package com.dorvovan.oaf.key;

/**
 * 校验KEY参数对象
 */
public class CheckKeyResult
{
	/**
	 * 构造器，根据字节数组生产一个对象
	 * 
	 * @param result 校验KEY返回的字节数组，长度为48时解析
	 */
    public CheckKeyResult(byte[] result)
    {
        init(result);
    }

    private void init(byte[] result)
    {
        // Any other length, including an empty array, leaves all three arrays as allocated and
        // unchanged; a null array throws here.
        if( result.length == 48 )
        {
            // TEK1CV
            System.arraycopy(result, 0, enc_tek1, 0, 16);
            // TEK2CV
            System.arraycopy(result, 16, enc_tek2, 0, 16);
            // TDKCV
            System.arraycopy(result, 32, enc_tdk, 0, 16);
        }
    }

	/**
	 * 取TEK1CV
	 * 
	 * @return 返回byte[]
	 */
	public byte[] getEnc_tek1()
	{
		return enc_tek1;
	}

	/**
	 * 取TEK2CV
	 * 
	 * @return 返回byte[]
	 */
	public byte[] getEnc_tek2()
	{
		return enc_tek2;
	}

	/**
	 * 取TDKCV
	 * 
	 * @return 返回byte[]
	 */
	public byte[] getEnc_tdk()
	{
		return enc_tdk;
	}

	byte[] enc_tek1 = new byte[16];
	byte[] enc_tek2 = new byte[16];
	byte[] enc_tdk = new byte[16];
}
