// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.callback;

import com.dorvovan.libpboc.Status;

public class ConfirmCardNoResult {
    private final Status status;

    public ConfirmCardNoResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
