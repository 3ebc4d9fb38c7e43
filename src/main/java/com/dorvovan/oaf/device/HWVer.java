package com.dorvovan.oaf.device;

/**
 * Raw reply payload of the reader.
 */
public class HWVer {
    private byte[] data;

    public HWVer(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
