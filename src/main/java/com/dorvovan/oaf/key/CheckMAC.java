package com.dorvovan.oaf.key;

/**
 * MAC check request: the MAC computed with mode and key index over the data, against the given
 * MAC (work key A) and signature (work key B).
 */
public class CheckMAC extends CalculationMAC {
    private byte[] mac;
    private byte[] sign;

    public CheckMAC(int macMode, int macKeyIndex, int macInputDataLen, byte[] macInputData, byte[] workKeyA, byte[] workKeyB) {
        super(macKeyIndex, macMode, CERTIFICATE_NONE, macInputData);
        this.mac = workKeyA;
        this.sign = workKeyB;
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getSign() {
        return sign;
    }
}
