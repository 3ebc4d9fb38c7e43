package com.dorvovan.oaf.key;

/**
 * Parameters for one encrypt or decrypt request.
 */
public class EncryptionDecrypt
{
	/**
	 * 常量：0=加密 1=解密
	 */
	public static final int OP_ENCRYPTION = 0x00;
	public static final int OP_DECRYPT = 0x01;

	/**
	 * 常量：0=3DES 1=DES 2=SM4 3=RSA 4=SM2 0xFF=默认
	 */
	public static final int ALGORITHM_3DES  = 0x00;
	public static final int ALGORITHM_DES  = 0x01;
	public static final int ALGORITHM_SM4 = 0x02;
	public static final int ALGORITHM_RSA = 0x03;
	public static final int ALGORITHM_SM2 = 0x04;
	/**
	 * 0xFF does not fit a signed Java byte, so narrowing it gives -1.
	 */
	public static final int ALGORITHM_DEFAULT  = 0xFF;

	/**
	 * 常量：1=PIK 2=TMK 3=TDK
	 */
	public static final int KEY_PIK = 0x01;
	public static final int KEY_TMK = 0x02;
	public static final int KEY_TDK = 0x03;
	/**
	 * Accepted as a key type in addition to PIK, TMK and TDK, though the constructor docs do not
	 * list it.
	 */
	public static final int KEY_PRIVATE = 0xD0;

	/**
	 * 构造器
	 * 
	 * @param op 01-解密；00-加密
     * @param algorithmType 算法类型：0=3DES 1=DES 2=SM4 3=RSA 4=SM2
     * @param keyType 密钥类型：1=PIK  2=TMK  3=TDK
     * @param keyOwner 密钥索引
     * @param initVector 初始化向量IV
     * @param text 需要加密或解密的数据
	 */
	public EncryptionDecrypt(int op,
                                    int algorithmType,
                                    int keyType,
                                    int keyOwner,
                                    byte[] initVector,
                                    byte[] text)
	{
		this.op = op;
        this.algorithmType = algorithmType;
        this.keyType = keyType;
        this.keyOwner = keyOwner;
        this.initVector = initVector;
        this.text = text;
	}

	/**
	 * 构造器（不带密钥类型和初始化向量）
	 *
	 * @param op 01-解密；00-加密
	 * @param algorithmType 算法类型：0=3DES 1=DES 2=SM4 3=RSA 4=SM2
	 * @param keyOwner 密钥索引
	 * @param text 需要加密或解密的数据
	 */
    public EncryptionDecrypt(int op,
                                    int algorithmType,
                                    int keyOwner,
                                    byte[] text)
    {
        // keyType stays 0, which matches none of the KEY_ constants, and initVector stays null.
        // Readers of this object must allow for both.
        this.op = op;
        this.algorithmType = algorithmType;
        this.keyOwner = keyOwner;
        this.text = text;
    }

	public int getOp()
	{
		return op;
	}

	public int getAlgorithmType()
	{
		return algorithmType;
	}

	public int getKeyType()
	{
		return keyType;
	}

	public int getKeyOwner()
	{
		return keyOwner;
	}

	/**
	 * Null when the object was built with the four-argument constructor.
	 */
	public byte[] getInitVector()
	{
		return initVector;
	}

	public byte[] getText()
	{
		return text;
	}

	private int op;
	private int algorithmType;
	private int keyType;
	private int keyOwner;
	private byte[] initVector;
	private byte[] text;
}
