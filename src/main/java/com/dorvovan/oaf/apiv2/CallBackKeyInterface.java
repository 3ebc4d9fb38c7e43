/*
 * Receives key replies. Key loads report a Result1LLVar, key updates and the MAC check an int
 * state, and the TMS-key step its bytes.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.Result1LLVar;

public interface CallBackKeyInterface {
    void onReceivePbocSetPublicKey(Result1LLVar result);
    void onReceivePbocSetAID(Result1LLVar result);
    void onReceiveUpdateMasterKey(int state);
    void onReceiveUpdateWorkingKey(int state);
    void onReceiveCheckMAC(int state);
    void onReceiveSetPKCertificate(Result1LLVar result);
    void onReceiveDesByTmsKey(byte[] data);
    void onReceiveCheckKeyResult(CheckKeyResult result);
}
