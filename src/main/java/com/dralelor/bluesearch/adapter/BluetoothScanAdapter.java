/*
 * Runs a BLE scan with the adapter's LeScanCallback API and passes each result straight to the
 * listener, reporting status around each action. The scanning flag comes from startLeScan's return
 * value and decides whether a stop is needed. A repeated search first stops the running scan, and
 * a stop or release with no scan running only reports its status.
 */
package com.dralelor.bluesearch.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dralelor.bluesearch.bean.BlueToothSearchStatus;

/**
 * BLE蓝牙搜索
 */

public class BluetoothScanAdapter extends BaseSearchAdapter {
    /**
     * Receives devices and status codes. Each public method and the scan callback call it, so it
     * must not be null.
     */
    private BlueToothSearchCommonAdapter.BlueToothSearchCommonListener listener;
    /**
     * Null on a device without Bluetooth. searchBlueDevs then reports NONSUPPORT and returns.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean scanning = false;//是否正在扫描

    //扫描回调
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Called for each advertisement received, so the same device can arrive many times.
            listener.discoverOneDevice(device);
        }
    };

    public BluetoothScanAdapter(Context context, BlueToothSearchCommonAdapter.BlueToothSearchCommonListener listener) {
        this.listener = listener;
    }

    @Override
    public void searchBlueDevs() {
        if (bluetoothAdapter == null) {
            listener.searchStateListener(BlueToothSearchStatus.NONSUPPORTBLUETOOTH_FLAG, BlueToothSearchStatus.NONSUPPORTBLUETOOTH_MESSAGE);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() switches the radio on asynchronously, and the scan is started right after
            // without waiting for it.
            bluetoothAdapter.enable();
        }
        listener.searchStateListener(BlueToothSearchStatus.STARTBLUETOOTH_FLAG, BlueToothSearchStatus.STARTBLUETOOTH_MESSAGE);
        // Stops the scan already running with this callback before starting again.
        if (scanning) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        // startLeScan returns false when the scan did not start. The STARTSEARCH status below is
        // reported either way.
        scanning = bluetoothAdapter.startLeScan(scanCallback);
        listener.searchStateListener(BlueToothSearchStatus.STARTSEARCHBLUETOOTH_FLAG, BlueToothSearchStatus.STARTSEARCHBLUETOOTH_MESSAGE);
    }

    @Override
    public void stopBlueToothsearch() {
        // Only a scan this object started is stopped. The CLOSE status is sent even when no scan
        // ran.
        if (bluetoothAdapter != null && scanning) {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
        }
        listener.searchStateListener(BlueToothSearchStatus.CLOSESEARCHBLUETOOTH_FLAG, BlueToothSearchStatus.CLOSESEARCHBLUETOOTH_MESSAGE);
    }

    @Override
    public void releaseResoure() {
        if (bluetoothAdapter != null && scanning) {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
        }
        listener.searchStateListener(BlueToothSearchStatus.RELEASEBLUETOOTHRESOURE_FLAG, BlueToothSearchStatus.RELEASEBLUETOOTHRESOURE_MESSAGE);
    }
}
