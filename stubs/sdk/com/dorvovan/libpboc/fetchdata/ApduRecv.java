// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.fetchdata;

import com.dorvovan.libpboc.Status;

/**
 * The card's answer in hex, or an error status.
 */
public class ApduRecv {
    private String respondData = "";
    private Status status = Status.OK;

    public ApduRecv(String respondData) {
        this.respondData = respondData;
    }

    public ApduRecv(Status status) {
        this.status = status;
    }

    public String getRespondData() {
        return respondData;
    }

    public Status getStatus() {
        return status;
    }
}
