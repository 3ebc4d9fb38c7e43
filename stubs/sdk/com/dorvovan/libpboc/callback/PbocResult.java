// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.callback;

public class PbocResult {
    private final byte[] response;

    public PbocResult(byte[] response) {
        this.response = response;
    }

    public byte[] getResponse() {
        return response;
    }
}
