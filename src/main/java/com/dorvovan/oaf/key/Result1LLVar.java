/*
 * Reads the variable part of a device reply after Result1 has received the whole array; byte 0 is
 * not read here. Byte 1, or bytes 1 and 2 when lenFlag is not 1, give a length decoded by
 * ByteUtils. The bytes after it are copied into var, cut to what the array really holds.
 */
package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

/**
 * 返回包含一个类型标志和一个变长参数的对象
 */
public class Result1LLVar extends Result1
{
    /**
     * 标识返回什么类型的byte[]
     */
    public enum INSTRUCTION {
        SET_PUBLIC_KEY,//设置公钥
        SET_AID,//设置AID
        UPDATE_MASTER_KEY,//更新主密钥
        UPDATE_WORKING_KEY,//更新工作密钥
        DEVICE_CHECK_MAC,//设备校验Mac
        SET_PK_CERTIFICATE,//保存公钥证书
        DEVICE_DESBYTMSKEY,//将操作后的数据或密钥使用TMS密钥解密
        TERMINAL_SET_ATTRIBUTE;//设置终端属性
    }

    /**
     * 构造器，根据输入字节数据创建一个对象
     *
     * @param result 字节数组，不能为null
     * @param lenFlag 变长部分使用的长度标志，1表示1字节长度，其他表示2字节长度
     */
    public Result1LLVar(byte[] result, int lenFlag)
    {
        super(result);
        // Must be set before check runs; the field initializer of 2 only holds until this line.
        this.lenFlag = lenFlag;
        this.check(result);
    }
    /**
     * 构造器，根据输入字节数据创建一个对象
     *
     * @param result 字节数组，不能为null
     * @param lenFlag 变长部分使用的长度标志，1表示1字节长度，其他表示2字节长度
     * @param instruction 标识调用的方法，根据该类型解析返回值数组
     */
    public Result1LLVar(byte[] result, int lenFlag, INSTRUCTION instruction)
    {
        super(result);
        this.lenFlag = lenFlag;
        this.instruction=instruction;
        this.check(result);
    }

    /**
     * 根据长度标志解析输入字节数组中的可变长度部分，长度不足时不解析
     *
     * @param result 字节数组，不能为null
     */
    protected void check(byte[] result)
    {
        if (lenFlag == 1)
        {
            // Too short to hold a length, so length stays 0 and var null.
            if (result.length < 2)
            {
                return;
            }
            length = ByteUtils.bcdByteArray2Int((byte) 0, result[1]);
            // When the decoded length is not positive, var stays null and length keeps that value.
            if (length > 0)
            {
                // Clips the decoded length to the bytes present; e.g. 20 with a 10-byte array and
                // lenFlag 1 gives min(20, 8) = 8, copied from index 2.
                length = Math.min(length, result.length - 2);
                var = new byte[length];
                System.arraycopy(result, 2, var, 0, length);
            }
        }
        else
        {
            if (result.length < 3)
            {
                return;
            }
            length = ByteUtils.bcdByteArray2Int(result[1], result[2]);
            if (length > 0)
            {
                length = Math.min(length, result.length - 3);
                var = new byte[length];
                System.arraycopy(result, 3, var, 0, length);
            }
        }
    }

    /**
     * 获取返回的字节数据的真实长度
     *
     * @return 返回的字节数据的真实长度
     */
    public int getLength()
    {
        return length;
    }

    /**
     * 获取实际返回的可变长度部分的字节数据
     *
     * @return 实际返回的可变长度部分的字节数据
     */
    public byte[] getVar()
    {
        return var;
    }

    private int lenFlag = 2;
    /**
     * 发送的指令类型
     */
    private INSTRUCTION instruction;
    private int length;
    private byte[] var;
    /**
     * 对应调用的方法
     * @return 返回调用的方法
     */
    public INSTRUCTION getInstruction() {
        return instruction;
    }
}
