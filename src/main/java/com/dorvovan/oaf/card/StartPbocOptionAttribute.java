package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;

/**
 * Options of a PBOC (EMV) start: the qPBOC fields plus the serial number (DF73, ASCII) and the
 * TEK2 text. Without TEK2 text the reader runs the flow, with it the local kernel does.
 */
public class StartPbocOptionAttribute extends PbocQPBOCProcessAttribute {
    private String senNO;
    private byte[] TEK2_TEXT;

    public void setSenNO(String senNO) {
        this.senNO = senNO;
    }

    public byte[] getTEK2_TEXT() {
        return TEK2_TEXT;
    }

    public void setTEK2_TEXT(byte[] TEK2_TEXT) {
        this.TEK2_TEXT = TEK2_TEXT;
    }

    @Override
    public byte[] getTlv() {
        byte[] tlv = super.getTlv();
        if (senNO == null) {
            return tlv;
        }
        byte[] value = ByteUtils.string2ASCIIByteArray(senNO);
        byte[] result = new byte[tlv.length + 3 + value.length];
        System.arraycopy(tlv, 0, result, 0, tlv.length);
        result[tlv.length] = (byte) 0xDF;
        result[tlv.length + 1] = 0x73;
        result[tlv.length + 2] = (byte) value.length;
        System.arraycopy(value, 0, result, tlv.length + 3, value.length);
        return result;
    }
}
