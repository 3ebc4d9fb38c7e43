package com.dorvovan.oaf.key;

/**
 * A reply whose first byte is the state (0 = ok); an empty reply counts as a failure.
 */
public class Result1 {
    protected int state;

    public Result1(byte[] data) {
        state = (data == null || data.length == 0) ? -1 : data[0];
    }

    public int getState() {
        return state;
    }
}
