// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.callback;

import com.dorvovan.libpboc.Status;

public class InputPwdResult {
    private final Status status;
    private boolean bypass;

    public InputPwdResult(Status status) {
        this.status = status;
    }

    public InputPwdResult(Status status, boolean bypass) {
        this.status = status;
        this.bypass = bypass;
    }

    public void setIsBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public Status getStatus() {
        return status;
    }
}
