package com.ralnonia.swiper.beans;

/**
 * 描述：设备信息
 */
public class DeviceInfo {
    /**
     * 设备名
     */
    public String name;

    /**
     * 设备ID
     */
    public String identifier;
}
