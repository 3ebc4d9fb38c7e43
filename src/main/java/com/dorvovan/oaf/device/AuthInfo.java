/*
 * Turns the reply to an ICC card authentication into a Status that depends only on the first byte:
 * 0x00 gives OK, any other byte gives ERROR, and an empty array throws.
 */
package com.dorvovan.oaf.device;

/**
 * ICC卡认证信息对象
 */
public class AuthInfo extends Status
{
    /**
     * 构造器
     *
     * @param bytes 返回的包含认证信息的bytes数组
     */
    public AuthInfo(byte[] bytes)
    {
        super(OK);
        // 根据码值判断状态
        if(bytes[0] == 0x00)
        {
            this.setStatus(OK);
        }
        else
        {
            this.setStatus(ERROR);
        }
    }

    public byte[] getMacdata()
    {
        return macdata;
    }

    public byte[] getAuthdata()
    {
        return authdata;
    }

    private byte[] macdata;

    private byte[] authdata;
}
