/*
 * Plain data classes exchanged over the Bluetooth connection path. They cover scan start and stop,
 * connect and disconnect requests, a found device, link up, and link down with one of two error
 * codes. They also carry per-transport init payloads: the GATT with its write characteristic for
 * BLE, an output stream for SPP, and a connection with its out endpoint for USB. Each payload is
 * fixed in its constructor and read only through getters, so an event never changes after it is
 * created.
 */
package org.fenvivio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.OutputStream;

/**
 * Connection events between the caller, the Bluetooth manager (BleConnectMain) and the data hub.
 */
public class Event {
    public enum ConnectType {BLE}

    public enum ErrorCode {DeviceDisConnected, ConnectFail}

    /**
     * Marker events with no payload; the class alone is the message.
     */
    public static class StartScanner {
    }
    public static class StopScanner {
    }
    /**
     * BLE is the only link type, and BleConnectMain always switches notifications on, so type and
     * notify are not kept.
     */
    public static class Connect {
        private String address;
        private boolean autoConnect;
        public Connect(String address, ConnectType type, boolean autoConnect, boolean notify) {
            this.address = address;
            this.autoConnect = autoConnect;
        }
        public String getAddress() {
            return address;
        }
        public boolean isAutoConnect() {
            return autoConnect;
        }
    }
    public static class DisConnect {
        /**
         * The type argument is accepted but not stored, so every DisConnect instance carries the
         * same request.
         */
        public DisConnect(ConnectType type) {
        }
    }
    public static class BackScanResult {
        private BluetoothDevice device;
        public BackScanResult(BluetoothDevice device) {
            this.device = device;
        }
        public BluetoothDevice getDevice() {
            return device;
        }
    }
    /**
     * The link is up and its services are found.
     */
    public static class BTConnected {
    }
    public static class Disconnected {
        private ErrorCode error;
        /**
         * Carries which of the two ErrorCode values ended the link.
         */
        public Disconnected(ErrorCode error) {
            this.error = error;
        }
        public ErrorCode getError() {
            return error;
        }
    }
    /**
     * machine: 1 = K100, 2 = K200
     */
    public static class BLEInit {
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic writeChara;
        private BluetoothDevice device;
        private int machine;
        /**
         * Bundles what the BLE write path needs once the link is up: the GATT, its write
         * characteristic, the remote device and the machine number.
         */
        public BLEInit(BluetoothGatt gatt, BluetoothGattCharacteristic writeChara, BluetoothDevice device, int machine) {
            this.gatt = gatt;
            this.writeChara = writeChara;
            this.device = device;
            this.machine = machine;
        }
        public BluetoothGatt getBluetoothGatt() {
            return gatt;
        }
        public BluetoothGattCharacteristic getWriteChara() {
            return writeChara;
        }
        public BluetoothDevice getDevice() {
            return device;
        }
        public int getConnectedMachine() {
            return machine;
        }
    }
    /**
     * Holds only the output stream of an SPP link.
     */
    public static class SPPInitOutStream {
        private OutputStream out;
        public SPPInitOutStream(OutputStream out) {
            this.out = out;
        }
        public OutputStream getOutStream() {
            return out;
        }
    }
    /**
     * Holds only the connection and its out endpoint for a USB link.
     */
    public static class USBInit {
        private UsbDeviceConnection connection;
        private UsbEndpoint outEndpoint;
        public USBInit(UsbDeviceConnection connection, UsbEndpoint outEndpoint) {
            this.connection = connection;
            this.outEndpoint = outEndpoint;
        }
        public UsbDeviceConnection getConnection() {
            return connection;
        }
        public UsbEndpoint getOutEndpoint() {
            return outEndpoint;
        }
    }
}
