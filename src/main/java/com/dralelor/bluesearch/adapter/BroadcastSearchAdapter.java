/*
 * Runs classic discovery and learns of found devices through the ACTION_FOUND broadcast, which the
 * receiver forwards to the listener. The receiver is registered on the first search and stays
 * registered across stop calls. Only releaseResoure unregisters it, and the registered flag keeps
 * registration and unregistration paired. Discovery is adapter-wide, so stop and release cancel
 * any discovery, whether or not this object started it.
 */
package com.dralelor.bluesearch.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralelor.bluesearch.bean.BlueToothSearchStatus;

/**
 * 经典蓝牙搜索（广播方式）
 */

public class BroadcastSearchAdapter extends BaseSearchAdapter {
    /**
     * Used to register and unregister the receiver. Android requires the same context for both.
     */
    private Context context;
    private BlueToothSearchCommonAdapter.BlueToothSearchCommonListener listener;
    /**
     * Null on a device without Bluetooth. searchBlueDevs then reports NONSUPPORT and returns.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean registered = false;//广播是否已注册

    //发现设备的广播
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // A found device is carried under EXTRA_DEVICE. An intent without one is ignored.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    listener.discoverOneDevice(device);
                }
            }
        }
    };

    public BroadcastSearchAdapter(Context context, BlueToothSearchCommonAdapter.BlueToothSearchCommonListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void searchBlueDevs() {
        if (bluetoothAdapter == null) {
            listener.searchStateListener(BlueToothSearchStatus.NONSUPPORTBLUETOOTH_FLAG, BlueToothSearchStatus.NONSUPPORTBLUETOOTH_MESSAGE);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() switches the radio on asynchronously, and discovery is started right after
            // without waiting for it.
            bluetoothAdapter.enable();
        }
        listener.searchStateListener(BlueToothSearchStatus.STARTBLUETOOTH_FLAG, BlueToothSearchStatus.STARTBLUETOOTH_MESSAGE);
        // Repeated searches reuse the existing registration.
        if (!registered) {
            context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registered = true;
        }
        // A running discovery is cancelled first, so each search begins a fresh one.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Its boolean result is not checked. STARTSEARCH is reported even if discovery did not
        // start.
        bluetoothAdapter.startDiscovery();
        listener.searchStateListener(BlueToothSearchStatus.STARTSEARCHBLUETOOTH_FLAG, BlueToothSearchStatus.STARTSEARCHBLUETOOTH_MESSAGE);
    }

    @Override
    public void stopBlueToothsearch() {
        if (bluetoothAdapter != null) {
            // The receiver stays registered here, so a later search does not register it again.
            bluetoothAdapter.cancelDiscovery();
        }
        listener.searchStateListener(BlueToothSearchStatus.CLOSESEARCHBLUETOOTH_FLAG, BlueToothSearchStatus.CLOSESEARCHBLUETOOTH_MESSAGE);
    }

    @Override
    public void releaseResoure() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (registered) {
            context.unregisterReceiver(foundReceiver);
            // Reset so that a later search registers the receiver again.
            registered = false;
        }
        listener.searchStateListener(BlueToothSearchStatus.RELEASEBLUETOOTHRESOURE_FLAG, BlueToothSearchStatus.RELEASEBLUETOOTHRESOURE_MESSAGE);
    }
}
