package com.ralnonia.swiper;

import java.util.Map;

/**
 * 描述：刷卡模块适配接口
 */
public abstract class CSwiperAdapter {

    private ISwiperStateListener listener;

    /**
     * 初始化刷卡模块
     *
     * @param devname
     * @return
     */
    public abstract int initCSwiper(String devname);

    /**
     * 释放刷卡模块
     */
    public abstract void releaseCSwiper();

    /**
     * 开始刷卡
     *
     * @param params
     */
    public abstract void startEmvSwiper(Map<String, Object> params);

    /**
     * 搜索蓝牙设备
     *
     * @param searchListener
     */
    public abstract void searchBlueDevs(IRyxDevSearchListener searchListener);

    /**
     * 停止刷卡
     */
    public void stopCSwiper() {
    }

    /**
     * 刷卡设备连接
     *
     * @param addr
     * @return
     */
    public abstract int connectCSwiper(String addr);

    /**
     * 刷卡设备是否存在
     *
     * @return
     */
    public abstract boolean isDevicePresent();

    /**
     * @param code
     * @param value
     * @描述 写IC卡
     */
    public abstract void writIc(String code, String value);

    /**
     * 读取KSN
     *
     * @return
     */
    public abstract String getKsn();

    /**
     * 获取卡号
     */
    public abstract String getCardno();

    /**
     * 打印
     */
    public void printData(String data) {
    }

    /**
     * 获取设备型号
     */
    public abstract int getTerminalType();

    /**
     * 获取设别类别
     *
     * @return
     */
    public abstract int getDeviceType();

    /**
     * 异步读取KSN
     */
    public abstract void getKsnSync();

    /**
     * 更新参数配置
     */
    public abstract boolean updateParam(int flag, int index, String ic_data);

    /**
     * Does nothing by default, like stopCSwiper and printData, so only subclasses that override it
     * react to the flag.
     */
    public void setDetectDeviceChange(boolean b) {
    }

    /**
     * RyxSwiper.disconnectSwiper calls this first, then stopCSwiper, then releaseCSwiper, so both
     * of those may run after the device is already disconnected.
     */
    public abstract void disConnect();
}
