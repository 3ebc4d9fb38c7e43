/*
 * Bridges an app to a Bluetooth card reader through one shared instance. Public methods post scan
 * and connection events on the default EventBus, or send commands through CmdMgr and the
 * card-request interface. The reader's replies come back as EventBus events, which the
 * onEventMainThread handlers report to the stored CommunicationListener. init must run before any
 * card call, and GetInstance must have stored a listener before events arrive. A swiped card is
 * reported straight from its tracks, while a chip card is powered on, run through EmvL2's PBOC
 * flow and parsed from the PbocResult. The random field chooses between reporting only number and
 * expiry or the full CardInfo, and is cleared after each result.
 */
package com.ralnonia.lib;

import android.content.Context;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.Status;
import com.dorvovan.libpboc.callback.CardNoInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoResult;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.dorvovan.libpboc.callback.PbocResult;
import com.dorvovan.oaf.apiv2.APIProxy;
import com.dorvovan.oaf.apiv2.RYX_RequestCardInterface;
import com.dorvovan.oaf.card.CheckCardError;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.device.Ryx_ResultVar;
import com.ralnonia.lib.bean.CardInfo;
import com.ralnonia.lib.bean.DeviceInfo;
import com.ralnonia.lib.bean.PbocSecondAuth;
import com.ralnonia.lib.listener.CommunicationListener;
import com.ralnonia.lib.listener.DeviceSearchListener;
import com.ralnonia.lib.utils.AppLogger;
import com.ralnonia.lib.utils.DefaultAid;
import com.ralnonia.lib.utils.DefaultCapk;

import de.greenrobot.event.EventBus;

import java.security.SecureRandom;
import java.util.Arrays;

import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.CmdMgr;
import oaf.datahub.protocol.PackageUtils;

import org.fenvivio.Event;

public class BLECommandController {

    /**
     * Obtained in init and cleared in uninit; every card-reading method dereferences it, so those
     * methods must run only between the two calls.
     */
    private static RYX_RequestCardInterface requestCard;
    private static Context mContext;
    /**
     * Eagerly created single instance; init registers this object on the EventBus, so every
     * onEventMainThread handler runs on it.
     */
    private static BLECommandController instance = new BLECommandController();
    /**
     * Static and set only by GetInstance when both arguments are non-null; most handlers call it
     * without a null check.
     */
    private static CommunicationListener communicationListener;
    private DeviceSearchListener deviceSearchListener;
    private DeviceInfo deviceInfo;
    private static final String TAG = "BLECommandController";
    /**
     * Set true only by the BTConnected event, and false by closeDevice, release and the
     * Disconnected event; openDevice leaves it unchanged.
     */
    private boolean isBltConnected = false;//是否连接上蓝牙设备
    /**
     * Replaced by a fresh object on every MagCardInfo event; the PbocResult handler fills in this
     * same object for chip cards, and reports failure while it is still null.
     */
    private CardInfo cardInfo = null;
    /**
     * Amount from statEmvSwiper; it is parsed with Integer.parseInt when a chip transaction
     * starts, so it must then hold a decimal integer.
     */
    private String money = "";
    /**
     * Trade type passed to PBOC: 49 for way "31", 0 for way "00"; any other way keeps the previous
     * value.
     */
    private int customWay = 0;
    /**
     * Card wait time passed to the reader; it is reused when a check is retried after error 17.
     */
    private int time = 30;
    /**
     * Hex text of psamRandomNo, then "FF", then the caller's random bytes; built in statEmvSwiper
     * and used for the card check, its retry and the PBOC start.
     */
    private String trackRandom = "";
    /**
     * Caller's random bytes. Null means only card number and expiry are reported, and non-null
     * means the full CardInfo is; each result handler sets it back to null.
     */
    private byte[] random = null;
    /**
     * Eight hex characters from generateString, copied into CardInfo as its random number.
     */
    private static String psamRandomNo = "";

    /**
     * ALLCHAR
     */
    public static final String ALLCHAR = "0123456789abcdef";

    /**
     * @param
     * @return NULL 获取电池信息
     */
    public void Get_CommBattery() {
    }

    /**
     * @param
     * @return NULL 退出通讯命令
     */
    public void Get_CommExit() {
        // Sends the fixed reset-MPOS command bytes; no reply to it is handled here.
        byte[] resetMpos = PackageUtils.CMD_DEVICE_RESET_MPOS;
        DatahubInit.getInstance().requestResetMpos(resetMpos);
    }

    /**
     * @param
     * @return NULL 取交易用的PSAMNO
     */
    public void Get_ExPsamtNo() {
        AppLogger.i(TAG, "call Get_ExPsamtNo()");
        // Same device request as Get_PsamNo; the reply arrives as a Ryx_ResultVar with GET_PSAMNO.
        CmdMgr.getInstance().get_psamNo();
    }

    /**
     * @param
     * @return NULL 计算MAC
     */
    public void Get_MAC(byte[] mac) {
        AppLogger.i(TAG, "call Get_MAC()");
        // The MAC comes back later as a Ryx_ResultVar with GETMAC and is passed to
        // onReceiveGetMAC.
        CmdMgr.getInstance().get_calMac(mac);
    }

    /**
     * @param
     * @return NULL 取得PsamNo及终端号
     */
    public void Get_PsamNo() {
        AppLogger.i(TAG, "call Get_PsamNo()");
        CmdMgr.getInstance().get_psamNo();

    }

    /**
     * @param length 获取自定义的随机数
     * @return NULL 获取psam随机数
     */
    public String Get_PsamRandom(int length) {
        AppLogger.i(TAG, "call Get_PsamRandom()");
        // Produced locally with SecureRandom; no device command is sent.
        return generateString(length);
    }

    /**
     * Builds length characters, each picked from ALLCHAR by SecureRandom; a length of 0 or less
     * gives an empty string. For example, a length of 8 may give "3f0a91cc".
     */
    public static String generateString(int length) {
        StringBuffer sb = new StringBuffer();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            sb.append(ALLCHAR.charAt(random.nextInt(ALLCHAR.length())));
        }
        return sb.toString();
    }

    /**
     * 初始化
     */
    public static void init() {
        AppLogger.i(TAG, "register controller!--{step2}");
        // Guarded because EventBus throws when the same subscriber registers twice; calling init
        // again only refreshes the card interface and EmvL2.
        if (!EventBus.getDefault().isRegistered(instance)) {
            AppLogger.i(TAG, "register controller!--{step0}");
            EventBus.getDefault().register(instance);
        }
        // Replaces any earlier card interface; uninit sets it back to null.
        requestCard = APIProxy.getRYXCard(null);
        EmvL2.getInstance().init();
    }

    /**
     * 释放EventBus监听及读卡接口引用
     */
    public void uninit() {
        AppLogger.i(TAG, "unRegister controller!--{step3}");
        // After this no reader events reach the handlers, and card calls fail until init runs
        // again, because requestCard is null.
        EventBus.getDefault().unregister(instance);
        EmvL2.getInstance().uninit();
        requestCard = null;
    }

    /**
     * 获取实例
     */
    public static BLECommandController GetInstance(Context context,
                                                   CommunicationListener listener) {
        AppLogger.d(TAG, "CommandStateChangedListener = " + listener);
        // The context is stored even when the call returns null; the listener is kept only when
        // both arguments are non-null, so a null result leaves any earlier listener in place.
        mContext = context;
        if (null != listener && null != context) {
            communicationListener = listener;
            return instance;
        } else {
            return null;
        }
    }

    /**
     * 根据命令字获取设备名及版本号
     */
    public void getLibVersion() {
        AppLogger.i(TAG, "call getLibVersion() !");
        // The reply arrives as a device DeviceInfo event, whose firmware version is passed on.
        CmdMgr.getInstance().getDevInfo();
    }

    /**
     * 请求检卡，获取卡号
     *
     * @param timeout 等待刷卡时间
     */
    public void getCardNum(int timeout) {
        AppLogger.i(TAG, "call getCardNum()");
        // Unlike statEmvSwiper, this does not set random, so after an earlier result it stays null
        // and only the card number and expiry are reported.
        requestCard.requestCheckCard(3, timeout, 0, 1);
    }

    public int getTerminalType() {
        // Fixed value; the device is not queried.
        return 0;
    }

    /**
     * Search devices
     *
     * @param deviceSearchListener The listener, which callback device
     */
    public void searchDevices(DeviceSearchListener deviceSearchListener) {
        // A null listener makes the call do nothing, so scanning never starts without somewhere to
        // report devices.
        if (deviceSearchListener != null) {
            this.deviceSearchListener = deviceSearchListener;
            AppLogger.i(TAG, "call searchDevices() " + "start scanning device.");
            // Scanning runs elsewhere; each device found comes back as a BackScanResult event.
            EventBus.getDefault().post(new Event.StartScanner());
        }
    }

    /**
     * stop scan device .
     */
    public void stopSearchDevices() {
        AppLogger.i(TAG, "stop scanning device.");
        EventBus.getDefault().post(new Event.StopScanner());
    }

    /**
     * stop connect device.
     */
    public void closeDevice() {
        AppLogger.i(TAG, "start disconnected device!");
        // Cleared at once instead of waiting for the Disconnected event, so isConnected reports
        // false right away.
        isBltConnected = false;
        EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
    }

    /**
     * 释放连接
     */
    public void release() {
        AppLogger.i(TAG, "call release() !");
        // Same steps as closeDevice.
        isBltConnected = false;
        EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
    }

    /**
     * Connect device.
     *
     * @param address The device mac address.
     */
    public void openDevice(String address) {
        AppLogger.i(TAG, "start connected to device." + address);
        // Only requests the connection; isBltConnected turns true when the BTConnected event
        // arrives.
        EventBus.getDefault().post(new Event.Connect(address, Event.ConnectType.BLE, true, true));
    }

    /**
     * judge the device is connected.
     *
     * @return false if the device is not connected.
     */
    public boolean isConnected() {
        AppLogger.i(TAG, "call isConnected to get Connection state! " + isBltConnected);
        return isBltConnected;
    }

    public void onEventMainThread(Event.BackScanResult afterScan) {
        // Results that arrive before any searchDevices call are dropped, because
        // deviceSearchListener is still null.
        if (afterScan != null
                && deviceSearchListener != null) {
            AppLogger.d(TAG, "onReceived device:" + "device name: "
                    + afterScan.getDevice().getName() + ",device identify :"
                    + afterScan.getDevice().getAddress());
            // Each result yields a new DeviceInfo with its name and address; repeated devices are
            // not filtered here.
            deviceInfo = new DeviceInfo(afterScan.getDevice().getName(), afterScan.getDevice().getAddress());
            deviceSearchListener.discoverOneDevice(deviceInfo);

        }
    }

    public void onEventMainThread(Event.Disconnected dis) {
        AppLogger.d(TAG, "onReceive service disconnect!");
        isBltConnected = false;
        // No null check here, so GetInstance must have stored a listener before connection events
        // arrive.
        communicationListener.onReceiveDeviceDisconnected();
    }

    public void onEventMainThread(Event.BTConnected connected) {
        AppLogger.d(TAG, "onReceive service connect and discovered");
        // Only this event sets the connected flag.
        isBltConnected = true;
        communicationListener.onReceiveDeviceConnected();

    }

    /**
     * 取得读卡器版本 的事件监听。
     */
    public void onEventMainThread(com.dorvovan.oaf.device.DeviceInfo info) {
        AppLogger.d(TAG, "onReceive connected deviceInfo!");

        // Failed replies are dropped without notifying the listener.
        if (info.hasSuccess()
                && null != communicationListener) {
            communicationListener.onReceiveVersion(info.getFirmwareVersion());
        }
    }

    /**
     * 修改终端参数。
     *
     * @param Index           0 公钥参数，1 AID参数
     * @param parameterTlvStr 参数TLV字符串
     */
    public void UpdateTerminalParameters(final int Index, final String parameterTlvStr) {
        // Null or empty TLV text reports failure without touching the parameter stores.
        if (!TextUtils.isEmpty(parameterTlvStr)) {
            AppLogger.d(TAG, "公钥参数：" + parameterTlvStr);
            // Starts true, so an Index other than 0 or 1 reports success without updating
            // anything.
            boolean result = true;
            if (0 == Index) {
                // Index 0 parses the TLV as a public-key entry and stores it; the store's result
                // decides the callback.
                if (DefaultCapk.updateRIDResult(DefaultCapk
                        .getCapk(parameterTlvStr))) {
                    result = true;
                } else {
                    result = false;
                }
            } else if (1 == Index) {
                // Index 1 parses the TLV as an AID entry and stores it the same way.
                if (DefaultAid.updateAIDResult(DefaultAid
                        .getAid(parameterTlvStr))) {
                    result = true;
                } else {
                    result = false;
                }
            }

            if (result) {
                communicationListener.onReceiveUpdateTerminalResult(true);
            } else {
                communicationListener.onReceiveUpdateTerminalResult(false);
            }
        } else {
            communicationListener.onReceiveUpdateTerminalResult(false);
        }
    }

    /**
     * 获取终端psamNo和sn = [N耦psamNo(20个字符)+16个字符的终端sn]
     */
    public void onEventMainThread(Ryx_ResultVar var) {
        AppLogger.i(TAG, "onReceive device psamNo : " + var);
        // Replies without data are ignored.
        if (null != var && null != var.getVar()) {
            switch (var.getInstruction()) {
                case GET_PSAMNO:
                    // Only a 38-byte reply is accepted: byte 0 is skipped, bytes 1-20 are the PSAM
                    // number, byte 21 is skipped and bytes 22-37 are the serial number (1 + 20 + 1
                    // + 16 = 38). Other lengths produce no callback.
                    if (var.getVar().length == 38) {
                        byte[] psamNo = new byte[20];
                        System.arraycopy(var.getVar(), 1, psamNo, 0, 20);
                        byte[] sn = new byte[16];
                        System.arraycopy(var.getVar(), var.getVar().length - 16, sn, 0, 16);
                        if (null != communicationListener) {
                            communicationListener.onReceiveReturnPSAMNo(psamNo, sn);
                        }
                    }
                    break;
                case GETMAC:
                    if (null != communicationListener) {
                        // The MAC bytes are passed on unchanged.
                        AppLogger.d(TAG, "check Mac Value: " + ByteUtils.byteArray2HexString(var.getVar()));
                        communicationListener.onReceiveGetMAC(var.getVar());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 请求状态的监听
     */
    public void onEventMainThread(MagCardInfo magCardInfo) {
        AppLogger.i(TAG, "onReceiveCheckCard !" + magCardInfo);
        // A fresh CardInfo per check result; the PbocResult handler later extends it for chip
        // cards.
        cardInfo = new CardInfo();
        String cardNo = "";
        String track2 = "";
        if (magCardInfo != null) {
            AppLogger.d(TAG, "cardType: " + magCardInfo.getCardType());
            cardInfo.setCardType(magCardInfo.getCardType());
            // subSpaceString trims the raw number before it is used as both card number and PAN.
            cardNo = subSpaceString(magCardInfo.getCardNumber());
            // Keeps the first six and last four characters and stars the rest, so a 16-digit
            // number shows 6 digits, 6 stars and 4 digits.
            AppLogger.d(TAG, "cardNo: " + cardNo.replaceAll("(?<=.{6}).(?=.{4})", "*"));
            AppLogger.d(TAG, "cardNo length: " + cardNo.length());
            cardInfo.setCardNumber(cardNo);
            cardInfo.setPan(cardNo);

            cardInfo.setTrack1(magCardInfo.getTrack1());
            // Track lengths are byte counts of the hex text, half its character count; an empty
            // track gives 0.
            if (!"".equals(magCardInfo.getTrack1())) {
                cardInfo.setTrack1Length(ByteUtils.hexString2ByteArray(magCardInfo.getTrack1()).length);
            } else {
                cardInfo.setTrack1Length(0);
            }
            track2 = magCardInfo.getTrack2();
            cardInfo.setTrack2(magCardInfo.getTrack2());
            if (!"".equals(magCardInfo.getTrack2())) {
                cardInfo.setTrack2Length(ByteUtils.hexString2ByteArray(magCardInfo.getTrack2()).length);
            } else {
                cardInfo.setTrack2Length(0);
            }
            cardInfo.setTrack3(magCardInfo.getTrack3());
            if (!"".equals(magCardInfo.getTrack3())) {
                cardInfo.setTrack3Length(ByteUtils.hexString2ByteArray(magCardInfo.getTrack3()).length);
            } else {
                cardInfo.setTrack3Length(0);
            }
            cardInfo.setExpiryDate(magCardInfo.getExpiryDate());

            AppLogger.d(TAG, "psamRandomNo: " + psamRandomNo);
            cardInfo.setRandomNumber(psamRandomNo);
            // The encrypted tracks are the track 2 text followed by the track 3 text.
            cardInfo.setEncTracks(magCardInfo.getTrack2() + magCardInfo.getTrack3());//二、三磁道
        }
        // Type 1 is reported from the magnetic tracks, and type 2 is a chip card that needs
        // power-on. Type 65 goes straight to the listener as error 65, and other types do nothing
        // further.
        if (1 == magCardInfo.getCardType()) {
            AppLogger.i(TAG, "onReceive read card type {1}");
            // Track 2 is rejected when empty, or when its length is odd and it has no 'D'. For
            // example, a 37-character track without 'D' fails, while one containing 'D' passes. A
            // rejection posts error 17, whose handler reports it and restarts the card check.
            if ("".equals(track2) || (track2.length() % 2 != 0 && !track2.toUpperCase().contains("D"))) {
                EventBus.getDefault().post(new CheckCardError((byte) 17));
            } else {
                if (null == random) {
                    // With no random, only the number and expiry are reported.
                    communicationListener.onReceiveGetCardNoAndExpiryDate(cardNo, magCardInfo.getExpiryDate());
                } else {
                    communicationListener.onReceiveReadCardResult(cardInfo);
                }
            }

            // Cleared after both outcomes, so the next result sees null unless statEmvSwiper sets
            // it again.
            random = null;
        } else if (2 == magCardInfo.getCardType()) {
            communicationListener.onReceiveReadICCard();
            AppLogger.i(TAG, "onReceive read card type {2}");

            // Chip data is read after the power-on reply, which arrives as a PowerOnICCardBean
            // event.
            requestCard.requestPowerOnIcc(0, 0, 1);
        } else if (65 == magCardInfo.getCardType()) {
            communicationListener.onReceiveCheckCardError((byte) 65);
        }
    }


    /**
     * 卡操作的事件监听。
     * 非接读卡监听
     */
    public void onEventMainThread(CheckCardError checkCardError) {
        AppLogger.i(TAG, "onReceive CheckCardError!" + (int) checkCardError.getCode());
        if (null != communicationListener) {
            communicationListener.onReceiveCheckCardError(checkCardError.getCode());
            // Only code 17 starts a new card check, using the stored time and trackRandom; the
            // MagCardInfo handler posts this code for a bad track 2.
            if (checkCardError.getCode() == 17) {
                requestCard.request_CheckCard(3, time, 0, 1, new byte[16], ByteUtils.hexString2ByteArray(trackRandom));
            }
        }
    }


    /**
     * IC开启卡成功
     */
    public void onEventMainThread(PowerOnICCardBean powerOnICCardBean) {
        AppLogger.i(TAG, "onReceive PowerOnICCCard." + powerOnICCardBean.getState());
        // Nonzero states are ignored, so no PBOC runs and no result is reported.
        if (0 == powerOnICCardBean.getState()) {
            StartPbocOptionAttribute pbocOptionAttribute = new StartPbocOptionAttribute();

            if (random != null) {
                // The amount is zero-padded to 12 digits, so money "1500" gives "000000001500";
                // empty or non-numeric money throws here.
                pbocOptionAttribute.setAuthAccount(String.format("%012d", Integer.parseInt(money)));
                pbocOptionAttribute.setTradeType(customWay);
                pbocOptionAttribute.setPbocProcess(6);
                pbocOptionAttribute.setCompulsoryOnlineId(1);
                AppLogger.d(TAG, "trackRandom = " + trackRandom);
                // startPBOC receives trackRandom followed by the result of ByteUtils.hexStringXOR
                // over it.
                String addTrackRandomAndXORString = trackRandom + ByteUtils.hexStringXOR(trackRandom);//trackRandom保存了 psamrandom
                AppLogger.d(TAG, "addTrackRandomAndXORString = " + addTrackRandomAndXORString);
                EmvL2.setAppId("k100");
                // The sequence number is "0" plus the random bytes as hex.
                pbocOptionAttribute.setSenNO("0" + ByteUtils.byteArray2HexString(random));
                // The reply is posted as a PbocResult, so parsing happens in that event's handler.
                byte[] bytesResult = EmvL2.startPBOC(pbocOptionAttribute.getTlv(), pbocOptionAttribute.getTlv().length, false, ByteUtils.hexString2ByteArray(addTrackRandomAndXORString));
                EventBus.getDefault().post(new PbocResult(bytesResult));
            } else {
                // Without random, PBOC starts with process 1 and sixteen bytes of the character
                // '1' (0x31) as its random data.
                pbocOptionAttribute.setPbocProcess(1);
                byte[] arrRandom = new byte[16];
                Arrays.fill(arrRandom, (byte) '1');//初始化的时候填充字节'1'
                EmvL2.setAppId("k100");
                byte[] bytesResult = EmvL2.startPBOC(pbocOptionAttribute.getTlv(), pbocOptionAttribute.getTlv().length, false, arrRandom);
                EventBus.getDefault().post(new PbocResult(bytesResult));

            }
        }
    }

    /**
     * Returns the prefix of str whose length equals the count of digit characters anywhere in it.
     * For example, "6222021234567890   " has 16 digits and yields those 16. When non-digits sit
     * between digits, they stay in the prefix and the last digits are cut. A null str throws.
     */
    public static String subSpaceString(String str) {
        String result;
        char chars[] = str.toCharArray();
        int resultSize = 0;//统计数字字符个数
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '0' || chars[i] == '1' || chars[i] == '2' || chars[i] == '3' || chars[i] == '4' || chars[i] == '5' || chars[i] == '6' || chars[i] == '7' || chars[i] == '8' || chars[i] == '9') {
                resultSize++;
            }
        }
        result = str.substring(0, resultSize);
        return result;
    }

    /**
     * 确认卡号
     */
    public void onEventMainThread(CardNoInfo cardNoInfo) {
        AppLogger.i(TAG, "call dispcardno = {}" + cardNoInfo.getCardNo());
        // Accepts the card number automatically with Status.OK; nothing is shown or asked.
        EventBus.getDefault().post(new ConfirmCardNoResult(Status.OK));
    }

    /**
     * 输入密码请求，不跳过
     */
    public void onEventMainThread(InputPwdInfo inputPwdInfo) {
        AppLogger.i(TAG, "call InputPwdInfo()");
        // Answers every PIN request with OK and no bypass, without collecting any input.
        InputPwdResult inputPwdResult = new InputPwdResult(Status.OK);
        inputPwdResult.setIsBypass(false);
        EventBus.getDefault().post(inputPwdResult);
    }

    public void onEventMainThread(PbocResult pbocResult) {
        AppLogger.i(TAG, "onReceive PbocResult: " + ByteUtils.byteArray2HexString(pbocResult.getResponse()));
        // Needs the CardInfo from the earlier MagCardInfo event and at least three response bytes;
        // otherwise the failure callbacks run.
        if (cardInfo != null && pbocResult.getResponse().length >= 3) {

            byte[] pbocCallBackDataBytes = pbocResult.getResponse();
            if (pbocCallBackDataBytes.length >= 3) {
                // Bytes 1-2, read as BCD, only gate the parsing: a value of 0 skips it with no
                // callback and leaves random unchanged.
                int length = ByteUtils.bcdByteArray2Int(pbocCallBackDataBytes[1], pbocCallBackDataBytes[2]);
                AppLogger.i(TAG, "length:" + length);
                if (length > 0) {
                    // Copies up to that many bytes after the first three, bounded by the response
                    // length.
                    byte[] data = new byte[Math.min(length, pbocCallBackDataBytes.length - 3)];
                    System.arraycopy(pbocCallBackDataBytes, 3, data, 0, data.length);

                    // The layout read next is a two-byte BCD track 2 length at bytes 0-1, the
                    // track 2 bytes from offset 2, then another two-byte BCD length and the ICC
                    // data. For example, 0x00 0x19 gives 19 track bytes at offsets 2-20, with the
                    // ICC length at offsets 21-22.
                    int track2Value_Int_length = ByteUtils.bcdByteArray2Int(pbocCallBackDataBytes[0], pbocCallBackDataBytes[1]);
                    byte[] track2Value_bytes = new byte[track2Value_Int_length];
                    System.arraycopy(pbocCallBackDataBytes, 2, track2Value_bytes, 0, track2Value_bytes.length);
                    String track2Value_str = ByteUtils.byteArray2HexString(track2Value_bytes);
                    AppLogger.i(TAG, "二磁道数据为：" + track2Value_str);
                    cardInfo.setTrack2(track2Value_str);
                    if (!"".equals(track2Value_str)) {
                        cardInfo.setTrack2Length(ByteUtils.hexString2ByteArray(track2Value_str).length);
                    } else {
                        cardInfo.setTrack2Length(0);
                    }
                    cardInfo.setEncTracks(track2Value_str);

                    //55域数据
                    int iccData_Byte_length = ByteUtils.bcdByteArray2Int(pbocCallBackDataBytes[2 + track2Value_Int_length], pbocCallBackDataBytes[2 + track2Value_Int_length + 1]);
                    byte[] iccData_Byte = new byte[iccData_Byte_length];
                    System.arraycopy(pbocCallBackDataBytes, 4 + track2Value_Int_length, iccData_Byte, 0, iccData_Byte.length);
                    String iccData = ByteUtils.byteArray2HexString(iccData_Byte);
                    AppLogger.i(TAG, "pboc标准流程返回的数据为：" + iccData);
                    // Field 55 keeps iccData from the first "9f26" (or from the start when it is
                    // absent) up to the next "9f41" (or to the end), then adds tag 9F41 with four
                    // zero bytes. For example, "5a..9f26..9f27..9f4104.." becomes
                    // "9f26..9f27..9f410400000000".
                    int startIndex = Math.max(iccData.indexOf("9f26"), 0);
                    int endIndex = iccData.indexOf("9f41", startIndex);
                    String currentIccData = iccData.substring(startIndex, endIndex < 0 ? iccData.length() : endIndex);
                    currentIccData += "9f410400000000";
                    cardInfo.setIc55Data(ByteUtils.hexString2ByteArray(currentIccData));
                    AppLogger.i(TAG, "55域数据：" + ByteUtils.byteArray2HexString(cardInfo.getIc55Data()));
                    // The card number comes from tag 5A. A trailing lowercase 'f' padding nibble
                    // is dropped, so "6222021234567890123f" gives 19 digits.
                    String cardNumber = ByteUtils.decodingTLV(iccData, "5A");
                    if (cardNumber.endsWith("f")) {
                        cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
                    }
                    AppLogger.i(TAG, "卡号为：" + cardNumber);
                    cardInfo.setCardNumber(cardNumber);
                    cardInfo.setPan(cardNumber);

                    String serialNum = ByteUtils.decodingTLV(iccData, "5F34");
                    AppLogger.i(TAG, "serialNum :" + serialNum);
                    cardInfo.setCardSeriNo(ByteUtils.hexString2ByteArray(serialNum));

                    String expiryDate = ByteUtils.decodingTLV(iccData, "5F24");
                    AppLogger.i(TAG, "expiryDate :" + expiryDate);
                    if (!TextUtils.isEmpty(expiryDate) && expiryDate.length() > 0) {
                        // Tag 5F24 holds YYMMDD; only the first four characters (YYMM) are stored,
                        // while the callback below receives the full value.
                        cardInfo.setExpiryDate(expiryDate.substring(0, 4));
                    }
                    String cardHolderName = ByteUtils.decodingTLV(iccData, "5F20");
                    AppLogger.i(TAG, "cardHolderName :" + cardHolderName);
                    cardInfo.setCardHolderName(cardHolderName);
                    // Same choice as the swipe path: no random gives number and expiry, otherwise
                    // the full record; random is then cleared.
                    if (null == random) {
                        communicationListener.onReceiveGetCardNoAndExpiryDate(cardNumber, expiryDate);
                    } else {
                        communicationListener.onReceiveReadCardResult(cardInfo);
                    }
                    random = null;
                }
            }
        } else {
            // A failure reports empty strings or a null CardInfo, depending on random.
            if (null == random) {
                communicationListener.onReceiveGetCardNoAndExpiryDate("", "");
            } else {
                communicationListener.onReceiveReadCardResult(null);
            }
            random = null;
        }
    }

    /**
     * 发卡行认证数据
     *
     * @param responseCode  授权码
     * @param issuerAuthenticationData 发卡行认证数据
     */
    public void secondIssuance(String responseCode, byte[] issuerAuthenticationData) {
        AppLogger.d(TAG, "responseCode = " + responseCode);
        // PbocSecondAuth packs the response code and issuer data as TLV, which EmvL2 uses for the
        // second authorization.
        byte[] tlvData = new PbocSecondAuth().getTLVData(responseCode, issuerAuthenticationData);
        AppLogger.d(TAG, "secondIssuance data :" + ByteUtils.byteArray2HexString(tlvData));
        byte[] secondAuthData = EmvL2.secondAuthorize(tlvData, tlvData.length);
        AppLogger.d(TAG, "secondAuthData: " + ByteUtils.byteArray2HexString(secondAuthData));
        // Tag DF75 of the reply decides the outcome: "01" or "04" reports success, and any other
        // value or a missing tag reports failure.
        String secondResult = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(secondAuthData), "DF75");
        AppLogger.i(TAG, "二次授权结果 :" + secondResult);
        if (!TextUtils.isEmpty(secondResult)) {
            if ("01".equals(secondResult) || "04".equals(secondResult)) {
                communicationListener.onReceiveWriteIcResult(true);
            } else {
                communicationListener.onReceiveWriteIcResult(false);
            }
        } else {
            communicationListener.onReceiveWriteIcResult(false);
        }
    }

    /**
     * 开启刷卡器及PBOC功能。
     *
     * @param money //金额
     * @param time //等待刷卡时间
     * @param way //交易方式
     */
    public void statEmvSwiper(String money, int time, String way, byte[] random) {
        // Stores amount, wait time and random for the later event handlers, then starts the card
        // check with fresh track random data.
        AppLogger.i(TAG, "call statEmvSwiper()");
        this.money = money;
        this.time = time;
        this.random = random;
        if ("31".equals(way)) {
            customWay = 49;
        } else if ("00".equals(way)) {
            customWay = 0;
        }
        // Regenerated on each call, so every check uses new random text.
        psamRandomNo = Get_PsamRandom(8);
        // For example, psamRandomNo "1a2b3c4d" with random {0x01, 0x02} gives "1a2b3c4dFF0102",
        // which decodes to seven bytes.
        trackRandom = psamRandomNo + "FF" + ByteUtils.byteArray2HexString(random);
        AppLogger.d(TAG, "mixed trackRandom : " + trackRandom);
        // Same call as the retry after error 17; the results arrive as MagCardInfo or
        // CheckCardError events.
        requestCard.request_CheckCard(3, time, 0, 1, new byte[16], ByteUtils.hexString2ByteArray(trackRandom));
    }

}
