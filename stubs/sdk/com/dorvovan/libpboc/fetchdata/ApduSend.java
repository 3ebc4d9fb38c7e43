// Stand-in for the EMV kernel library's event bean (the native kernel is not available).
package com.dorvovan.libpboc.fetchdata;

/**
 * An APDU the kernel sends to the card, in hex: two bytes of extension, then the command.
 */
public class ApduSend {
    private final String apduData;

    public ApduSend(String apduData) {
        this.apduData = apduData;
    }

    public String getApduData() {
        return apduData;
    }
}
