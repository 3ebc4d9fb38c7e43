package com.dorvovan.oaf.other;

/**
 * Names a transaction record by its id.
 */
public class GetRecord {
    private String uuid;

    public GetRecord(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
