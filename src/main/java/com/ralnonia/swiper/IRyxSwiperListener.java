package com.ralnonia.swiper;

import java.util.Map;

/**
 * 描述：刷卡结果监听
 */
public interface IRyxSwiperListener {

    /**
     * 刷卡回调结果
     *
     * @param code 刷卡结果码 救参考 RyxSwiperCode
     * @param data 刷卡结果数据
     */
    public void onswiperResult(int code, Map<String, Object> data);

    /**
     * 终端参数下载结果
     *
     * @param code 刷卡结果码 救参考 RyxSwiperCode
     * @param data
     */
    public void ondownloadResult(int code, Map<String, Object> data);

    /**
     * 卡片写回结果
     *
     * @param code 刷卡结果码 救参考 RyxSwiperCode
     * @param data
     */
    public void onWriteResult(int code, Map<String, Object> data);
}
