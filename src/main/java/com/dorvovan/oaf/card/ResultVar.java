package com.dorvovan.oaf.card;

/**
 * PBOC start reply: the var is the whole payload, laid out as PbocResult's response.
 */
public class ResultVar {
    private byte[] var;

    public ResultVar(byte[] var) {
        this.var = var;
    }

    public byte[] getVar() {
        return var;
    }
}
