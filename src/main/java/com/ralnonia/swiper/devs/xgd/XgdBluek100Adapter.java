package com.ralnonia.swiper.devs.xgd;

import android.content.Context;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.oaf.mpos.jni.MPOSJni;
import com.ralnonia.lib.BLECommandController;
import com.ralnonia.lib.bean.CardInfo;
import com.ralnonia.lib.listener.CommunicationListener;
import com.ralnonia.lib.listener.DeviceSearchListener;
import com.ralnonia.swiper.CSwiperAdapter;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.beans.DeviceInfo;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.DataUtil;
import com.ralnonia.swiper.utils.LogUtil;
import com.ralnonia.swiper.utils.MapUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 新国都K100蓝牙刷卡器，经com.ralnonia.lib.BLECommandController操作；回调都在主线程
 */
public class XgdBluek100Adapter extends CSwiperAdapter implements CommunicationListener {

    private static final int SWIPER_TIMEOUT = 60;// 等待刷卡时间（秒）
    private static final int RETRY_SWIPE = 17;// 磁道数据错误，控制器已重新检卡
    private static final int IC_DEMOTION = 65;// IC卡被当作磁条卡刷
    private Context context;
    private ISwiperStateListener listener;
    private BLECommandController controller;
    private String strKsn = "";
    private String orderid = "";
    private boolean connecting = false;
    private CardInfo macCardInfo;// 等待MAC的刷卡结果
    private int paramIndex;

    public XgdBluek100Adapter(Context cntx, ISwiperStateListener listener) {
        this.context = cntx;
        this.listener = listener;
        initCSwiper("");
    }

    @Override
    public int initCSwiper(String devname) {
        BleConnectMain.getInstance();// 蓝牙连接管理，数据中心随之启动
        if (!EventBus.getDefault().isRegistered(MPOSJni.getInstance())) {
            MPOSJni.getInstance().init();// EMV内核与读卡器之间的APDU中转
        }
        BLECommandController.init();
        controller = BLECommandController.GetInstance(context.getApplicationContext(), this);
        return 0;
    }

    @Override
    public void searchBlueDevs(final IRyxDevSearchListener searchListener) {
        controller.searchDevices(new DeviceSearchListener() {
            @Override
            public void discoverOneDevice(com.ralnonia.lib.bean.DeviceInfo deviceInfo) {
                DeviceInfo dev = new DeviceInfo();
                dev.name = deviceInfo.name;
                dev.identifier = deviceInfo.identifier;
                searchListener.discoverOneDevice(dev);
            }

            @Override
            public void discoverComplete() {
                searchListener.discoverComplete();
            }
        });
    }

    @Override
    public int connectCSwiper(String addr) {
        connecting = true;
        controller.openDevice(addr);
        return 0;
    }

    @Override
    public boolean isDevicePresent() {
        return controller.isConnected();
    }

    @Override
    public void startEmvSwiper(Map<String, Object> params) {
        String amount = MapUtil.getString(params, "amount");
        orderid = MapUtil.getString(params, "order_id");
        // 余额查询按交易类型31，其余按消费00
        String way = "BankCardBalance".equals(MapUtil.getString(params, "buss_type")) ? "31" : "00";
        String transLogNo = CryptoUtils.getInstance().getTransLogNo();
        CryptoUtils.getInstance().setTransLogUpdate(false);
        LogUtil.printInfo("order_id==" + orderid + ",amount==" + amount + ",transLogNo==" + transLogNo);
        controller.statEmvSwiper(TextUtils.isEmpty(amount) ? "0" : amount, SWIPER_TIMEOUT, way,
                ByteUtils.hexString2ByteArray(transLogNo));
        listener.onWaitingForCardSwipe();
    }

    @Override
    public String getCardno() {
        controller.getCardNum(SWIPER_TIMEOUT);
        return null;
    }

    @Override
    public String getKsn() {
        return strKsn;
    }

    @Override
    public void getKsnSync() {
        controller.Get_PsamNo();
    }

    @Override
    public void writIc(String code, String value) {
        controller.secondIssuance(DataUtil.parseAscii(code), ByteUtils.hexString2ByteArray(value));
    }

    @Override
    public boolean updateParam(int flag, int index, String ic_data) {
        paramIndex = index;
        controller.UpdateTerminalParameters(flag, ic_data);
        return true;
    }

    @Override
    public int getTerminalType() {
        return controller.getTerminalType();
    }

    @Override
    public int getDeviceType() {
        return RyxSwiperCode.DEVICE_XGD_BULETOOTH;
    }

    @Override
    public void disConnect() {
        if (controller.isConnected()) {
            controller.Get_CommExit();
        }
    }

    @Override
    public void releaseCSwiper() {
        if (controller.isConnected()) {
            controller.closeDevice();
        }
    }

    @Override
    public void onReceiveDeviceConnected() {
        connecting = false;
        listener.onBluetoothConnectSuccess();
    }

    @Override
    public void onReceiveDeviceDisconnected() {
        if (connecting) {
            connecting = false;
            listener.onBluetoothConnectFail();
        } else {
            listener.onDeviceUnplugged();
        }
    }

    @Override
    public void onReceiveReturnPSAMNo(byte[] psamNo, byte[] psamData) {
        strKsn = ByteUtils.byteArray2HexString(psamNo);
        LogUtil.printInfo("getKsnSync==" + strKsn);
        listener.onDetected();
    }

    @Override
    public void onReceiveReadICCard() {
        listener.EmvOperationWaitiing();
    }

    @Override
    public void onReceiveGetCardNoAndExpiryDate(String pan, String expiryDate) {
        listener.onGetCardNoCompleted(pan, expiryDate);
    }

    @Override
    public void onReceiveReadCardResult(CardInfo cardInfo) {
        if (cardInfo == null) {
            listener.onDecodeError("刷卡操作失败");
            return;
        }
        listener.onGetCardNoCompleted(cardInfo.getCardNumber(), cardInfo.getExpiryDate());
        // 与其他蓝牙刷卡器一样，需先读取KSN才能计算MAC并上送刷卡数据
        if (TextUtils.isEmpty(strKsn)) {
            LogUtil.printInfo("strKsn==" + strKsn);
            return;
        }
        macCardInfo = cardInfo;
        String macData = DataUtil.genMacHexString(cardInfo.getTrack2(), cardInfo.getTrack3(),
                cardInfo.getRandomNumber(), strKsn, orderid);
        controller.Get_MAC(ByteUtils.hexString2ByteArray(macData));
    }

    @Override
    public void onReceiveGetMAC(byte[] mac) {
        CardInfo cardInfo = macCardInfo;
        macCardInfo = null;
        if (cardInfo == null) {
            return;
        }
        boolean ic = cardInfo.getCardType() == 2;
        String cardSeriNo = cardInfo.getCardSeriNo() == null ? "" : ByteUtils.byteArray2HexString(cardInfo.getCardSeriNo());
        Map<String, Object> resultmap = DataUtil.putCardServerData(ic ? "11" : "10", RyxSwiperCode.DEVICE_XGD_BULETOOTH,
                ByteUtils.byteArray2HexString(mac), strKsn, cardInfo.getTrack1Length(), cardInfo.getTrack2Length(),
                cardInfo.getTrack3Length(), cardInfo.getRandomNumber(), cardInfo.getCardNumber(), cardInfo.getEncTracks(),
                cardInfo.getExpiryDate(), cardSeriNo, cardInfo.getIc55Data());
        listener.onDecodeCompleted(resultmap);
    }

    @Override
    public void onReceiveCheckCardError(byte error) {
        if (error == RETRY_SWIPE) {
            listener.onError(-2001, "请重新刷卡");
        } else if (error == IC_DEMOTION) {
            Map<String, Object> demotion = new HashMap<>();
            demotion.put("demotionTrade", "IC卡请插卡!");
            listener.onDemotionTrade(demotion);
        } else {
            listener.onError(error, "刷卡失败");
        }
    }

    @Override
    public void onReceiveWriteIcResult(boolean result) {
        listener.onICResponse(result ? 1 : 0, null, null);
    }

    @Override
    public void onReceiveUpdateTerminalResult(boolean result) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("index", paramIndex);
        if (result) {
            listener.onUpdateTerminalParamsCompleted(resultMap);
        } else {
            listener.onUpdateTerminalParamsFailed(resultMap);
        }
    }

    @Override
    public void onReceiveGetEncTrack(String encTrack) {
    }

    @Override
    public void onReceiveVersion(String version) {
        LogUtil.printInfo("version==" + version);
    }
}
