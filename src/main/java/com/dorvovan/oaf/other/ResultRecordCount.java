/*
 * Reads two counts from the first four bytes, online from bytes 0–1 and offline from bytes 2–3;
 * shorter input throws ArrayIndexOutOfBoundsException.
 */
package com.dorvovan.oaf.other;

import com.dorvovan.common.ByteUtils;

public class ResultRecordCount {

    private int online; /** 联机交易  2 字节 */
    private int offline;/** 脱机交易  2 字节 */

    public ResultRecordCount(byte[] data) {
        online = ByteUtils.byte2int(data[0],data[1]);
        offline = ByteUtils.byte2int(data[2],data[3]);

    }

    public int getOnline() {
        return online;
    }

    public int getOffline() {
        return offline;
    }

}
