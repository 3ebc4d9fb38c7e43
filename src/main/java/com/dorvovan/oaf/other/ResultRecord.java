/*
 * Parses a record reply: byte 0 is the total, byte 1 the index, bytes 2–3 the record length, then
 * the record bytes.
 */
package com.dorvovan.oaf.other;

import com.dorvovan.common.ByteUtils;

public class ResultRecord {

    private int total;      /** 总条数  1 字节*/
    private int index;      /** 当前索引  1 字节*/
    private byte[] record;  /** record数据 2 字节长度标识 包 */

    public ResultRecord(byte[] data) {
        init(data);
    }

    private void init(byte[] data) {
        // Null or input under 4 bytes yields an empty record with total and index left at 0.
        if (data == null || data.length < 4) {
            this.record = new byte[0];
            return;
        }
        total = data[0];
        index = data[1];
        int len = ByteUtils.bcdByteArray2Int(data[2],data[3]);
        // The length is clamped to the bytes present, so a 10-byte input declaring 20 yields a
        // 6-byte record.
        len = Math.max(0, Math.min(len, data.length - 4));

        byte[] record = new byte[len];

        System.arraycopy(data,4,record,0,len);
        this.record = record;
    }

    public int getTotal() {
        return total;
    }

    public byte[] getRecord() {
        return record;
    }

    public int getIndex() {
        return index;
    }

}
