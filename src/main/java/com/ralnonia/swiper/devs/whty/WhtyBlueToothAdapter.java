/*
 * Adapts a Bluetooth card reader, driven through CommandController and BLECommandController, to
 * the CSwiperAdapter contract and reports every outcome to an ISwiperStateListener. The
 * constructor builds both controllers, connectCSwiper opens the device by address, and getKsnSync
 * stores the PSAM number as the KSN. startEmvSwiper saves the amount and order id, then a
 * background thread fetches a transaction log number and starts the read. The controller calls
 * back into OnReadCard, which builds MAC input from tracks, PSAM random, KSN and order id, asks
 * the device for a MAC and reports a result map.
 */
package com.ralnonia.swiper.devs.whty;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.itron.android.ftf.Util;
import com.ralnonia.swiper.CSwiperAdapter;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.DataUtil;
import com.ralnonia.swiper.utils.LogUtil;
import com.ralnonia.swiper.utils.MapUtil;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.ryxposapi.CommandController;
import com.cylalix.ryxposapi.CommandReturn;
import com.cylalix.ryxposapi.CommandStateChangedListener;
import com.cylalix.ryxposapi.bluetooth.BLECommandController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the controller's CommandStateChangedListener in initCSwiper, so device events
 * arrive in the On* methods below; many of them are left empty.
 */
public class WhtyBlueToothAdapter extends CSwiperAdapter implements CommandStateChangedListener {

    /**
     * These codes are compared against errorCode in OnReadCardErr.
     */
    private static final int TRADE_SUCCESS = 30;// 交易成功
    private static final int DOWN_GRADE_TRANSACTION = 31;// 交易降级
    private static final int CANCEL_CREDIT_CARD = 32;// 取消用户刷卡交易！
    private static final int OTHER_ERROR = 33;// 其他错误
    private static final int UNKNOWN_EXCEPTION = 34;// 未知异常，请重新交易！
    private static final int ICWAIT = 35;
    /**
     * Stays empty until getKsnSync succeeds, and OnReadCard skips MAC generation while it is
     * empty.
     */
    String strKsn = "";
    private CommandController controller;
    Context context;
    ISwiperStateListener listener;
    private BLECommandController bleController;
    /**
     * Kept so the swipe thread can reopen the same device if the link has dropped.
     */
    String address = "";
    /**
     * Written on the swipe thread and read again in OnReadCard, so the MAC request uses the same
     * log number as the read it belongs to.
     */
    private byte[] transLogNobyte;
    private String amount;
    /**
     * Set by startEmvSwiper; OnReadCard feeds orderid into the MAC input.
     */
    private String orderid;
    /**
     * Calling initCSwiper here means both controllers exist before any other method can use them.
     */
    public WhtyBlueToothAdapter(Context cntx, ISwiperStateListener listener) {
        LogUtil.setLogdebug(true);
        this.context = cntx;
        this.listener = listener;
        initCSwiper("");
    }

    @Override
    public int initCSwiper(String swiperUrl) {
        // Passing this as the listener routes the controller's callbacks into this class; the
        // application context is used rather than the caller's.
        controller = new CommandController(context.getApplicationContext(),this);
        bleController = BLECommandController.GetInstance(context.getApplicationContext(),null);
        return 0;
    }

    @Override
    public void searchBlueDevs(IRyxDevSearchListener listener) {
    }

    @Override
    public int connectCSwiper(String address) {
        this.address = address;
        // A result of 0 counts as connected and anything else as failed; the method itself returns
        // 0 either way.
        int isSuccess = bleController.openDevice(address);
        LogUtil.printInfo("connectCSwiper==isSuccess="+isSuccess);
        if (isSuccess == 0){
            listener.onBluetoothConnectSuccess();
        }else {
            listener.onBluetoothConnectFail();
        }
        return 0;
    }

    @Override
    public int getTerminalType() {
        return 0;
    }

    @Override
    public void startEmvSwiper(Map<String, Object> emvData) {

        // Reads the "amount" and "order_id" keys; getCardno supplies both.
        amount = MapUtil.getString(emvData, "amount");
        orderid = MapUtil.getString(emvData, "order_id");
        sdkStartEmvSwiper();
    }

    private void sdkStartEmvSwiper() {
        LogUtil.printInfo("order_id=="+orderid+",amount=="+amount);
        // The device work runs on a new thread rather than on the caller's thread.
        new Thread() {
            public void run() {
                // Reopens with the last address given to connectCSwiper.
                if (!bleController.isConnected()){
                    bleController.openDevice(address);
                }
                String transLogNo = CryptoUtils.getInstance().getTransLogNo();
                CryptoUtils.getInstance().setTransLogUpdate(false);
                // The hex log number is converted to bytes once and kept in transLogNobyte for the
                // later Get_MAC calls.
                transLogNobyte = Util.HexToBin(transLogNo);
                LogUtil.printInfo("transLogNo=="+transLogNo+",transLogNobyte=="+Arrays.toString(transLogNobyte));
                Log.e("laomao","transLogNo=="+transLogNo+",transLogNobyte=="+Arrays.toString(transLogNobyte));
                controller.statEmvSwiper(0, 0, 0, 0, 0, transLogNobyte, amount, null, 60 * 1000, null);
            }
        }.start();
    }

    @Override
    public void disConnect() {
        if(bleController.isConnected()) {
            LogUtil.printInfo("disConnect========1111");
            // Resets communication only while connected; the link itself stays open until
            // releaseCSwiper closes it.
            controller.comm_reset();
            LogUtil.printInfo("disConnect========2222");
        }
    }

    @Override
    public void releaseCSwiper() {
        if(bleController.isConnected()) {
            LogUtil.printInfo("releaseCSwiper========11111");
            bleController.closeDevice();
            LogUtil.printInfo("releaseCSwiper========22222");
        }
    }

    @Override
    public String getKsn() {
        return strKsn;
    }

    @Override
    public void getKsnSync() {
        // A null result or a null PSAM number both end in onDetecteError.
        CommandReturn res = controller.Get_PsamNo();
        if(res != null && res.Return_PSAMNo != null) {
            // The hex form of the PSAM number becomes the KSN that OnReadCard requires.
            strKsn = GPMethods.bytesToHexString(res.Return_PSAMNo);
            LogUtil.printInfo("getKsnSync=="+strKsn);
            listener.onDetected();
        }else {
            listener.onDetecteError();
        }
    }

    @Override
    public boolean isDevicePresent() {
        return false;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public String getCardno() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("buss_type", "");
        // Starts a read with a 16-digit zero order id and a 12-digit zero amount. The card number
        // comes back through onGetCardNoCompleted, so this method always returns null.
        params.put("order_id", "0000000000000000");
        params.put("amount", "000000000000");
        startEmvSwiper(params);
        return null;
    }

    @Override
    public void writIc(String resp, String icdata) {
        // Only an empty string skips the device; a null icdata takes the else branch.
        if ("".equals( icdata)) {
            listener.onICResponse(0, null, null);
        }else {
            String asciiStr = DataUtil.parseAscii(resp);
            // A controller result of 0 is reported as 1 to the listener, and any other result is
            // reported as 0.
            int responsecode = controller.ICTradeResponse(asciiStr, icdata);
            if(responsecode==0){
                LogUtil.printInfo("true==resp=="+resp+"asciiStr=="+asciiStr);
                listener.onICResponse(1, null, null);
            }else {
                LogUtil.printInfo("false==resp=="+resp+"asciiStr=="+asciiStr);
                listener.onICResponse(0, null, null);
            }
        }

    }

    @Override
    public boolean updateParam(int paramsType, int index, String sParam) {
        int updateAIDPRID = -1;
        // paramsType 0 sends flag 1 to updateAIDorRID, and any other type sends 0.
        if(paramsType==0){
            updateAIDPRID = controller.updateAIDorRID(1,sParam);
        }else {
            updateAIDPRID = controller.updateAIDorRID(0,sParam);
        }
        Map<String, Object> resultMap = new HashMap<>();
        // index is echoed back so the caller can match each result to its request; the method
        // returns false in every case.
        resultMap.put("index", index);
        if(updateAIDPRID==0){
            listener.onUpdateTerminalParamsCompleted(resultMap);
        }else {
            listener.onUpdateTerminalParamsFailed(resultMap);
        }
        return false;
    }


    @Override
    public void OnCheckCRCErr() {
    }

    @Override
    public void OnConnectErr() {
        // Connection errors surface as decode errors carrying a fixed message.
        listener.onDecodeError("设备连接错误!!");
    }

    @Override
    public void OnDevicePlug() {
    }

    @Override
    public void OnDevicePresent() {
    }

    @Override
    public void OnDeviceUnPlug() {
    }

    @Override
    public void OnGetCardNo(String cardNo) {

    }

    @Override
    public void OnGetKsn(String ksn) {
    }

    @Override
    public void OnKeyError() {

    }

    @Override
    public void OnNoAck() {
    }

    @Override
    public void OnPrinting() {
    }

    @Override
    public void OnReadCardErr(int errorCode) {
        String msg = "";
        // For example, 31 calls onDemotionTrade with the message under key "demotionTrade"; 32 to
        // 34 call onError with the same code; 30 and unlisted codes notify nothing.
        switch (errorCode) {
            case TRADE_SUCCESS:
                break;
            case DOWN_GRADE_TRANSACTION:
                msg ="IC卡请插卡!";
                Map<String, Object> errorMap = new HashMap<>();
                errorMap.put("demotionTrade", msg);
                listener.onDemotionTrade(errorMap);
                break;
            case CANCEL_CREDIT_CARD:
                msg ="取消交易";
                listener.onError(errorCode, msg);
                break;
            case OTHER_ERROR:
                msg ="其他错误";
                listener.onError(errorCode, msg);
                break;
            case UNKNOWN_EXCEPTION:
                msg ="未知异常";
                listener.onError(errorCode, msg);
                break;
            case ICWAIT:
                // CommandController sends 35 when the device times out.
                listener.onTimeout();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnTimeout() {
        listener.onTimeout();
    }

    @Override
    public void OnWaitingOper() {
    }

    @Override
    public void OnWaitingPIN() {

    }

    @Override
    public void OnWaitingcard() {

    }

    @Override
    public void onDeviceUnPresent() {
    }

    @Override
    public void OnReadCard(CommandReturn res) {
        // A null result or a nonzero Return_Result is reported as a single decode error.
        if (res != null && res.Return_Result == 0x00) {
            if (res.CardType == 0x00) {//MAG
                String maskedPAN =res.Return_CardNo;
                String expiryDate = GPMethods.bytesToHexString(res.cardexpiryDate);
                listener.onGetCardNoCompleted(maskedPAN, expiryDate);
                // Without a KSN, only the card number and expiry reach the listener and no decode
                // result follows.
                if (TextUtils.isEmpty(strKsn)) {
                    LogUtil.printInfo("strKsn=="+strKsn);
                }else {
                    int track1Length = 0;
                    int track2Length = 0;
                    int track3Length = 0;
                    byte[] ic55Data = null;
                    String track2Str = GPMethods.bytesToHexString(res.Return_Track2);
                    String track3Str = GPMethods.bytesToHexString(res.Return_Track3);
                    if (track2Str!= null) {
                        // Hex text has two characters per byte, so a 38-character track2 gives a
                        // length of 19.
                        track2Length = track2Str.length()/2;
                    }
                    if (track3Str!= null) {
                        track3Length = track3Str.length()/2;
                    }
                    // Track 3 is appended after track 2 only when it is present.
                    String encTracks = track3Str != null ? track2Str + track3Str : track2Str;
                    String getmacRandomNo = GPMethods.bytesToHexString(res.Return_PSAMRandom);
                    LogUtil.printInfo("getmacRandomNo=="+getmacRandomNo+",strKsn=="+strKsn);
                    // The MAC input is built from the track hex, the PSAM random number, the KSN
                    // and the order id, and is then sent to the device as bytes.
                    String macData = DataUtil.genMacHexString(track2Str, track3Str, getmacRandomNo,strKsn,orderid);
                    CommandReturn macReturn = controller.Get_MAC(0, 0, transLogNobyte, Utils.hexString2Bytes(macData));
                    // A missing MAC ends the read with a decode error and no result map.
                    if (macReturn == null) {
                        listener.onDecodeError("刷卡操作失败");
                        return;
                    }
                    String cardMAC = GPMethods.bytesToHexString(macReturn.Return_PSAMMAC);
                    // "10" marks this magnetic result and "11" the IC result below; the expiry is
                    // cut to its first four hex characters, track 1 length is 0 and there is no IC
                    // 55 data.
                    Map<String,Object> resultmapp = DataUtil.putCardServerData("10",RyxSwiperCode.DEVICE_TY_BULETOOTH,
                            cardMAC,strKsn,track1Length,track2Length,track3Length,
                            getmacRandomNo,maskedPAN,encTracks,expiryDate.substring(0,4),
                            "",ic55Data);
                    listener.onDecodeCompleted(resultmapp);
                }
            } else {//IC
                String maskedPAN = res.Return_CardNo;
                // The IC branch trims the expiry to four characters before reporting it, unlike
                // the magnetic branch, which reports it in full.
                String expiryDate = GPMethods.bytesToHexString(res.cardexpiryDate).substring(0,4);
                listener.onGetCardNoCompleted(maskedPAN, expiryDate);
                if (TextUtils.isEmpty(strKsn)) {
                    LogUtil.printInfo("strKsn=="+strKsn);
                } else {
                    int track2Length = 0;
                    final String mTrack2 = GPMethods.bytesToHexString(res.Return_Track2);
                    if (mTrack2 != null) {
                        track2Length = mTrack2.length() / 2;
                    }
                    // IC reads send no track 3, so the MAC input and the track data carry track 2
                    // only.
                    final String mTrack3 = null;
                    final int track3Length = 0;
                    final String encTracks = mTrack2;
                    //ic卡片序列号
                    final String panSerial = GPMethods.bytesToHexString(res.CardSerial);
                    // The EMV data from the read and the card serial go into the result map.
                    final byte[] ic55Data = res.EmvDataInfo;
                    final String getmacRandomNo = GPMethods.bytesToHexString(res.Return_PSAMRandom);
                    final String macData = DataUtil.genMacHexString(mTrack2, mTrack3, getmacRandomNo,strKsn,orderid);
                    CommandReturn macReturn = controller.Get_MAC(0, 0, transLogNobyte, Utils.hexString2Bytes(macData));
                    if (macReturn == null) {
                        listener.onDecodeError("刷卡操作失败");
                        return;
                    }
                    String cardMAC = GPMethods.bytesToHexString(macReturn.Return_PSAMMAC);

                        // Type "11" with a track 1 length of 0 and the four-character expiry taken
                        // above.
                        Map<String,Object> resultmapp =  DataUtil.putCardServerData("11",RyxSwiperCode.DEVICE_TY_BULETOOTH,cardMAC,strKsn,0,
                                track2Length,track3Length,getmacRandomNo,maskedPAN,encTracks,expiryDate,panSerial,ic55Data);
                        listener.onDecodeCompleted(resultmapp);
                    }
            }
        }else{
            listener.onDecodeError("刷卡操作失败");
        }
    }
}
