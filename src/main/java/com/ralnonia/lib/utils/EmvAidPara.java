/*
 * Mutable holder for one AID parameter set, made of plain getters and setters over byte and
 * byte-array fields. Nothing here checks or derives values: each length field is set on its own,
 * and a setter keeps the caller's array.
 */
package com.ralnonia.lib.utils;

/**
 * AID参数，由DefaultAid从TLV解析后组装下发给内核；与EmvCapk一样保存传入的数组本身
 */
public class EmvAidPara {

    /**
     * AID_Length is separate from this array, and nothing keeps them equal, so both setters are
     * called together.
     */
    private byte[] AID;
    private int AID_Length;
    /**
     * Single-byte fields hold one raw byte. Since Java bytes are signed, values 0x80 to 0xFF read
     * back negative, so mask with 0xFF before widening.
     */
    private byte AppSelIndicator;
    private byte[] TermAppVer;
    private byte[] TAC_Default;
    private byte[] TAC_Online;
    private byte[] TAC_Denial;
    private byte[] TFL_Domestic;
    private byte[] ThresholdValueDomestic;
    private byte MaxTargetDomestic;
    private byte TargetPercentageDomestic;
    private byte[] TFL_International;
    private byte[] ThresholdValueInt;
    private byte MaxTargetPercentageInt;
    private byte TargetPercentageInt;
    /**
     * Stored as a byte apart from DDOL; for example, a 200-byte DDOL reads back as -56, and
     * lengths above 255 do not fit at all.
     */
    private byte DDOL_Length;
    private byte[] DDOL;
    private byte[] TermCap;
    private byte[] EC_TFL;
    private byte[] RFCVMLimit;
    private byte[] RFTransLimit;
    private byte[] RFOfflineLimit;
    private byte[] TrnCurrencyCode;
    private byte[] TermCountryCode;

    public byte[] getAID() {
        return AID;
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it are visible
     * through getAID.
     */
    public void setAID(byte[] aID) {
        AID = aID;
    }

    public int getAID_Length() {
        return AID_Length;
    }

    public void setAID_Length(int aID_Length) {
        AID_Length = aID_Length;
    }

    public byte getAppSelIndicator() {
        return AppSelIndicator;
    }

    public void setAppSelIndicator(byte appSelIndicator) {
        AppSelIndicator = appSelIndicator;
    }

    public byte[] getTermAppVer() {
        return TermAppVer;
    }

    public void setTermAppVer(byte[] termAppVer) {
        TermAppVer = termAppVer;
    }

    public byte[] getTAC_Default() {
        return TAC_Default;
    }

    public void setTAC_Default(byte[] tAC_Default) {
        TAC_Default = tAC_Default;
    }

    public byte[] getTAC_Online() {
        return TAC_Online;
    }

    public void setTAC_Online(byte[] tAC_Online) {
        TAC_Online = tAC_Online;
    }

    public byte[] getTAC_Denial() {
        return TAC_Denial;
    }

    public void setTAC_Denial(byte[] tAC_Denial) {
        TAC_Denial = tAC_Denial;
    }

    public byte[] getTFL_Domestic() {
        return TFL_Domestic;
    }

    public void setTFL_Domestic(byte[] tFL_Domestic) {
        TFL_Domestic = tFL_Domestic;
    }

    public byte[] getThresholdValueDomestic() {
        return ThresholdValueDomestic;
    }

    public void setThresholdValueDomestic(byte[] thresholdValueDomestic) {
        ThresholdValueDomestic = thresholdValueDomestic;
    }

    public byte getMaxTargetDomestic() {
        return MaxTargetDomestic;
    }

    public void setMaxTargetDomestic(byte maxTargetDomestic) {
        MaxTargetDomestic = maxTargetDomestic;
    }

    public byte getTargetPercentageDomestic() {
        return TargetPercentageDomestic;
    }

    public void setTargetPercentageDomestic(byte targetPercentageDomestic) {
        TargetPercentageDomestic = targetPercentageDomestic;
    }

    public byte[] getTFL_International() {
        return TFL_International;
    }

    public void setTFL_International(byte[] tFL_International) {
        TFL_International = tFL_International;
    }

    public byte[] getThresholdValueInt() {
        return ThresholdValueInt;
    }

    public void setThresholdValueInt(byte[] thresholdValueInt) {
        ThresholdValueInt = thresholdValueInt;
    }

    public byte getMaxTargetPercentageInt() {
        return MaxTargetPercentageInt;
    }

    public void setMaxTargetPercentageInt(byte maxTargetPercentageInt) {
        MaxTargetPercentageInt = maxTargetPercentageInt;
    }

    public byte getTargetPercentageInt() {
        return TargetPercentageInt;
    }

    public void setTargetPercentageInt(byte targetPercentageInt) {
        TargetPercentageInt = targetPercentageInt;
    }

    /**
     * Returns the raw signed byte; use getDDOL_Length() & 0xFF to get the length as a number from
     * 0 to 255.
     */
    public byte getDDOL_Length() {
        return DDOL_Length;
    }

    public void setDDOL_Length(byte dDOL_Length) {
        DDOL_Length = dDOL_Length;
    }

    public byte[] getDDOL() {
        return DDOL;
    }

    public void setDDOL(byte[] dDOL) {
        DDOL = dDOL;
    }

    public byte[] getTermCap() {
        return TermCap;
    }

    public void setTermCap(byte[] termCap) {
        TermCap = termCap;
    }

    public byte[] getEC_TFL() {
        return EC_TFL;
    }

    public void setEC_TFL(byte[] eC_TFL) {
        EC_TFL = eC_TFL;
    }

    public byte[] getRFCVMLimit() {
        return RFCVMLimit;
    }

    public void setRFCVMLimit(byte[] rFCVMLimit) {
        RFCVMLimit = rFCVMLimit;
    }

    public byte[] getRFTransLimit() {
        return RFTransLimit;
    }

    public void setRFTransLimit(byte[] rFTransLimit) {
        RFTransLimit = rFTransLimit;
    }

    public byte[] getRFOfflineLimit() {
        return RFOfflineLimit;
    }

    public void setRFOfflineLimit(byte[] rFOfflineLimit) {
        RFOfflineLimit = rFOfflineLimit;
    }

    public void setTrnCurrencyCode(byte[] trnCurrencyCode) {
        TrnCurrencyCode = trnCurrencyCode;
    }

    public void setTermCountryCode(byte[] termCountryCode) {
        TermCountryCode = termCountryCode;
    }
}
