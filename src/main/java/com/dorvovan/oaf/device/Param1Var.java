package com.dorvovan.oaf.device;

/**
 * One operation byte followed by a variable part, sent as given (no length is added).
 */
public class Param1Var {
    private byte op;
    private byte[] var;

    public Param1Var(byte op, byte[] var) {
        this.op = op;
        this.var = var;
    }

    public byte[] toBytes() {
        byte[] data = new byte[1 + var.length];
        data[0] = op;
        System.arraycopy(var, 0, data, 1, var.length);
        return data;
    }
}
