package com.dorvovan.common;

/**
 * 帧校验：CRC-16，多项式 0x8005，初值 0，不反射，无异或输出，高字节在前。
 */
public class CRC16 {

    /** buf[from..to) 的 CRC，返回 {高字节, 低字节} */
    public static byte[] Crc16CCITT(byte[] buf, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (buf[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
