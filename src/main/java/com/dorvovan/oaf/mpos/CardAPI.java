/*
 * Builds byte frames for card-reader commands (IC power, APDU exchange, card check, PBOC steps,
 * MAC) and posts each one as a RequestData event on the default EventBus for whichever subscriber
 * handles outgoing data. Most frames begin with a card slot byte or with two length bytes from
 * int2BCDByteArray, followed by the payload. Replies come back as bus events that one static
 * CardAPICallBack receives and passes on to the CallBackCardInterface most recently set on any
 * instance. The four on...Response and on...Result methods answer prompts raised during a PBOC
 * flow by posting libpboc result events. A callback must be set before replies can reach the
 * caller.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.Status;
import com.dorvovan.libpboc.callback.CerVerifyResult;
import com.dorvovan.libpboc.callback.ConfirmCardNoResult;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.dorvovan.libpboc.callback.PbocResult;
import com.dorvovan.libpboc.callback.SelAppResult;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.key.CalculationMAC;
import com.dorvovan.oaf.key.PbocAttribute;

import de.greenrobot.event.EventBus;

import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardAPI implements RequestCardInterface
{

    /**
     * Static, so every CardAPI instance shares one subscriber and one forwarding target, and a
     * later setCallback on any instance replaces the target for all of them.
     */
    private static CardAPICallBack mCallBack;
    private CallBackCardInterface callback;
    private Logger log = LoggerFactory.getLogger(CardAPI.class.getSimpleName());

    public CardAPI()
    {
        // Creates the shared subscriber lazily and registers it only if it is not yet registered,
        // because greenrobot EventBus throws when the same subscriber is registered twice.
        if (mCallBack == null) {
            mCallBack = new CardAPICallBack();
        }
        if (!EventBus.getDefault().isRegistered(mCallBack)) {
            EventBus.getDefault().register(mCallBack);
        }
    }


    public static void unRegister()
    {
        // After this, replies stop reaching any callback until a constructor or setCallback
        // registers the subscriber again; the callback stored inside it is kept.
        EventBus.getDefault().unregister(mCallBack);
    }


    public void setCallback(CallBackCardInterface callback)
    {
        // A null callback means detach: the subscriber is unregistered and the previous callback
        // stays stored in it.
        if (callback == null) {
            unRegister();
            return;
        }
        this.callback = callback;
        mCallBack.setCallback(callback);
        // Registers again in case unRegister ran after construction.
        if (!EventBus.getDefault().isRegistered(mCallBack)) {
            EventBus.getDefault().register(mCallBack);
        }
    }

    private void writeData(byte[] cmd, byte[] reqData)
    {
        // Every request method here ends in this post, except requestReset and the local branch of
        // requestPbocStartOption.
        EventBus.getDefault().post(new RequestData(cmd, reqData));
    }

    @Override public void requestIccState()
    {
        byte[] cmd = PackageUtils.CMD_ICC_GET_STATE;
        byte[] reqData = new byte[] {};
        writeData(cmd, reqData);
    }

    @Override public void requestPowerOnIcc(int cardSlot, int voltage, int timeout)
    {
        byte[] cmd = PackageUtils.CMD_ICC_POWER_ON;
        // The timeout is printed as eight decimal digits and read as hex. For example, 30 gives
        // bytes 00 00 00 30 and 120 gives 00 00 01 20.
        byte[] timeoutBytes = ByteUtils.hexString2ByteArray(String.format("%08d", timeout));
        // Six bytes: slot, voltage, then the four timeout bytes at offsets 2 to 5.
        byte[] reqData = new byte[6];
        reqData[0] = (byte) cardSlot;
        reqData[1] = (byte) voltage;
        System.arraycopy(timeoutBytes, 0, reqData, 2, 4);
        writeData(cmd, reqData);
    }

    @Override public void requestPowerOffIcc(int cardSlot)
    {
        byte[] cmd = PackageUtils.CMD_ICC_POWER_OFF;
        byte[] reqData = new byte[1];
        reqData[0] = (byte) cardSlot;
        writeData(cmd, reqData);
    }

    @Override public void requestSendApdu(int cardSlot, byte[] apduData, int sendInfoLen)
    {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Frame: slot byte, two length bytes, then the first sendInfoLen bytes of apduData, which
        // must hold at least that many bytes or arraycopy throws. For example, sendInfoLen 5 gives
        // an 8-byte frame with the APDU at offsets 3 to 7.
        byte[] reqData = new byte[sendInfoLen + 3];
        byte[] len = ByteUtils.int2BCDByteArray(sendInfoLen);
        reqData[0] = (byte) cardSlot;
        reqData[1] = len[0];
        reqData[2] = len[1];
        System.arraycopy(apduData, 0, reqData, 3, sendInfoLen);
        writeData(cmd, reqData);
    }

    @Override public void requestCheckCard(int cardSlot, int timeOut, int cardTypeFlag, int cardNoType)
    {
        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        // timeOut is narrowed to short first, so only its low 16 bits become the two timeout
        // bytes.
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeOut);
        byte[] reqData = new byte[] { (byte) cardSlot, timeoutBytes[0], timeoutBytes[1], (byte) cardTypeFlag, (byte) cardNoType };
        writeData(cmd, reqData);
    }

    @Override public void requestCheckCard(int cardSlot, int timeOut, int cardTypeFlag, int cardNoType, byte[] promptMsg)
    {
        // Same five leading fields as the overload above, plus a one-byte prompt length at offset
        // 5 and the prompt from offset 6; a 4-byte prompt makes a 10-byte frame. promptMsg must
        // not be null.
        int eachLen = 6;
        int len = promptMsg.length + eachLen;

        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeOut);
        byte[] reqData = new byte[len];
        reqData[0] = (byte) cardSlot;
        reqData[1] = timeoutBytes[0];
        reqData[2] = timeoutBytes[1];
        reqData[3] = (byte) cardTypeFlag;
        reqData[4] = (byte) cardNoType;
        reqData[5] = (byte) promptMsg.length;

        System.arraycopy(promptMsg, 0, reqData, eachLen, promptMsg.length);
        writeData(cmd, reqData);
    }

    @Override public void requestCloseCheckCard(int cardSlot)
    {
        byte[] cmd = PackageUtils.CMD_CARD_CLOSE;
        byte[] reqData = new byte[1];
        reqData[0] = (byte) cardSlot;
        writeData(cmd, reqData);
    }

    @Override public void requestPbocStartOption(StartPbocOptionAttribute startPbocOptionAttribute)
    {
        // Without TEK2 text, the start request goes to the device as a length-prefixed TLV. With
        // it, EmvL2 runs startPBOC locally and its response is posted as a PbocResult, which
        // CardAPICallBack hands to onReceivePbocStartOption just as it does a device reply.
        if (startPbocOptionAttribute.getTEK2_TEXT() == null) {
            byte[] cmd = PackageUtils.CMD_PBOC_START_PBOC_OPTION;
            byte[] tlv = startPbocOptionAttribute.getTlv();
            // Layout shared by the TLV requests in this class: two length bytes at offsets 0 and
            // 1, then the TLV from offset 2, so a 20-byte TLV gives a 22-byte frame.
            byte[] reqData = new byte[2 + tlv.length];
            byte[] lenTlv = ByteUtils.int2BCDByteArray(tlv.length);
            reqData[0] = lenTlv[0];
            reqData[1] = lenTlv[1];
            System.arraycopy(tlv, 0, reqData, 2, tlv.length);
            writeData(cmd, reqData);
        } else {
            EmvL2.setAppId("k100");
            byte[] response = EmvL2.startPBOC(startPbocOptionAttribute.getTlv(), startPbocOptionAttribute.getTlv().length,
                false, startPbocOptionAttribute.getTEK2_TEXT());
            EventBus.getDefault().post(new PbocResult(response));
        }
    }

    @Override public void requestPbocSecondAuthorize(byte[] arpc)
    {
        byte[] cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        // The frame carries PbocAttribute.getTlv() rather than arpc directly, in the same
        // two-byte-length layout as the start request.
        PbocAttribute pbocAttribute = new PbocAttribute(arpc);
        byte[] tlv = pbocAttribute.getTlv();
        byte[] reqData = new byte[2 + tlv.length];
        byte[] lenTlv = ByteUtils.int2BCDByteArray(tlv.length);
        reqData[0] = lenTlv[0];
        reqData[1] = lenTlv[1];
        System.arraycopy(tlv, 0, reqData, 2, tlv.length);
        writeData(cmd, reqData);
    }

    @Override public void requestPbocEndOption(int authType)
    {
        byte[] cmd = PackageUtils.CMD_PBOC_END_PBOC_OPTION;
        byte[] reqData = new byte[1];
        // authType is sent as one byte, so only its low eight bits are kept.
        reqData[0] = (byte) authType;
        writeData(cmd, reqData);
    }

    @Override public void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute pbocQPBOCProcessAttribute)
    {
        byte[] cmd = PackageUtils.CMD_PBOC_START_QPBOC_OPTION;
        byte[] tlv = pbocQPBOCProcessAttribute.getTlv();
        // Same two length bytes plus TLV layout as the standard start request.
        byte[] reqData = new byte[2 + tlv.length];
        byte[] lenTlv = ByteUtils.int2BCDByteArray(tlv.length);
        reqData[0] = lenTlv[0];
        reqData[1] = lenTlv[1];
        System.arraycopy(tlv, 0, reqData, 2, tlv.length);
        writeData(cmd, reqData);
    }

    @Override public void requestPbocSetPosTerminal(byte[] cmdTlv)
    {
        byte[] cmd = PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE;
        // cmdTlv passes through PbocAttribute like the ARPC in requestPbocSecondAuthorize;
        // CardAPICallBack forwards Result1LLVar replies only for the TERMINAL_SET_ATTRIBUTE
        // instruction.
        PbocAttribute pbocAttribute = new PbocAttribute(cmdTlv);
        byte[] tlv = pbocAttribute.getTlv();
        byte[] reqData = new byte[2 + tlv.length];
        byte[] lenTlv = ByteUtils.int2BCDByteArray(tlv.length);
        reqData[0] = lenTlv[0];
        reqData[1] = lenTlv[1];
        System.arraycopy(tlv, 0, reqData, 2, tlv.length);
        writeData(cmd, reqData);
    }

    @Override public void requestCalculationMAC(int keyOwner, int macType, int certificateFormat, byte[] text)
    {
        byte[] cmd = PackageUtils.CMD_DEVICE_CALCULATION_MAC;
        CalculationMAC calculationMAC = new CalculationMAC(keyOwner, macType, certificateFormat, text);

        // Frame: key owner, MAC type and certificate format at offsets 0 to 2, each cut to one
        // byte, two length bytes at 3 and 4, then the text from offset 5; 8 bytes of text give a
        // 13-byte frame.
        int eachLen = 3;
        byte[] reqData = new byte[eachLen + 2 + calculationMAC.getText().length];
        reqData[0] = (byte) calculationMAC.getKeyOwner();
        reqData[1] = (byte) calculationMAC.getMacType();
        reqData[2] = (byte) calculationMAC.getCertificateFormat();
        byte[] lenTlv = ByteUtils.int2BCDByteArray(calculationMAC.getText().length);
        reqData[3] = lenTlv[0];
        reqData[4] = lenTlv[1];
        System.arraycopy(calculationMAC.getText(), 0, reqData, eachLen + 2, calculationMAC.getText().length);
        writeData(cmd, reqData);
    }

    @Override public void requestReset()
    {
        byte[] instruction = PackageUtils.CMD_DEVICE_RESET_MPOS;
        // Reset bypasses the bus and hands only the command code, with no payload, straight to
        // DatahubInit.
        DatahubInit.getInstance().requestResetMpos(instruction);
    }

    @Override public void onSetConfirmCardNoResponse(boolean confirm)
    {
        // Each prompt answer maps true to Status.OK and false to Status.ERROR before posting it on
        // the bus.
        Status status = Status.ERROR;
        if (confirm) {
            status = Status.OK;
        }
        ConfirmCardNoResult confirmCardNoResult = new ConfirmCardNoResult(status);
        EventBus.getDefault().post(confirmCardNoResult);
    }

    @Override public void onSetSelAppResponse(int chooseAppIndex)
    {
        // The posted index is one above chooseAppIndex, so choosing 0 posts 1.
        SelAppResult selAppResult = new SelAppResult(Status.OK, chooseAppIndex + 1);
        EventBus.getDefault().post(selAppResult);
    }

    @Override public void onCardHolderInputPinResult(boolean result, boolean openOfflinePwd)
    {
        Status status = Status.ERROR;
        if (result) {
            status = Status.OK;
        }
        // openOfflinePwd is passed through unchanged next to the status.
        InputPwdResult inputPwdResult = new InputPwdResult(status, openOfflinePwd);
        EventBus.getDefault().post(inputPwdResult);
    }

    @Override public void onSetCertVerifyResponse(boolean isCerVerified)
    {
        Status status = Status.ERROR;
        if (isCerVerified) {
            status = Status.OK;
        }
        CerVerifyResult cerVerifyResult = new CerVerifyResult(status);
        EventBus.getDefault().post(cerVerifyResult);
    }

    public void requestIcTrack()
    {
        byte[] cmd = PackageUtils.CMD_CARD_IC_TRACK;
        byte[] reqData = new byte[] {};
        writeData(cmd, reqData);
    }

    public void requestSendApduEx(int cardSlot, byte[] apduData, int sendInApduLen, byte[] sendOutApduData, int sendOutApduLen)
    {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Two length-prefixed blocks follow the slot byte: in-length, in-APDU, out-length,
        // out-data. With 5 bytes in and 2 out, the frame is 12 bytes, with the second length at
        // offsets 8 and 9 and the out data at 10 and 11.
        byte[] reqData = new byte[sendInApduLen + 3 + 2 + sendOutApduLen];
        reqData[0] = (byte) cardSlot;
        byte[] len = ByteUtils.int2BCDByteArray(sendInApduLen);
        reqData[1] = len[0];
        reqData[2] = len[1];
        System.arraycopy(apduData, 0, reqData, 3, sendInApduLen);

        int offset = sendInApduLen + 3;
        byte[] bcdLen = ByteUtils.int2BCDByteArray(sendOutApduLen);
        reqData[offset++] = bcdLen[0];
        reqData[offset++] = bcdLen[1];
        System.arraycopy(sendOutApduData, 0, reqData, offset, sendOutApduLen);
        writeData(cmd, reqData);
    }
}
