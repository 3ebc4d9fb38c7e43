package com.dorvovan.oaf.device;

/**
 * Raw reply payload of the reader.
 */
public class DateTime {
    private byte[] data;

    public DateTime(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
