package com.dorvovan.oaf.card;

/**
 * IC card slot state: byte 0 of the reply.
 */
public class ICCardState {
    private int state = -1;

    public ICCardState(byte[] data) {
        if (data.length > 0) state = data[0];
    }

    public int getState() {
        return state;
    }
}
