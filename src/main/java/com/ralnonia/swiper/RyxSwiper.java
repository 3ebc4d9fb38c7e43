/*
 * Wraps one card-reader adapter chosen by device type and gives the app a single entry point for
 * connecting, searching, swiping, reading the KSN or card number, IC write-back and terminal
 * parameter download. Commands flow from the public methods down to the adapter. The adapter
 * reports back by calling this object's ISwiperStateListener methods, because each adapter is
 * built with this as its listener. Those callbacks repackage each event as a RyxSwiperCode action
 * code plus an optional map for the IRyxSwiperListener given to the constructor.
 */
package com.ralnonia.swiper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.itron.android.lib.Logger;
import com.ralnonia.swiper.devs.dynamic.DynamicAdapter;
import com.ralnonia.swiper.devs.itron.BlueToothCommandAdapter;
import com.ralnonia.swiper.devs.itron.F2fMiniAdapter;
import com.ralnonia.swiper.devs.itron.F2fMiniIcAdapter;
import com.ralnonia.swiper.devs.landi.LanDiAudioAdapter;
import com.ralnonia.swiper.devs.landi.LanDiBlueAdapter;
import com.ralnonia.swiper.devs.newland.NewLandBlueToothAdapter;
import com.ralnonia.swiper.devs.whty.WhtyBlueToothAdapter;
import com.ralnonia.swiper.devs.xgd.XgdBluek100Adapter;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static com.ralnonia.swiper.RyxSwiperCode.*;

/**
 * 描述：刷卡
 */

public class RyxSwiper implements ISwiperStateListener {

    private Logger logger = Logger.getInstance(RyxSwiper.class);
    private CSwiperAdapter adapter;
    private Context context;
    private IRyxSwiperListener listener;
    private int devType;
    /**
     * Device types for which againSwiperCard and agingetCardNo act; for any other type both return
     * without touching the adapter.
     */
    private int[] needagainswiperTypes = {DEVICE_XGD_BULETOOTH, DEVICE_NEWLAND_BULETOOTH, DEVICE_AC_BULETOOTH, DEVICE_TY_BULETOOTH, DEVICE_DYNAMIC_BULETOOTH};
    /**
     * Device types for which isNeeddownloadKey answers true.
     */
    private int[] needdownloadKey = {DEVICE_LANDI_BULETOOTH, DEVICE_XGD_BULETOOTH, DEVICE_TY_BULETOOTH};

    public RyxSwiper(Context context, int swiperType, IRyxSwiperListener listener) {
        this.context = context;
        this.devType = swiperType;
        this.listener = listener;
        initAdapter(swiperType);
    }

    /**
     * Creates the adapter that matches swiperType and passes this as its state listener. The
     * switch has no default, so a type without a case, such as DEVICE_AC_AUDIO (256) or
     * DEVICE_AC_BIG_BULETOOTH (257), leaves adapter null, and later calls other than
     * disconnectSwiper then throw NullPointerException.
     */
    private void initAdapter(int swiperType) {
        switch (swiperType) {
            case DEVICE_LANDI_AUDIO://联迪音频
                adapter = new LanDiAudioAdapter(context, this);
                break;
            case DEVICE_AC_BULETOOTH:
                adapter = new BlueToothCommandAdapter(context, this);
                break;
            case DEVICE_NEWLAND_BULETOOTH://新大陆蓝牙
                adapter = new NewLandBlueToothAdapter(context, this);
                break;
            case DEVICE_XGD_BULETOOTH:
                adapter = new XgdBluek100Adapter(context, this);
                break;
            case DEVICE_LANDI_BULETOOTH://联迪蓝牙
                adapter = new LanDiBlueAdapter(context, this);
                break;
            case DEVICE_TY_BULETOOTH: //天翼蓝牙
                adapter = new WhtyBlueToothAdapter(context, this);
                break;
            case DEVICE_AC_AUDIO_IC:
                adapter = new F2fMiniIcAdapter(context, this);
                break;
            case DEVICE_AC_AUDIO_MINI:
                adapter = new F2fMiniAdapter(context, this);
                break;
            case DEVICE_DYNAMIC_BULETOOTH: //微动蓝牙
                adapter = new DynamicAdapter(context, this);
                break;
        }
    }

    /**
     * 设备是否存在
     *
     * @return
     */
    public boolean hasdevice() {
        return adapter.isDevicePresent();
    }

    /**
     * 打印
     *
     * @param data
     */
    public void printdata(final String data) {
        // The print runs on a new thread, so this returns at once and no result comes back here;
        // the base printData does nothing unless an adapter overrides it.
        new Thread(new Runnable() {
            public void run() {
                adapter.printData(data);
            }
        }).start();
    }

    /**
     * 开始刷卡
     *
     * @param map
     */
    public void swiperCard(Map<String, Object> map) {
        adapter.startEmvSwiper(map);
    }

    /**
     * 某些设备需要重新刷卡
     *
     * @param map
     */
    public void againSwiperCard(Map<String, Object> map) {
        // Only the first matching type triggers the swipe. For example, devType 1024 (XGD) matches
        // the first entry and breaks, while devType 512 (Landi audio) matches none and nothing
        // happens.
        for (int type : needagainswiperTypes) {
            if (devType == type) {
                adapter.startEmvSwiper(map);
                break;
            }
        }
    }

    /**
     * 某些设备再次获取卡号
     */
    public void agingetCardNo() {
        for (int type : needagainswiperTypes) {
            if (devType == type) {
                // The card number returned here is discarded; this class hands a card number to
                // the listener only from onGetCardNoCompleted.
                adapter.getCardno();
                break;
            }
        }
    }

    /**
     * 直接获取卡号
     */
    public void getCardNo() {
        // As in agingetCardNo the return value is dropped, but this call is made for every device
        // type.
        adapter.getCardno();
    }

    /**
     * 获取KSN
     */
    public void getKsn() {
        // Nothing is returned. In this class a KSN reaches the listener only from
        // onGetKsnCompleted (key ksn) or onDetected (key dev_ksn), both as ACTION_GETKSN_SUCCESS.
        adapter.getKsnSync();
    }

    /**
     * 释放刷卡
     */
    public void disconnectSwiper() {
        // This is the only method that checks adapter for null. The steps run as disconnect, then
        // stop, then release.
        // The transaction log number frozen by the swipe runs on again.
        CryptoUtils.getInstance().setTransLogUpdate(true);
        if (adapter != null) {
            adapter.disConnect();
            adapter.stopCSwiper();
            adapter.releaseCSwiper();
        }
    }

    /**
     * 连接刷卡设备
     */
    public int connectSwiper(String connAddr) {
        LogUtil.printInfo("connectSwiper");
        logger.info("connectSwiper");
        return adapter.connectCSwiper(connAddr);
    }

    /**
     * 搜索蓝牙
     */
    public void searchBlueDevs(IRyxDevSearchListener listener) {
        LogUtil.printInfo("connectSwiper");
        logger.info("connectSwiper");
        // The search listener given here goes straight to the adapter and is distinct from the
        // IRyxSwiperListener field it shadows; found devices are not routed through this class.
        adapter.searchBlueDevs(listener);
    }

    /**
     * 卡片数据回写
     *
     * @param code
     * @param content
     */
    public void icWriteBack(String code, String content) {
        LogUtil.printInfo("code==" + code + ",content==" + content);
        // Empty, null or the literal text null skips the adapter and reports at once through
        // onICResponse(1, null, null), so the listener gets ACTION_SWIPE_IC_WRITEBACK with result
        // 1 and no script or data.
        if (TextUtils.isEmpty(content) || "null".equals(content)) {
            onICResponse(1, null, null);
        } else {
            adapter.writIc(code, content);
        }
    }

    /**
     * 下载参数
     *
     * @param flag
     * @param index
     * @param icdata
     */
    public void updateTerminalParams(int flag, int index, String icdata) {
        // A leading 31 is stripped before the data goes to the adapter, so 31AB12 becomes AB12;
        // null or empty data is passed on as it is.
        if (!TextUtils.isEmpty(icdata) && icdata.startsWith("31"))
            icdata = icdata.substring(2);
        Log.d("ryx", "_flag==" + flag + ",_index==" + index + ",_icdata==" + icdata);
        // The boolean from updateParam is dropped; this class reports download outcomes only from
        // onUpdateTerminalParamsCompleted and onUpdateTerminalParamsFailed.
        adapter.updateParam(flag, index, icdata);
    }

    /**
     * 某些设备需要下载主秘钥
     *
     * @return
     */
    public boolean isNeeddownloadKey() {
        boolean isNeed = false;
        // For example, devType 513 (Landi Bluetooth) returns true, while 512 (Landi audio) returns
        // false.
        for (int type : needdownloadKey) {
            if (devType == type) {
                isNeed = true;
                break;
            }
        }
        return isNeed;
    }

    @Override
    public void onBluetoothConnectSuccess() {
        Log.e("onBluetoothConnectSuccess", "onBluetoothConnectSuccess");
        listener.onswiperResult(ACTION_BLUETOOTH_CONNECT_SUCCESS, null);
    }

    @Override
    public void onBluetoothConnectFail() {
        listener.onswiperResult(ACTION_BLUETOOTH_CONNECT_FAIL, null);
    }

    @Override
    public void onDetectStart() {
    }

    @Override
    public void onDetected() {
        Map<String, Object> detectResult = new HashMap<>();
        int dev_type = adapter.getDeviceType();
        detectResult.put("dev_type", dev_type);
        String ksn = adapter.getKsn();
        detectResult.put("dev_ksn", ksn);
        detectResult.put("msg", "检测到设备");
        Log.e("xgd", "exec_ondetected");
        LogUtil.printInfo("ksn========" + ksn);
        // Uses the same code as onGetKsnCompleted, but here the KSN sits under dev_ksn with
        // dev_type and msg added, while there it sits under ksn, so a listener handling this code
        // may receive either key.
        listener.onswiperResult(ACTION_GETKSN_SUCCESS, detectResult);
    }

    @Override
    public void onDetecteError() {
        Map<String, Object> detectError = new HashMap<>();
        listener.onswiperResult(ACTION_GETKSN_FAIL, detectError);
    }

    @Override
    public void onCardSwipeDetected() {
    }

    @Override
    public void onDecodeError(String decodeError) {
        Map<String, Object> detectError = new HashMap<>();
        detectError.put("errmessage", decodeError);
        // The error text goes under errmessage, not under msg as in onError.
        listener.onswiperResult(ACTION_SWIPER_FAIL, detectError);
    }

    /**
     * Interrupted swipes, like missing devices below, produce no call to the listener.
     */
    @Override
    public void onInterrupted() {
    }

    @Override
    public void onNoDeviceDetected() {
    }

    @Override
    public void onTimeout() {
        listener.onswiperResult(ACTION_SWIPER_TIMEOUT, null);
    }

    @Override
    public void onDecodingStart() {
    }

    @Override
    public void onWaitingForCardSwipe() {
        listener.onswiperResult(ACTION_SWIPER_WAITTING_SWIPERCARD, null);
    }

    @Override
    public void onWaitingForDevice() {
    }

    @Override
    public void onDevicePlugged() {
        listener.onswiperResult(ACTION_SWIPER_DEV_PLUGGED, null);
    }

    @Override
    public void onDeviceUnplugged() {
        listener.onswiperResult(ACTION_SWIPER_DEV_UNPLUGGED, null);
    }

    @Override
    public void onDecodeCompleted(Map<String, Object> decodeResult) {
        // Only the presence of has_pin decides the code, not its value. A map holding
        // has_pin=false still yields ACTION_SWIPER_SUCCESS_WITHPIN (1554), and a map without the
        // key yields ACTION_SWIPER_SUCCESS (1538); the same map is forwarded unchanged.
        Set<String> pinKey = decodeResult.keySet();
        if (pinKey.contains("has_pin"))
            listener.onswiperResult(ACTION_SWIPER_SUCCESS_WITHPIN, decodeResult);
        else
            listener.onswiperResult(ACTION_SWIPER_SUCCESS, decodeResult);
    }

    @Override
    public void onError(int code, String msg) {
        // For example, code -1 with msg x reaches the listener as ACION_SWIPER_COMMON_ERROR (1569)
        // with msg=x, while -2001 becomes ACTION_SWIPE_REDO_ERROR (1545).
        if (-2001 == code) {
            listener.onswiperResult(ACTION_SWIPE_REDO_ERROR, null);
        } else {
            Map<String, Object> detectError = new HashMap<>();
            detectError.put("msg", msg);
            listener.onswiperResult(ACION_SWIPER_COMMON_ERROR, detectError);
        }
    }

    @Override
    public void onGetKsnCompleted(String ksn) {
        Map<String, Object> detectResult = new HashMap<>();
        detectResult.put("ksn", ksn);
        listener.onswiperResult(ACTION_GETKSN_SUCCESS, detectResult);
    }

    @Override
    public void onGetCardNoCompleted(String cardNo, String expire) {
        Map<String, Object> re = new HashMap<>();
        re.put("card_no", cardNo);
        // Only the first four characters of expire are kept, so 251231 becomes 2512; a null, empty
        // or shorter value becomes an empty string, so expirydate is always present.
        if (!TextUtils.isEmpty(expire) && expire.length() >= 4)
            re.put("expirydate", expire.substring(0, 4));
        else
            re.put("expirydate", "");
        listener.onswiperResult(ACTION_GETCARDNO_SUCCESS, re);
    }

    @Override
    public void EmvOperationWaitiing() {
        listener.onswiperResult(ACTION_SWIPE_IC_READING, null);
    }

    @Override
    public void onICResponse(int type, byte[] cmdData, byte[] icResponse) {
        Map<String, Object> map = new HashMap<>();
        // The three values go under result, resultScript and data. They are sent through
        // onWriteResult rather than onswiperResult, the same path icWriteBack uses for empty
        // content.
        map.put("result", type);
        map.put("resultScript", cmdData);
        map.put("data", icResponse);
        listener.onWriteResult(ACTION_SWIPE_IC_WRITEBACK, map);
    }

    @Override
    public void onWaitingForICCardSwipe() {
    }

    @Override
    public void onCancelTimeout() {
    }

    @Override
    public void onAudioDevOpenSuccess() {
        listener.onswiperResult(ACTION_AUDIO_READY_SUCCESS, null);
    }

    @Override
    public void onAudioDevOpenFail() {
        listener.onswiperResult(ACTION_AUDIO_READY_FAIL, null);
    }

    @Override
    public void onUpdateTerminalParamsCompleted(Map<String, Object> decodeResult) {
        listener.ondownloadResult(ACTION_DOWNLOADRESULT_SUCCESS, decodeResult);
    }

    @Override
    public void onUpdateTerminalParamsFailed(Map<String, Object> decodeResult) {
        listener.ondownloadResult(ACTION_DOWNLOADRESULT_FAIL, decodeResult);
    }

    @Override
    public void onWaitingCardDataReader() {
        listener.onswiperResult(ACTION_CARDDATA_READER, null);
    }

    @Override
    public void onDemotionTrade(Map<String, Object> br) {
        // Passes the map on as ACION_SWIPER_DEMOTIONTRADE (1570), not as ACTION_SWIPE_IC_DEMOTION
        // (1561).
        listener.onswiperResult(ACION_SWIPER_DEMOTIONTRADE, br);
    }

}
