/*
 * Holds one CA public key record (RID, key index, algorithm indicators, modulus and exponent with
 * their lengths, checksum hash and expiry date) as mutable fields. Getters return the stored
 * arrays directly and setters store the caller's arrays as given, without copying or checking
 * lengths.
 */
package com.ralnonia.lib.utils;

import com.dorvovan.common.ByteUtils;

public class EmvCapk {

    private byte[] RID;
    private byte CA_PKIndex;
    private byte CA_PKAlgoIndicator;
    private byte CA_HashAlgoIndicator;
    /**
     * Length fields are set apart from the arrays, so LengthOfCAPKModulus can differ from
     * CAPKModulus.length, which is 248 after construction.
     */
    private int LengthOfCAPKModulus;
    private byte[] CAPKModulus;
    private int LengthOfCAPKExponent;
    private byte[] CAPKExponent;
    private byte[] ChecksumHash;
    /**
     * Starts as four zero bytes; the constructor leaves it alone.
     */
    private byte[] CAPKExpDate=new byte[]{0,0,0,0};



    /**
     * Allocates zero-filled buffers of 5, 248, 3 and 20 bytes; the array setters replace these
     * buffers rather than filling them.
     */
    public EmvCapk() {
        RID = new byte[5];
        CA_PKIndex = 0;
        CA_PKAlgoIndicator = 0;
        CA_HashAlgoIndicator = 0;
        LengthOfCAPKModulus = 0;
        CAPKModulus = new byte[248];
        LengthOfCAPKExponent = 0;
        CAPKExponent = new byte[3];
        ChecksumHash = new byte[20];
    }

    public byte[] getCAPKExpDate() {
        return CAPKExpDate;
    }

    public void setCAPKExpDate(byte[] capkExpDate) {
        // An 8-byte value is ASCII digits and is packed to BCD
        if(capkExpDate.length==8){
            this.CAPKExpDate = ByteUtils.asciiByteArray2BcdArray(capkExpDate);
        }else {
            this.CAPKExpDate = capkExpDate;
        }
        AppLogger.d("EMVCapk", "EMVCapk CAPKExpDate=" + ByteUtils.byteArray2HexStringWithSpace(this.CAPKExpDate));
    }

    public byte[] getCAPKExponent() {
        return CAPKExponent;
    }

    public void setCAPKExponent(byte[] cAPKExponent) {
        CAPKExponent = cAPKExponent;
    }

    public byte[] getCAPKModulus() {
        return CAPKModulus;
    }

    public void setCAPKModulus(byte[] cAPKModulus) {
        CAPKModulus = cAPKModulus;
    }

    public byte getCA_HashAlgoIndicator() {
        return CA_HashAlgoIndicator;
    }

    public void setCA_HashAlgoIndicator(byte cAHashAlgoIndicator) {
        CA_HashAlgoIndicator = cAHashAlgoIndicator;
    }

    public byte getCA_PKAlgoIndicator() {
        return CA_PKAlgoIndicator;
    }

    public void setCA_PKAlgoIndicator(byte cAPKAlgoIndicator) {
        CA_PKAlgoIndicator = cAPKAlgoIndicator;
    }

    public byte getCA_PKIndex() {
        return CA_PKIndex;
    }

    public void setCA_PKIndex(byte cAPKIndex) {
        CA_PKIndex = cAPKIndex;
    }

    public byte[] getChecksumHash() {
        return ChecksumHash;
    }

    public void setChecksumHash(byte[] checksumHash) {
        ChecksumHash = checksumHash;
    }

    public int getLengthOfCAPKExponent() {
        return LengthOfCAPKExponent;
    }

    public void setLengthOfCAPKExponent(int lengthOfCAPKExponent) {
        LengthOfCAPKExponent = lengthOfCAPKExponent;
    }

    public int getLengthOfCAPKModulus() {
        return LengthOfCAPKModulus;
    }

    public void setLengthOfCAPKModulus(int lengthOfCAPKModulus) {
        LengthOfCAPKModulus = lengthOfCAPKModulus;
    }

    public byte[] getRID() {
        return RID;
    }

    /**
     * The array is kept by reference, so later caller changes show through getRID.
     */
    public void setRID(byte[] rID) {
        RID = rID;
    }
}
