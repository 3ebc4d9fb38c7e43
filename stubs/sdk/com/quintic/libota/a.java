// Stand-in for the Quintic BLE OTA library's GATT callback (vendor library, not available).
package com.quintic.libota;

import android.bluetooth.BluetoothGatt;

public class a {
    BluetoothGatt gatt;

    public boolean a(BluetoothGatt gatt) {
        this.gatt = gatt;
        return gatt != null;
    }
}
