/*
 * Asks for amount or PIN entry. The two PIN forms differ only in whether the account number is a
 * String or raw bytes.
 */
package com.dorvovan.oaf.apiv2;

public interface RequestPeripheralInterface {
    void requestAppointInputPIN(int timeout, int pinBlockType, int pinLen, int keyIndex, int androidKeyIndex, String accountNo);
    void requestAppointInputPIN(int timeout, int pinBlockType, int pinLen, int keyIndex, int androidKeyIndex, byte[] accountNo);
    void requestAppointInputAmount(int timeout, int type, int len, int keyIndex, int timeout2);
}
