/*
 * Declares the connection events a Bluetooth client receives: connect, message, close, disconnect
 * and reset.
 */
package com.cylalix.ryxposapi.bluetooth;

/**
 * Description: 蓝牙连接回调
 */

public interface BluetoothCallback
{
    void onConnected();

    void onMessage(int what,String message);

    void onClose();

    void onDisconnected();

    void onReset();

}
