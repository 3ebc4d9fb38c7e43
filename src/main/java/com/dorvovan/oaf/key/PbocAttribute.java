package com.dorvovan.oaf.key;

/**
 * 获取PBOC参数返回结果对象
 */
public class PbocAttribute
{
	/**
     * 获取标记类型
     *
     * @return
     * 		0x01. 公钥信息
     * 		0x02. AID信息
     * 		0x03. 更新主密钥
     * 		0x04. 更新工作密钥
     */
	public byte getOperationCode()
    {
        return operationCode;
    }

    /**
     * 获取PBOC的tlv参数对象
     *
     * @return PBOC的tlv参数字节数组
     */
    public byte[] getTlv()
    {
        return tlv;
    }

    /**
     * @param operationCode
     *            操作码
     * @param tlv
     *            参数为TLV格式的对象
     */
    public PbocAttribute(byte operationCode, byte[] tlv)
    {
        this.operationCode = operationCode;
        this.tlv = tlv;
    }

    /**
     * @param tlv
     *            参数为TLV格式的对象
     */
    public PbocAttribute(byte[] tlv)
    {
        // operationCode stays 0 here, which matches none of the listed codes.
        this.tlv = tlv;

    }

    /**
     * @param operationCode
     *            操作码
     */
    public PbocAttribute(byte operationCode)
    {
        // tlv stays null here, so getTlv returns null.
        this.operationCode = operationCode;
    }

    private byte operationCode;
    private byte[] tlv;
}
