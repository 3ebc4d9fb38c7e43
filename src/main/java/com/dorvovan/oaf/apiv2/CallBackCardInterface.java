/*
 * Receives card results. The last four methods ask the app to decide, and RequestCardInterface has
 * a like-named method for each answer: onSetConfirmCardNoResponse, onSetSelAppResponse,
 * onSetCertVerifyResponse and onCardHolderInputPinResult.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;

import java.util.List;

/**
 * Card results and the EMV kernel's prompts.
 */
public interface CallBackCardInterface {
    void onReceiveCheckCard(MagCardInfo cardInfo);
    void onReceivePower(PowerOnICCardBean powerOnICCardBean);
    void onReceivePbocStartOption(byte[] data);
    void onReceivePbocSecondAuthorize(byte[] data);
    void onReceiveSetPosTerminal(int state);
    void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC);
    void onReceivePbocStartQPBOCOption(byte[] data);
    void onConfirmCardNo(String cardNo);
    void onSelApp(List<String> appNameList, boolean firstSelect);
    void onCertVerify(String cerName, String cerNo);
    void onCardHolderInputPin(boolean isOnlinePin, int pinTryCount);
}
