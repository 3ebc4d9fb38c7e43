package com.dorvovan.libble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import oaf.datahub.DatahubInit;

import org.fenvivio.Event;
import org.fenvivio.EventRSSI;
import org.fenvivio.EventRead;
import org.fenvivio.EventWrite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bluetooth LE connection manager of the reader SDK. It turns Event.StartScanner/StopScanner,
 * Connect and DisConnect into Android Bluetooth calls, and posts what the data hub and the readers
 * listen for: BackScanResult, BLEInit and BTConnected, L0ReadDone for each notification,
 * L0WriteDone/L0WriteFail for each write, EventRSSI and Disconnected.
 */
public class BleConnectMain {

    /** Client characteristic configuration descriptor, which switches notifications on. */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleConnectMain ourInstance = new BleConnectMain();

    static {
        init();
    }

    private BluetoothGatt gatt;
    private BluetoothDevice device;
    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());

    public static BleConnectMain getInstance() {
        return ourInstance;
    }

    private BleConnectMain() {
        // The hub must be listening before the first BLEInit goes out.
        DatahubInit.getInstance();
    }

    private static void init() {
        if (!EventBus.getDefault().isRegistered(ourInstance))
            EventBus.getDefault().register(ourInstance);
    }

    /**
     * Closes the link and stops listening for connect requests.
     */
    public void uninit() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        EventBus.getDefault().unregister(ourInstance);
    }

    public void onEventMainThread(Event.StartScanner start) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) scanner.startScan(scanCallback);
    }

    public void onEventMainThread(Event.StopScanner stop) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    public void onEventMainThread(Event.Connect connect) {
        if (gatt != null) gatt.close();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(connect.getAddress());
        log.debug("connect to {}", connect.getAddress());
        // connectGatt does not use the context.
        gatt = device.connectGatt(null, connect.isAutoConnect(), gattCallback);
    }

    public void onEventMainThread(Event.DisConnect disConnect) {
        if (gatt != null) gatt.disconnect();
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            EventBus.getDefault().post(new Event.BackScanResult(result.getDevice()));
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                EventBus.getDefault().post(new Event.Disconnected(status == BluetoothGatt.GATT_SUCCESS
                        ? Event.ErrorCode.DeviceDisConnected : Event.ErrorCode.ConnectFail));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic write = null;
            for (BluetoothGattService service : g.getServices()) {
                if (service.getUuid().equals(com.quintic.libota.b.a)) continue;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                    if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor d = c.getDescriptor(CCC);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(d);
                        }
                    }
                }
            }
            if (write == null) {
                log.error("no writable characteristic");
                g.disconnect();
                return;
            }
            // Only the K100 carries the BLE OTA service: 1 = K100, 2 = K200.
            int machine = g.getService(com.quintic.libota.b.a) != null ? 1 : 2;
            EventBus.getDefault().post(new Event.BLEInit(g, write, device, machine));
            EventBus.getDefault().post(new Event.BTConnected());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            EventBus.getDefault().post(status == BluetoothGatt.GATT_SUCCESS
                    ? new EventWrite.L0WriteDone() : new EventWrite.L0WriteFail());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            EventBus.getDefault().post(new EventRead.L0ReadDone(c.getValue().clone()));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            EventBus.getDefault().post(new EventRSSI(rssi));
        }
    };
}
