// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.callback;

import com.dorvovan.libpboc.Status;

public class CerVerifyResult {
    private final Status status;

    public CerVerifyResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
