/*
 * Key requests return void, and results arrive on CallBackKeyInterface. Several calls take both a
 * length and the byte array it describes, and these must agree. requestDesByTmsKey takes an
 * EncryptionDecrypt, the type DesTmsKeyTranBytes serializes.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.key.EncryptionDecrypt;
import com.dorvovan.oaf.key.FileBean;
import com.dorvovan.oaf.key.WorkingKeys;

/**
 * Key requests to the reader; results come back on CallBackKeyInterface.
 */
public interface RequestKeyInterface {
    void requestPbocSetPublicKey(int paramLen, byte[] params);
    void requestPbocSetAID(int paramLen, byte[] params);
    void onRequestSetMac(byte[] listKeyParam);
    void requestDataEncryptionAndDecrypt(int mode, int keyType, int keyIndex, int inputDataLen, byte[] inputData, byte[] initVector);
    void requestUpdateMasterKey(int masterKeyIndex, int oldMasterKeyIndex, byte[] encryptedData);
    void requestUpdateEncMasterKey(int index, int algorithm, int keyLength, int eccCfg, byte[] encData, byte[] checkValue);
    void requestUpdateWorkingKey(int keyIndex, int masterKeyIndex, WorkingKeys.WorkingKey[] workingKey);
    void requestDesByTmsKey(EncryptionDecrypt encryptionDecrypt);
    /**
     * Takes the same parameters as the CheckMAC constructor. That constructor keeps workKeyA as
     * the expected MAC and workKeyB as the signature, and does not keep macInputDataLen.
     */
    void requestCheckMAC(int macMode, int macKeyIndex, int macInputDataLen, byte[] macInputData, byte[] workKeyA, byte[] workKeyB);
    void requestSetPKCertificate(int presult, byte[] pkCertificate);
    void requestUpdatePrivateKey(int keyIndex, int oldKeyIndex, FileBean key);
    void requestCheckKey(int keyIndex, String fakeData);
}
