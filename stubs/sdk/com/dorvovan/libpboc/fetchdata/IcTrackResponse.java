// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.fetchdata;

import com.dorvovan.libpboc.Status;

/**
 * The card's answer in hex, or an error status.
 */
public class IcTrackResponse {
    private String respondData = "";
    private Status status = Status.OK;

    public IcTrackResponse(String respondData) {
        this.respondData = respondData;
    }

    public IcTrackResponse(Status status) {
        this.status = status;
    }

    public String getRespondData() {
        return respondData;
    }
}
