package com.cylalix.ryxposapi.bluetooth;

/**
 * discoverComplete is called once per searchDevices call, after the five-second scan.
 */
public interface DeviceSearchListener {

    /**
     * 搜索到以后的结果
     * @param bluetoothDeviceInfo 蓝牙信息
     */
    void discoverOneDevice(DeviceInfo bluetoothDeviceInfo);

    /**
     * 完成设备搜索
     */
    void discoverComplete();

}
