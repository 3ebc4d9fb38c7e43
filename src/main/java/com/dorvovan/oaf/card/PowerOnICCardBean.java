/*
 * Parses a power-on reply: the first byte is the state; when it is 0, a one-byte length, that many
 * ATR bytes stored as hex text, and the card type byte follow; otherwise the card type is read
 * from index 2.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;

public class PowerOnICCardBean {
    private int state;
    private String atrData = "";
    private int icCardType;

    public PowerOnICCardBean() {}

    public PowerOnICCardBean(byte[] data) {
        init(data);
    }

    private void init(byte[] data) {
        state = data[0];
        if (data[0] == 0) {
            int offset = 1;
            // For example {0, 0x02, a, b, t} gives length 2, ATR from a and b, and the type t at
            // index 4.
            int len = ByteUtils.bcdByteArray2Int((byte)0,data[offset]);
            byte[] temp = new byte[len];
            offset++;
            System.arraycopy(data,offset,temp,0,len);
            this.atrData = ByteUtils.byteArray2HexString(temp);
            this.icCardType = data[offset+len];
        } else {
            this.icCardType = data[2];
        }
    }

    public void setState(int state) {
    this.state = state;
    }

    public void setAtrData(String atrData) {
    this.atrData = atrData;
    }

    public void setIcCardType(int icCardType) {
    this.icCardType = icCardType;
    }

    public int getState() {
        return state;
    }

    public String getAtrData() {
        return atrData;
    }

    public int getIcCardType() {
        return icCardType;
    }

}
