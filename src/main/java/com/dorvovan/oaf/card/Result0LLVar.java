/*
 * Reads a two-byte length prefix and copies that many following bytes, clamped to what the array
 * holds; with fewer than two bytes or a zero length, var stays null.
 */
package com.dorvovan.oaf.card;

import com.dorvovan.common.ByteUtils;

public class Result0LLVar {
    private int length;
    private byte[] var;

    public Result0LLVar(byte[] data) {
        if (data.length >= 2) {
            length = ByteUtils.bcdByteArray2Int(data[0], data[1]);
            if (length > 0) {
                length = Math.min(length, data.length - 2);
                var = new byte[length];
                System.arraycopy(data, 2, var, 0, length);
            }
        }
    }

    public int getLength() {
        return length;
    }

    public byte[] getVar() {
        return var;
    }
}
