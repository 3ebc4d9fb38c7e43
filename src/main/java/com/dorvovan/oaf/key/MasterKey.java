package com.dorvovan.oaf.key;

/**
 * 主密钥参数对象
 */
public class MasterKey
{
    /**
     * 常量：0=TDES 1=DES
     */
    public static final int TDES = 0x00;
    public static final int DES = 0x01;

    /**
     * 构造器，根据输入值创建对象
     * 
     * @param keyOwner 主密钥索引
     * @param algorithmID 算法类型：0=TDES 1=DES
     * @param key 主密钥密文
     */
    public MasterKey(int keyOwner, int algorithmID, byte[] key)
    {
        // decMKeyDes keeps its 0x64 default, so MasterKeyTranBytes.toBytes(MasterKey) leaves that
        // byte out.
        this.owner = keyOwner;
        this.algorithmID = algorithmID;
        this.text = key;
    }

    /**
     * 构造器，根据输入值创建对象
     * 
     * @param owner 主密钥索引
     * @param text 主密钥密文
     * @param decMKeyIdx 用于解密该主密钥的主密钥索引
     * @param ownerDes 加密算法
     * @param decMKeyDes 解密主密钥密钥类型
     */
    public MasterKey(int owner, byte[] text, int decMKeyIdx, int ownerDes, int decMKeyDes)
    {
    	// algorithmID is not set here, so it reads 0, the TDES value.
    	this.owner = owner;
        this.text = text;
        this.decMKeyIdx = decMKeyIdx;
        this.ownerDes = ownerDes;
        this.decMKeyDes = decMKeyDes;
    }
    
    public int getOwner()
    {
        return owner;
    }

    public int getAlgorithmID()
    {
        return algorithmID;
    }

    public byte[] getText()
    {
        return text;
    }
    
    public int getDecMKeyIdx()
    {
        return decMKeyIdx;
    }

    public int getOwnerDes()
    {
        return ownerDes;
    }

    public int getDecMKeyDes()
    {
        return decMKeyDes;
    }
    
    private int owner;
    private int algorithmID;
    private byte[] text;
    private int decMKeyIdx;
    private int ownerDes;
    /**
     * 100 (0x64) is the "not set" value the serializer checks for, so a real value of 100 cannot
     * be sent.
     */
    private int decMKeyDes = 0X64;//默认值，表示未设置
}
