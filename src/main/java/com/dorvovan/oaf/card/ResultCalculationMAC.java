/*
 * Extends Result1's parsing with a MAC and a text block, each copied after its length prefix; they
 * are read only when the inherited state is 0, otherwise both stay null.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.key.Result1;

public class ResultCalculationMAC extends Result1 {
    private int macLength;
    private byte[] mac;

    private int textLength;
    private byte[] text;

    public ResultCalculationMAC(byte[] data) {
        super(data);
        if (state == 0) {
            // The MAC length is the single byte at index 1, so the text length prefix starts at 2
            // + macLength.
            macLength = ByteUtils.bcdByteArray2Int((byte)0,data[1]);
            mac = new byte[macLength];

            System.arraycopy(data, 2, mac, 0, macLength);

            textLength = ByteUtils.bcdByteArray2Int(data[2 + macLength], data[2 + macLength + 1]);
            text = new byte[textLength];

            System.arraycopy(data, 2 + macLength + 2, text, 0, textLength);
        }
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getText() {
        return text;
    }
}
