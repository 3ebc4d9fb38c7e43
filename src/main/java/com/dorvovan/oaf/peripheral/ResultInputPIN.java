/*
 * Parses a PIN entry reply: byte 0 is the result, byte 1 the encryption type, byte 2 the PIN data
 * length, and the PIN data follows. The no-argument constructor lets callers fill the fields
 * through setters instead.
 */
package com.dorvovan.oaf.peripheral;

import android.util.Log;

import com.dorvovan.common.ByteUtils;

public class ResultInputPIN {

    private int result;     /** result */
    private int codec;      /** encryptionType */
    private byte[] data= null;       /** pin data */

    public ResultInputPIN(byte[] readBytes) {
        init(readBytes);
    }

    public ResultInputPIN() {

    }

    private void init(byte[] readBytes) {
        // Input under 2 bytes leaves result and codec at 0 and data null; exactly 2 bytes also
        // leaves data null.
        if (readBytes.length >= 2) {
            // Bytes are signed, so values above 0x7F become negative ints.
            result = readBytes[0];
            codec = readBytes[1];
            if (readBytes.length >= 3) {
                // The array holds len bytes, or the trailing bytes when fewer. With 8 trailing
                // bytes and len 6, the last 2 are dropped.
				int len = ByteUtils.bcdByteArray2Int((byte)0,readBytes[2]);
                byte[] pinData = new byte[Math.min(len,readBytes.length-3)];
                Log.e("len","len:"+len);
                System.arraycopy(readBytes, 3, pinData, 0, Math.min(len,readBytes.length-3));
                data = pinData;
            }

        }
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public int getCodec() {
        return codec;
    }

    public byte[] getData() {
        return data;
    }
}
