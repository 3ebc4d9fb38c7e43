package com.dorvovan.oaf.device;

/**
 * Result status of a reply bean; a bean starts as OK until its decoder says otherwise.
 */
public class Status {
    public static final int OK = 0;
    public static final int ERROR = 1;

    private int status = OK;

    public Status() {
    }

    public Status(int status) {
        this.status = status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasSuccess() {
        return status == OK;
    }
}
