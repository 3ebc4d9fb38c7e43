package com.dorvovan.oaf.device;

/**
 * Raw reply payload of the reader.
 */
public class EchoInfo {
    private byte[] data;

    public EchoInfo(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
