package com.dorvovan.common;

// Interim CRC until the shared com.dorvovan.common lands: poly 0x8005, init 0, not reflected.
public class CRC16 {
    public static byte[] Crc16CCITT(byte[] buf, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (buf[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
