package com.dorvovan.oaf.device;

/**
 * Result of switching the reader's Bluetooth on or off.
 */
public class BtOp {
    private byte result;

    public BtOp(byte result) {
        this.result = result;
    }

    public byte getResult() {
        return result;
    }
}
