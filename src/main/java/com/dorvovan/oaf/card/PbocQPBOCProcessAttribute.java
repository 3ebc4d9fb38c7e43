/*
 * Holds six transaction parameters and serializes them with getTlv into one tag-length-value byte
 * string. Each field pairs with a fixed hex tag constant, and getTlv writes them in a fixed order:
 * the two hex amount strings with computed lengths, then four one-byte values. The no-argument
 * constructor supplies defaults, so getTlv can be called before any setter.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;

public class PbocQPBOCProcessAttribute {

    /**
     * Hex text; getTlv decodes it and writes the decoded byte count as the length, so the number
     * of digits given sets the value's length.
     */
    private String authAccount;
    private String authAccountOther;

    private int tradeType;
    private int customTradeType;
    private int pbocProcess;

    private int compulsoryOnlineId;

    /**
     * Hex tag strings, decoded to bytes by getTlv and written just before each length byte.
     */
    private final String authTag = "9F02";

    private final String authOtherTag = "9F03";

    private final String tradeTypeTag = "9C";

    private final String customTradeTypeTag = "DF7C";

    private final String pbocProcessTag = "DF71";

    private final String compulsoryOnlineIdTag = "DF72";


    public PbocQPBOCProcessAttribute() {
        authAccount = "000000000001";
        authAccountOther = "000000000000";
        tradeType = 0x00;
        customTradeType = 0x01;
        pbocProcess = 0x01;
        compulsoryOnlineId = 0x01;
    }


    public byte[] getTlv() {
        int index = 0;
        // The fixed 1024-byte scratch buffer holds the output until its final size is known; only
        // the first index bytes are copied out.
        byte[] buff = new byte[1024];
        byte[] temp = null;

        temp = ByteUtils.hexString2ByteArray(authTag);
        byte[] authValue = ByteUtils.hexString2ByteArray(authAccount);
        System.arraycopy(temp, 0, buff, index, temp.length);
        index += temp.length;
        // The length is a single byte, so only the low eight bits of the decoded byte count are
        // written.
        buff[index++] = (byte)(authValue.length);
        System.arraycopy(authValue, 0, buff, index, authValue.length);
        index += authValue.length;

        temp = ByteUtils.hexString2ByteArray(authOtherTag);
        byte[] otherValue = ByteUtils.hexString2ByteArray(authAccountOther);
        System.arraycopy(temp, 0, buff, index, temp.length);
        index += temp.length;
        buff[index++] = (byte)(otherValue.length);
        System.arraycopy(otherValue, 0, buff, index, otherValue.length);
        index += otherValue.length;

        temp = ByteUtils.hexString2ByteArray(tradeTypeTag);
        System.arraycopy(temp, 0, buff, index, temp.length);
        index += temp.length;
        // The int fields are written with a fixed length of 1 and only their low byte, so a value
        // of 0x1FF would go out as 0xFF.
        buff[index++] = (byte)1;
        buff[index++] = (byte)tradeType;

        temp = ByteUtils.hexString2ByteArray(customTradeTypeTag);
        System.arraycopy(temp, 0, buff, index, temp.length);
        index += temp.length;
        buff[index++] = (byte)1;
        buff[index++] = (byte)customTradeType;

        temp = ByteUtils.hexString2ByteArray(pbocProcessTag);
        System.arraycopy(temp, 0, buff, index, temp.length);
        index += temp.length;
        buff[index++] = (byte)1;
        buff[index++] = (byte)pbocProcess;

        temp = ByteUtils.hexString2ByteArray(compulsoryOnlineIdTag);
        System.arraycopy(temp, 0, buff, index, temp.length);
        index += temp.length;
        buff[index++] = (byte)1;
        buff[index++] = (byte)compulsoryOnlineId;

        // Trimming to index gives exactly the tags, length bytes and values written, with no
        // unused tail.
        byte[] result = new byte[index];
        System.arraycopy(buff, 0, result, 0, index);

        return result;
    }

    public String getAuthAccount() {
        return authAccount;
    }

    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    public String getAuthAccountOther() {
        return authAccountOther;
    }

    public void setAuthAccountOther(String authAccountOther) {
        this.authAccountOther = authAccountOther;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getCustomTradeType() {
        return customTradeType;
    }

    public void setCustomTradeType(int customTradeType) {
        this.customTradeType = customTradeType;
    }

    public int getPbocProcess() {
        return pbocProcess;
    }

    public void setPbocProcess(int pbocProcess) {
        this.pbocProcess = pbocProcess;
    }

    public int getCompulsoryOnlineId() {
        return compulsoryOnlineId;
    }

    public void setCompulsoryOnlineId(int compulsoryOnlineId) {
        this.compulsoryOnlineId = compulsoryOnlineId;
    }
}
