/*
 * Carries one success flag, read through isOK.
 */
package com.dorvovan.oaf.device;

public class SetSNResult {
    private boolean ok;

    public SetSNResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOK() {
        return ok;
    }
}
