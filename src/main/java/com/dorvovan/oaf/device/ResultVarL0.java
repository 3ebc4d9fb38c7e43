package com.dorvovan.oaf.device;

/**
 * A reply with no length field: the var is the whole payload.
 */
public class ResultVarL0 {
    private byte[] var;

    public ResultVarL0(byte[] var) {
        this.var = var;
    }

    public byte[] getVar() {
        return var;
    }
}
