package com.dorvovan.oaf.card;

/**
 * Check-card failure code: 0x00 cancelled, 0x10/0x11 read error, 0x21, 0x31 timeout or no reply.
 */
public class CheckCardError {
    private byte code;

    public CheckCardError(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
