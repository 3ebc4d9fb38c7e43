/*
 * Routes RSSI requests to a BluetoothGatt; setBluetoothGatt must be called before getRSSI.
 */
package oaf.datahub.aio;

import android.bluetooth.BluetoothGatt;

/**
 * 针对BluetoothGatt的RSSI方法封装
 */
public class GattRSSI implements RSSI {

    private BluetoothGatt mBluetoothGatt;

    public void setBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    /**
     * 读取远端设备的RSSI
     */
    @Override
    public void getRSSI() {
        // This only starts the read; Android delivers the value through the gatt callback.
        mBluetoothGatt.readRemoteRssi();
    }

}
