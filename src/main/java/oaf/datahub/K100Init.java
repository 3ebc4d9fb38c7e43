/*
 * Holds the RSSI reader bound to the current BLE GATT and passes GATTs to the OTA update manager,
 * either from the BLE connect handler or when a BluetoothGatt event arrives while registered.
 */
package oaf.datahub;

import android.bluetooth.BluetoothGatt;

import oaf.datahub.aio.GattRSSI;
import oaf.datahub.aio.OtaUpdateManager;

import org.fenvivio.Event;

// 此处仅加K100的内容
public class K100Init {

    private GattRSSI rssi = new GattRSSI();

    public void setRssi(Event.BLEInit blein){
        rssi.setBluetoothGatt(blein.getBluetoothGatt());
    }

    public GattRSSI getRssi(){
        return rssi;
    }

    //增强功能：ble ota
    public void onEventMainThread(BluetoothGatt gatt) {
        initK100Ota(gatt);
    }

    public void initK100Ota(BluetoothGatt gatt) {
        // A null GATT is not passed on.
        if (gatt != null)// TODO GATT会为null!
            OtaUpdateManager.getInstance().initBluetoothGatt(gatt);
    }
}
