/*
 * Carries device and card events from a reader adapter back to its owner; in the shown code that
 * owner is RyxSwiper, which passes itself as this listener to every adapter it builds. Connection,
 * detection, swipe, decode, terminal-parameter and IC write-back events each have their own
 * method. RyxSwiper turns most of them into RyxSwiperCode action codes for its IRyxSwiperListener
 * and gives the rest empty bodies.
 */
package com.ralnonia.swiper;

import java.util.Map;

/**
 * 描述：刷卡设备状态监听
 */
public interface ISwiperStateListener {

    /**
     * 检测到刷卡设备
     */
    public void onDetected();

    /**
     * 设备在线
     */
    public void onDevicePlugged();

    /**
     * 蓝牙设备连接成功
     */
    public void onBluetoothConnectSuccess();

    /**
     * 蓝牙设备连接失败
     */
    public void onBluetoothConnectFail();

    /**
     * 音频设备打开成功
     */
    public void onAudioDevOpenSuccess();

    /**
     * 音频设备打开失败
     */
    public void onAudioDevOpenFail();

    /**
     * 设备不在线
     */
    public void onDeviceUnplugged();

    /**
     * 等待刷卡
     */
    public void onWaitingForCardSwipe();

    /**
     * 检测到刷卡
     */
    public void onCardSwipeDetected();

    /**
     * 开始解码
     */
    public void onDecodingStart();

    /**
     * 解码完成回调
     *
     * @param decodeResult
     */
    public void onDecodeCompleted(Map<String, Object> decodeResult);

    /**
     * 终端参数更新失败/终端参数下载失败
     *
     * @param decodeResult
     */
    public void onUpdateTerminalParamsFailed(Map<String, Object> decodeResult);

    /**
     * 降级交易
     *
     * @param decodeResult
     */
    public void onDemotionTrade(Map<String, Object> decodeResult);

    /**
     * 解码错误回调
     *
     * @param decodeError
     */
    public void onDecodeError(String decodeError);

    /**
     * 刷卡事件中断
     */
    public void onInterrupted();

    /**
     * 终端参数更新成功/终端参数下载成功
     *
     * @param decodeResult
     */
    public void onUpdateTerminalParamsCompleted(Map<String, Object> decodeResult);

    /**
     * 没有检测到刷卡设备
     */
    public void onNoDeviceDetected();

    /**
     * 检测操作超时
     */
    public void onTimeout();

    /**
     * 获取KSN完成
     */
    public void onGetKsnCompleted(String ksn);

    /**
     * 获取卡号完成
     */
    public void onGetCardNoCompleted(String cardNo, String expire);

    /**
     * RyxSwiper treats code -2001 alone as a request to swipe again and drops msg for it; any
     * other code is passed on together with msg.
     */
    public void onError(int code, String msg);

    /**
     * @描述 IC操作
     */
    public void onICResponse(int type, byte[] cmdData, byte[] icResponse);

    /**
     * 等待读取卡数据
     */
    public void onWaitingCardDataReader();

    /**
     * RyxSwiper reports this as ACTION_SWIPE_IC_READING with no data.
     */
    public void EmvOperationWaitiing();

    public void onWaitingForICCardSwipe();

    public void onCancelTimeout();

    /**
     * RyxSwiper answers with ACTION_GETKSN_FAIL and an empty map.
     */
    public void onDetecteError();

    public void onDetectStart();

    public void onWaitingForDevice();

}
