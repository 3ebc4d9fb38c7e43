/*
 * Every request returns void, so the caller learns the outcome only through CallBackCardInterface.
 * The four on... methods at the end are answers to the kernel's prompts, not requests. Each is
 * meant to follow the like-named callback.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;

/**
 * Card requests to the reader; results come back on CallBackCardInterface.
 */
public interface RequestCardInterface {
    void requestIccState();
    void requestPowerOnIcc(int cardSlot, int voltage, int timeout);
    void requestPowerOffIcc(int cardSlot);
    void requestSendApdu(int cardSlot, byte[] apduData, int sendInfoLen);
    void requestCheckCard(int cardSlot, int timeOut, int cardTypeFlag, int cardNoType);
    /**
     * Same as the four-argument form, plus a prompt message given as raw bytes.
     */
    void requestCheckCard(int cardSlot, int timeOut, int cardTypeFlag, int cardNoType, byte[] promptMsg);
    void requestCloseCheckCard(int cardSlot);
    void requestPbocStartOption(StartPbocOptionAttribute startPbocOptionAttribute);
    void requestPbocSecondAuthorize(byte[] arpc);
    void requestPbocEndOption(int authType);
    void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute pbocQPBOCProcessAttribute);
    void requestPbocSetPosTerminal(byte[] cmdTlv);
    void requestCalculationMAC(int keyOwner, int macType, int certificateFormat, byte[] text);
    void requestReset();
    void onSetConfirmCardNoResponse(boolean confirm);
    void onSetSelAppResponse(int chooseAppIndex);
    void onCardHolderInputPinResult(boolean result, boolean openOfflinePwd);
    void onSetCertVerifyResponse(boolean isCerVerified);
}
