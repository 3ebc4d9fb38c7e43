package com.dralelor.bluesearch.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 说明：蓝牙搜索回调接口
 */
public interface BlueToothSearchListener {
    //发现单个设备
    void discoverOneDevice(BluetoothDevice buleToothDeviceInfo);
    //搜索状态
    void searchStateListener(int stateflag,String message);//stateflag:状态标志；message：状态信息
}
