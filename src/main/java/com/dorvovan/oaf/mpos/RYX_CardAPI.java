/*
 * Turns card and PBOC requests into byte payloads, each with a PackageUtils command code, and
 * posts them as RequestData on the default EventBus. Replies come back through one static
 * CardAPICallBack that every instance shares. The constructor registers it, and setCallback points
 * it at the caller's CallBackCardInterface. Several on… methods send no command frame at all: they
 * post ConfirmCardNoResult, SelAppResult, InputPwdResult or CerVerifyResult objects on the bus.
 * Payloads that carry a variable-length block mostly put a two-byte length from
 * ByteUtils.int2BCDByteArray in front of it.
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
import com.dorvovan.oaf.apiv2.RYX_RequestCardInterface;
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

public class RYX_CardAPI implements RYX_RequestCardInterface {
    /**
     * Static, so every instance and the static unRegister act on this one handler.
     */
    private static CardAPICallBack mCallBack;
    private Logger log;


    /**
     * The handler is created only once, and it is registered only if it is not already registered.
     * That way a second instance does not subscribe the same handler again.
     */
    public RYX_CardAPI() {
        this.log = LoggerFactory.getLogger(CardAPI.class.getSimpleName());
        if (mCallBack == null)
            mCallBack = new CardAPICallBack();
        if (!EventBus.getDefault().isRegistered(mCallBack)) {
            EventBus.getDefault().register(mCallBack);
        }
    }

    /**
     * After this call no replies reach any callback. They resume only when setCallback gets a
     * non-null callback or a new instance is constructed, because both re-register the handler.
     */
    public static void unRegister() {
        EventBus.getDefault().unregister(mCallBack);
    }

    /**
     * Passing null unregisters the shared handler rather than clearing its callback. A non-null
     * callback replaces the previous one for all instances, so the most recent caller receives
     * every reply.
     */
    public void setCallback(CallBackCardInterface callback) {
        if (callback == null) {
            unRegister();
            return;
        }
        mCallBack.setCallback(callback);
        if (!EventBus.getDefault().isRegistered(mCallBack)) {
            EventBus.getDefault().register(mCallBack);
        }
    }

    /**
     * Every device command in this class, except reset, leaves through this post. It is handled by
     * whichever subscriber takes RequestData.
     */
    private void writeData(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    /**
     * 获取卡状态
     */
    @Override
    public void requestIccState() {
        // Card state is asked for with an empty payload.
        writeData(PackageUtils.CMD_ICC_GET_STATE, new byte[0]);
    }

    /**
     * 设备上电
     *
     * @param cardType      卡槽类型
     * @param voltageType   电压类型
     * @param timeoutSecond 超时时间
     */
    @Override
    public void requestPowerOnIcc(int cardType, int voltageType, int timeoutSecond) {

        byte[] cmd = PackageUtils.CMD_ICC_POWER_ON;
        // The timeout becomes four bytes from its eight decimal digits read as hex. For example,
        // 30 seconds is sent as 00 00 00 30.
        byte[] buffer = ByteUtils.hexString2ByteArray(String.format("%08d", timeoutSecond));
        // Payload of six bytes: slot type, voltage type, then the four timeout bytes.
        byte[] data = new byte[6];

        data[0] = (byte) cardType;
        data[1] = (byte) voltageType;
        System.arraycopy(buffer, 0, data, 2, 4);
        writeData(cmd, data);

    }

    /**
     * 卡下电
     */
    @Override
    public void requestPowerOffIcc(int cardType) {
        // The only payload is the slot type, truncated to one byte.
        byte buffer[] = new byte[1];
        buffer[0] = (byte) cardType;
        writeData(PackageUtils.CMD_ICC_POWER_OFF, buffer);
    }

    /**
     * 发送apdu指令
     *
     * @param cardType 卡槽类型
     * @param src
     * @param srcLen
     */
    @Override
    public void requestSendApdu(int cardType, byte[] src, int srcLen) {

        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout: slot, two length bytes, then srcLen bytes of APDU. For example, srcLen 5 gives
        // an 8-byte payload. If srcLen exceeds src.length, arraycopy throws
        // IndexOutOfBoundsException.
        byte[] data = new byte[srcLen + 3];

        byte[] buffer = ByteUtils.int2BCDByteArray(srcLen);
        data[0] = (byte) cardType;
        data[1] = buffer[0];
        data[2] = buffer[1];
        System.arraycopy(src, 0, data, 3, srcLen);
        writeData(cmd, data);
    }

    /**
     * 请求检卡
     *
     * @param cardModelType
     * @param timeout
     * @param cardTypeFlag
     * @param transInputModelType
     */
    @Override
    public void requestCheckCard(int cardModelType, int timeout, int cardTypeFlag, int transInputModelType) {

        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        // Only the low 16 bits of timeout survive the short cast. For example, 65566 sends the
        // same two bytes as 30.
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] data = new byte[5];

        data[0] = (byte) cardModelType;
        data[1] = timeoutBytes[0];
        data[2] = timeoutBytes[1];
        data[3] = (byte) cardTypeFlag;
        data[4] = (byte) transInputModelType;
        writeData(cmd, data);
    }

    /**
     * 请求检卡
     *
     * @param cardModelType
     * @param timeout
     * @param cardTypeFlag
     * @param transInputModelType
     * @param extField            扩展域
     */

    @Override
    public void requestCheckCard(int cardModelType, int timeout, int cardTypeFlag, int transInputModelType, byte[] extField) {
        // Five fixed bytes, one length byte, then extField. An 8-byte extField gives 14 bytes. The
        // length byte is a plain cast, so lengths above 255 wrap. A null extField throws
        // NullPointerException.
        int buflen = 5 + 1 + extField.length;

        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] data = new byte[buflen];

        data[0] = (byte) cardModelType;
        data[1] = timeoutBytes[0];
        data[2] = timeoutBytes[1];
        data[3] = (byte) cardTypeFlag;
        data[4] = (byte) transInputModelType;
        data[5] = (byte) extField.length;

        System.arraycopy(extField, 0, data, 6, extField.length);
        writeData(cmd, data);
    }

    /**
     * 请求检卡 刷卡 银联pos检卡的时候需要后两个字段，其他的不需要
     *
     * @param cardModelType
     * @param timeout
     * @param cardTypeFlag
     * @param transInputModelType
     * @param extField            扩展域
     * @param random              8 bytes随机数  仅仅在银联pos 刷卡操作检卡时需要这个场， 其他情况都不需要
     */
    @Override
    public void request_CheckCard(int cardModelType, int timeout, int cardTypeFlag, int transInputModelType, byte[] extField, byte[] random) {
        // Layout: five fixed bytes, extField length, extField, random length, random. With a
        // 10-byte extField and an 8-byte random this gives 5+1+10+1+8 = 25 bytes.
        int buflen = 5 + 1 + extField.length + 1 + random.length;
        log.debug("length, orderId length, random length {},{},{} ", buflen, extField.length, random.length);


        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        byte[] timeoutBytes = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] data = new byte[buflen];

        data[0] = (byte) cardModelType;
        data[1] = timeoutBytes[0];
        data[2] = timeoutBytes[1];
        data[3] = (byte) cardTypeFlag;
        data[4] = (byte) transInputModelType;
        // Unlike the five-argument overload, this length byte is the second byte of
        // int2BCDByteArray's result, not a plain cast of the length.
        data[5] = ByteUtils.int2BCDByteArray(extField.length)[1];

        System.arraycopy(extField, 0, data, 6, extField.length);

        // The random block's length byte comes straight after extField and is encoded the same way
        // as extField's.
        data[6 + extField.length] = ByteUtils.int2BCDByteArray(random.length)[1];

        System.arraycopy(random, 0, data, 6 + extField.length + 1, random.length);
        log.debug("buffer length {} ", data.length);

        writeData(cmd, data);
    }

    /**
     * 关闭寻卡
     */
    @Override
    public void requestCloseCheckCard(int cardSlot) {
        // Closing card detection sends only the slot number as one byte.
        writeData(PackageUtils.CMD_CARD_CLOSE, new byte[]{(byte) cardSlot});
    }

    /**
     * 设置启动pboc流程的参数表
     * <p>
     * 本接口对atts实现封装。
     * 假如ATTS参数中含有TEK2支持域，则走单模式流程
     *
     * @param atts 参数表内容
     */
    @Override
    public void requestPbocStartOption(StartPbocOptionAttribute atts) {

        //判断只有是否走代有流程的tag "TEK2_TEXT"
        if (atts.getTEK2_TEXT() == null) {
            // Without TEK2 text the TLV goes to the device, prefixed with its two-byte length.
            byte[] cmd = PackageUtils.CMD_PBOC_START_PBOC_OPTION;
            byte[] buffer = atts.getTlv();
            byte[] data = new byte[2 + buffer.length];

            byte[] contactLen = ByteUtils.int2BCDByteArray(buffer.length);
            data[0] = contactLen[0];
            data[1] = contactLen[1];
            System.arraycopy(buffer, 0, data, 2, buffer.length);
            writeData(cmd, data);
        } else {
            // With TEK2 text nothing is written to the device. EmvL2 runs the flow locally, with
            // its app id set first, and its output is posted straight on the bus as a PbocResult.
            EmvL2.setAppId("k100");
            byte[] out = EmvL2.startPBOC(atts.getTlv(), atts.getTlv().length, false, atts.getTEK2_TEXT());


            EventBus.getDefault().post(new PbocResult(out));
        }
    }

    /**
     * 向POS发送第二次授权命令
     * 如果在接收到pboc消息PbocNeedSecondAuthorize后，必须调用该接口交易才会继续
     *
     * @param tlv 用于启动pboc流程的tlv参数
     */
    @Override
    public void requestPbocSecondAuthorize(byte[] tlv) {
        byte[] cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        // The payload is the TLV returned by PbocAttribute, not the raw argument. It is framed
        // with a two-byte length, as in requestPbocStartOption.
        PbocAttribute pa = new PbocAttribute(tlv);
        byte[] buffer = pa.getTlv();
        byte[] data = new byte[2 + buffer.length];
        byte[] contactLen = ByteUtils.int2BCDByteArray(buffer.length);
        data[0] = contactLen[0];
        data[1] = contactLen[1];
        System.arraycopy(buffer, 0, data, 2, buffer.length);
        log.debug("******", ByteUtils.byteArray2HexString(data));
        writeData(cmd, data);
    }

    /**
     * 终止PBOC流程
     *
     * @param err 错误码
     */
    @Override
    public void requestPbocEndOption(int err) {
        // The error code is sent as a single byte, so only its low 8 bits reach the device.
        writeData(PackageUtils.CMD_PBOC_END_PBOC_OPTION, new byte[]{(byte) err});
    }

    /**
     * 启动qPBOC交易流程
     *
     * @param atts 启动交易流程的参数表内容
     */
    @Override
    public void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute atts) {
        // Same length-prefixed TLV framing as the device branch of requestPbocStartOption.
        byte[] cmd = PackageUtils.CMD_PBOC_START_QPBOC_OPTION;
        byte[] buffer = atts.getTlv();
        byte[] data = new byte[2 + buffer.length];

        byte[] contactLen = ByteUtils.int2BCDByteArray(buffer.length);
        data[0] = contactLen[0];
        data[1] = contactLen[1];
        System.arraycopy(buffer, 0, data, 2, buffer.length);
        writeData(cmd, data);
    }

    @Override
    public void requestPbocSetPosTerminal(byte[] tlv) {
        // Terminal attributes pass through PbocAttribute and use the same two-byte length framing
        // as the second-authorize request.
        byte[] cmd = PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE;
        PbocAttribute pa = new PbocAttribute(tlv);
        byte[] buffer = pa.getTlv();
        byte[] data = new byte[2 + buffer.length];
        byte[] contactLen = ByteUtils.int2BCDByteArray(buffer.length);
        data[0] = contactLen[0];
        data[1] = contactLen[1];
        System.arraycopy(buffer, 0, data, 2, buffer.length);
        writeData(cmd, data);
    }

    @Override
    public void requestCalculationMAC(int keyOwner, int macType, int certificateFormat, byte[] text) {
        byte[] cmd = PackageUtils.CMD_DEVICE_CALCULATION_MAC;
        // The three header bytes are read back from CalculationMAC, not from the arguments, so
        // whatever it stores is what the device receives.
        CalculationMAC calculationMAC = new CalculationMAC(keyOwner, macType, certificateFormat, text);
        byte[] buffer = calculationMAC.getText();
        // Layout: key owner, MAC type, certificate format, two-byte BCD length, text. The length
        // comes from CalculationMAC's text.
        byte[] data = new byte[3 + 2 + buffer.length];
        data[0] = (byte) calculationMAC.getKeyOwner();
        data[1] = (byte) calculationMAC.getMacType();
        data[2] = (byte) calculationMAC.getCertificateFormat();
        byte[] contactLen = ByteUtils.int2BCDByteArray(calculationMAC.getText().length);
        data[3] = contactLen[0];
        data[4] = contactLen[1];
        System.arraycopy(calculationMAC.getText(), 0, data, 5, calculationMAC.getText().length);
        writeData(cmd, data);
    }

    /**
     * 向POS发送复位命令，一般POS会进入IDLE界面
     */
    @Override
    public void requestReset() {
        // Reset bypasses writeData and the bus, and goes to DatahubInit directly.
        byte[] cmd = PackageUtils.CMD_DEVICE_RESET_MPOS;
        DatahubInit.getInstance().requestResetMpos(cmd);
    }

    /**
     * 向POS发送卡号确认结果
     *
     * @param result 卡号确认结果
     */
    @Override
    public void onSetConfirmCardNoResponse(boolean result) {
        // The card-number confirmation is posted as a ConfirmCardNoResult on the bus, not written
        // as a command frame. true maps to Status.OK and false to Status.ERROR.
        ConfirmCardNoResult cnr = new ConfirmCardNoResult(result ? Status.OK : Status.ERROR);
        EventBus.getDefault().post(cnr);
    }

    /**
     * 向POS发送选择应用的索引结果
     *
     * @param chooseAppIndex 选择应用的索引
     */
    @Override
    public void onSetSelAppResponse(int chooseAppIndex) {
        // The index is shifted by one before posting, so a chooseAppIndex of 0 is sent as 1.
        SelAppResult car = new SelAppResult(Status.OK, chooseAppIndex + 1);
        EventBus.getDefault().post(car);
    }

    /**
     * 向POS发送持卡人PIN是否输入
     *
     * @param result   PIN 是否成功输入.
     * @param isOnLine 是否需要联机.
     */
    @Override
    public void onCardHolderInputPinResult(boolean result, boolean isOnLine) {
        // PIN success becomes OK or ERROR, and isOnLine is passed through unchanged.
        InputPwdResult r = new InputPwdResult(result ? Status.OK : Status.ERROR, isOnLine);
        EventBus.getDefault().post(r);
    }

    /**
     * 向POS发送终端验证结果
     *
     * @param flag
     */
    @Override
    public void onSetCertVerifyResponse(boolean flag) {
        // Certificate verification is answered with an OK or ERROR status posted on the bus.
        CerVerifyResult cvr = new CerVerifyResult(flag ? Status.OK : Status.ERROR);
        EventBus.getDefault().post(cvr);

    }

    /**
     * 请求读取二磁信息，一般在刷IC卡等需要获取2T信息的时候使用
     */
    public void requestIcTrack() {
        // Reading the second-track data of an IC card takes an empty payload.
        writeData(PackageUtils.CMD_CARD_IC_TRACK, new byte[0]);
    }


    /**
     * 发送带扩展域apdu指令
     *
     * @param cardType 卡槽类型
     * @param src
     * @param srcLen
     * @param extField 附加域
     */
    public void requestSendApduEx(int cardType, byte[] src, int srcLen, byte[] extField, int nExtLen) {

        // Uses the same CMD_ICC_SEND_APDU code as requestSendApdu. This payload additionally
        // carries a trailing extension block with its own two-byte length.
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout: slot, srcLen (2 bytes), APDU, nExtLen (2 bytes), extension. For srcLen 5 and
        // nExtLen 3 this is 13 bytes: the APDU fills indices 3–7, the extension length sits at
        // 8–9, and the extension fills 10–12.
        byte[] data = new byte[srcLen + 3 + 2 + nExtLen];

        data[0] = (byte) cardType;
        byte[] buffer = ByteUtils.int2BCDByteArray(srcLen);
        data[1] = buffer[0];
        data[2] = buffer[1];

        int offset = 3;

        // srcLen and nExtLen must not exceed src.length and extField.length, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(src, 0, data, offset, srcLen);

        offset += srcLen;

        buffer = ByteUtils.int2BCDByteArray(nExtLen);
        data[offset++] = buffer[0];
        data[offset++] = buffer[1];

        // offset has already moved past both length bytes, so the extension starts at 5 + srcLen.
        System.arraycopy(extField, 0, data, offset, nExtLen);

        writeData(cmd, data);
    }
}
