/*
 * Parses a fixed-layout device information reply in one constructor pass, reading each field at a
 * hard-coded offset. Version and serial fields are decoded as UTF-8 and trimmed. terminalNum and
 * theThirdCASN go through ByteUtils ASCII decoding. deviceConfig is a binary string of byte 1, and
 * randomNum is a hex string of the last eight bytes. The buffer must hold at least 116 bytes,
 * offsets 0 to 115, or an array copy or index throws before the object exists.
 */
package com.dorvovan.oaf.device;

import com.dorvovan.common.ByteUtils;

import java.io.UnsupportedEncodingException;

/**
 * 设备信息
 */
public class DeviceInfo extends Status
{
    /**
     * 构造器，根据byte数组获取对象
     *
     * @param buff 存储设备信息的bytes数组
     */
    public DeviceInfo(byte[] buff)
    {
        // 是否出厂化
        personalized = buff[0] == 0x00;
        // 设备配置
        deviceConfig = ByteUtils.byte2BinaryString(buff[1]);

        // 设备sn号
        byte[] tempByte = new byte[16];
        // Bytes 2 to 17 hold the serial number; trim() drops leading and trailing chars up to
        // U+0020, so space or zero-byte padding in the 16-byte field is removed.
        System.arraycopy(buff, 2, tempByte, 0, 16);
        try
        {
            sn = new String(tempByte, "UTF-8").trim();
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice; if it were, sn would stay null.
            e.printStackTrace();
        }


        // 应用版本
        tempByte = new byte[20];
        System.arraycopy(buff, 18, tempByte, 0, 20);
        try
        {
            appVersion = new String(tempByte, "UTF-8").trim();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // 固件版本
        tempByte = new byte[20];
        System.arraycopy(buff, 38, tempByte, 0, 20);
        try
        {
            firmwareVersion = new String(tempByte, "UTF-8").trim();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // 引导程序版本
        tempByte = new byte[20];
        System.arraycopy(buff, 58, tempByte, 0, 20);
        try
        {
            bootVersion = new String(tempByte, "UTF-8").trim();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // 终端号
        tempByte = new byte[8];
        System.arraycopy(buff, 78, tempByte, 0, 8);
        terminalNum = ByteUtils.asciiByteArray2String(tempByte);

        // 第三方CA配置
        theThirdCAConfig = buff[86];

        // 第三方SN号
        tempByte = new byte[20];
        System.arraycopy(buff, 87, tempByte, 0, 20);
        theThirdCASN = ByteUtils.asciiByteArray2String(tempByte);

        // 密钥种子
        encryKeyType = buff[107];

        // 随机因子
        tempByte = new byte[8];
        // These eight bytes at 108 to 115 end the layout, so byte 115 is the last one the
        // constructor needs.
        System.arraycopy(buff, 108, tempByte, 0, 8);
        randomNum = ByteUtils.byteArray2HexString(tempByte);
    }

    public String getTerminalNum()
    {
        return terminalNum;
    }

    public int getTheThirdCAConfig()
    {
        return theThirdCAConfig;
    }

    public String getTheThirdCASN()
    {
        return theThirdCASN;
    }

    public int getEncryKeyType()
    {
        return encryKeyType;
    }

    public String getRandomNum()
    {
        return randomNum;
    }

    public Boolean getPersonalized()
    {
        return personalized;
    }

    public String getDeviceConfig()
    {
        return deviceConfig;
    }

    public String getSn()
    {
        return sn;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public String getFirmwareVersion()
    {
        return firmwareVersion;
    }

    public String getBootVersion()
    {
        return bootVersion;
    }

    private Boolean personalized;
    private String deviceConfig;
    private String sn;
    private String appVersion;

    private String firmwareVersion;
    private String bootVersion;

    private String terminalNum;
    /**
     * Byte 86 is widened from a signed byte, so 0x80 to 0xFF read back as negative ints, e.g. 0xFF
     * gives -1; encryKeyType from byte 107 behaves the same.
     */
    private int theThirdCAConfig;
    private String theThirdCASN;
    private int encryKeyType;//密钥种子
    private String randomNum;

}
