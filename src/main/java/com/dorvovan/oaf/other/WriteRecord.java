/*
 * Extends GetRecord's uuid with a record type and the record bytes, both stored as passed; the
 * type is meant to be TYPE_OFFLINE or TYPE_ONLINE, but the constructor accepts any int.
 */
package com.dorvovan.oaf.other;

public class WriteRecord extends GetRecord{

    public static final int TYPE_OFFLINE = 1;
    public static final int TYPE_ONLINE = 2;

    private int type;
    private byte[] record;



    public WriteRecord(String uuid,int type, byte[] record) {
        super(uuid);
        this.type = type;
        this.record = record;
    }

    public int getType() {
        return type;
    }

    public byte[] getRecord() {
        return record;
    }
}
