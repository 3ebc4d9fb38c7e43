// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.callback;

import com.dorvovan.libpboc.Status;

public class SelAppResult {
    private final Status status;
    private final int index;

    public SelAppResult(Status status, int index) {
        this.status = status;
        this.index = index;
    }

    public Status getStatus() {
        return status;
    }

    public int getIndex() {
        return index;
    }
}
