/*
 * Builds the command bytes of a TMS-key encrypt or decrypt request from an EncryptionDecrypt in
 * one fixed pass.
 */
package com.dorvovan.oaf.key;

import com.dorvovan.common.ByteUtils;

/**
 * Serializes an EncryptionDecrypt: [op][algorithm][key type][key owner][iv len][iv][BCD len 2][text].
 */
public class DesTmsKeyTranBytes {
    public static byte[] toBytes(EncryptionDecrypt p) {
        // A null vector is sent as length 0 with no vector bytes.
        byte[] iv = p.getInitVector() == null ? new byte[0] : p.getInitVector();
        byte[] text = p.getText();
        // There are 7 fixed bytes: four header bytes, the vector length byte and two length bytes.
        // An 8-byte vector with 16 bytes of text gives 31 bytes.
        byte[] data = new byte[7 + iv.length + text.length];
        data[0] = (byte) p.getOp();
        data[1] = (byte) p.getAlgorithmType();
        data[2] = (byte) p.getKeyType();
        data[3] = (byte) p.getKeyOwner();
        // The vector length must fit in one byte.
        data[4] = (byte) iv.length;
        System.arraycopy(iv, 0, data, 5, iv.length);
        // Only the first two bytes of the BCD result are written.
        byte[] len = ByteUtils.int2BCDByteArray(text.length);
        data[5 + iv.length] = len[0];
        data[6 + iv.length] = len[1];
        System.arraycopy(text, 0, data, 7 + iv.length, text.length);
        return data;
    }
}
