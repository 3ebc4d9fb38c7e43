/*
 * Holds one success flag for a display reply.
 */
package com.dorvovan.oaf.device;

public class ShowMultiLineResult {
    private boolean ok;

    public ShowMultiLineResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOK() {
        return ok;
    }
}
