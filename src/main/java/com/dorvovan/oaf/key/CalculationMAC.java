package com.dorvovan.oaf.key;

/**
 * 计算MAC对象
 */
public class CalculationMAC
{
	/**
	 * 常量：0=无 1=X99 2=X919 3=ECB 4=X9606
	 */
	public static final int MAC_NONE = 0x00;
	/**
	 * Values for macType, each sent as a single byte.
	 */
	public static final int MAC_X99 = 0x01;
	public static final int MAC_X919 = 0x02;
	public static final int MAC_ECB = 0x03;
	public static final int MAC_X9606 = 0x04;

	/**
	 * 常量：0=无证书 1=X509证书
	 */
	public static final int CERTIFICATE_NONE = 0x00;
	public static final int CERTIFICATE_X509 = 0x01;
	
	/**
	 * 常量：1=TDES 2=DES
	 */
	public static final int TDES = 0x01;
	public static final int DES = 0x02;

	/**
	 * 构造器，根据输入值创建对象
	 * 
	 * @param keyOwner 主密钥索引
     * @param macType 计算mac方式： 0=无 1=X99 2=X919 3=ECB 4=X9606
     * @param certificateFormat 证书方式：0=无证书 1=X509证书
     * @param bytes 数据
	 */
	public CalculationMAC(int keyOwner,
                          int macType,
                          int certificateFormat,
                          byte[] bytes)
	{
		// desMode is not set here, so it reads 0, which matches neither TDES (1) nor DES (2).
		this.keyOwner = keyOwner;
        this.macType = macType;
        this.certificateFormat = certificateFormat;
        this.text = bytes;
	}

	/**
	 * 构造器，根据输入值创建对象
	 * 
	 * @param keyOwner 主密钥索引
     * @param macType 计算mac方式： 0=无 1=X99 2=X919 3=ECB 4=X9606
     * @param certificateFormat 证书方式：0=无证书 1=X509证书
     * @param bytes 数据
     * @param desMode 算法类型：1=TDES 2=DES
	 */
	public CalculationMAC(int keyOwner,
                          int macType,
                          int certificateFormat,
                          byte[] bytes,
                          int desMode)
	{
		// Same as the four-argument form, but also records desMode: 1 for TDES or 2 for DES.
		this.keyOwner = keyOwner;
        this.macType = macType;
        this.certificateFormat = certificateFormat;
        this.text = bytes;
        this.desMode = desMode;
	}

	public int getKeyOwner()
	{
		return keyOwner;
	}

	public int getMacType()
	{
		return macType;
	}

	public int getCertificateFormat()
	{
		return certificateFormat;
	}

	/**
	 * Returns the array passed to the constructor, not a copy.
	 */
	public byte[] getText()
	{
		return text;
	}

	public int getDesMode()
	{
		return desMode;
	}

	private int keyOwner;
	private int macType;
	private int certificateFormat;
	private byte[] text;
	private int desMode;
}
