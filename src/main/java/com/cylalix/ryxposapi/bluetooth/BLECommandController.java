/*
 * Drives a Bluetooth device through the shared DeviceAbility. One controller sets the ability up
 * as TYDeviceType.BT_DEVICE and connects or disconnects it. After a successful connect it builds a
 * parameter string from the device's sub-application data and applies it as the command format. It
 * also scans for nearby devices: searchDevices starts system discovery and blocks for about five
 * seconds. Meanwhile SearchDeviceReceiver, registered for ACTION_FOUND at construction, hands each
 * found device to the current DeviceSearchListener.
 */
package com.cylalix.ryxposapi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.device.facade.TYDeviceType;
import com.cylalix.ryxposapi.CommandController;
import com.cylalix.ryxposapi.CommandReturn;
import com.cylalix.ryxposapi.ability.DeviceAbility;

public class BLECommandController {

    private static Context appContext;
    private static BLECommandController instance;
    private static BluetoothCallback callback;
    private IntentFilter intentFilter;
    /**
     * Listener from the latest searchDevices call; it stays set afterwards, so later ACTION_FOUND
     * broadcasts still reach it.
     */
    DeviceSearchListener searchListener;
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter() ;
    public DeviceAbility ability;
    String tag = BLECommandController.class.getSimpleName();

    /**
     * Creates the controller on the first call only; later calls return it unchanged and ignore
     * both arguments.
     */
    public static BLECommandController GetInstance(Context appcontext,BluetoothCallback callback) {

        if (instance == null) {
            instance = new BLECommandController(appcontext,callback);
        }
        return instance;
    }

    private BLECommandController(Context appcontext,BluetoothCallback callback) {
        appContext = appcontext;
        this.callback = callback;
        ability = DeviceAbility.obtainInstance(appContext);
        ability.initDevice(TYDeviceType.BT_DEVICE);
        intentFilter = new IntentFilter();
        // The receiver must exist before registerReceiver; it keeps this controller to reach
        // searchListener.
        receiver = new SearchDeviceReceiver(this);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        appContext.registerReceiver(receiver,intentFilter);

    }

    /**
     * Builds a 24-character hex string of 2-character fields after the 8-character appId: pin,
     * length, keyId, keyVer, length twice, dectDev and algorithm. Without sub-application data the
     * defaults are kept.
     */
    private String buildDeviceParams(int pinLocation){
        String pin = "00";

        // Any positive pinLocation selects "80", otherwise "00"; openDevice passes 1.
        if (pinLocation > 0) {
            pin = "80";
        }

        String dectDev = "07";

        String appId = "E7E8A6EB";
        String keyId = "00";
        String keyVer = "00";
        String length = "00";
        String algorithm = "01";

        int index2;
        String subApplicationInfo = this.ability.getDeviceSubApplicationParams();
        Log.d(this.tag, "subApplicationInfo:" + subApplicationInfo);
        // A non-empty string must hold at least 64 characters, or substring throws. Fields sit at
        // fixed offsets: appId 8–16, key id 18–20, a 16-byte mask 22–54, keyId 54–56, keyVer
        // 58–60, algorithm 62–64.
        if (subApplicationInfo != null && subApplicationInfo.length() > 0) {
            index2 = subApplicationInfo.length() - 4;
            appId = subApplicationInfo.substring(8, 16);
            String tempKeyId = subApplicationInfo.substring(18, 20);
            String keyMask = subApplicationInfo.substring(22, 54);
            int len = 0;

            // 统计掩码中与 tempKeyId 相同的字节数
            int i;
            for(i = 0; i < 16; ++i) {
                if (tempKeyId.equals(keyMask.substring(i * 2, i * 2 + 2))) {
                    ++len;
                }
            }

            // len ranges 0 to 16 and is padded to two hex digits: 5 gives "05", 12 gives "0c", 16
            // gives "10".
            if (len < 16) {
                length = "0" + Integer.toHexString(len);
            } else {
                length = Integer.toHexString(len);
            }

            keyId = subApplicationInfo.substring(54, 56);
            keyVer = subApplicationInfo.substring(58, 60);
            algorithm = subApplicationInfo.substring(62, 64);

            // dectDev is read only when the string has at least 226 characters, since index2 is
            // the length minus 4; length 230 gives index2 226 and reads characters 220–222.
            if (222 <= index2) {
                dectDev = subApplicationInfo.substring(220, 222);
            }
        }

        String deviceParams = appId + pin + length + keyId + keyVer + length + length + dectDev + algorithm;
        Log.d(this.tag, "deviceParams:" + deviceParams);
        return deviceParams;
    }

    public CommandReturn exchangeCommand(int waitMillis) {
        return null;
    }

    public CommandReturn exchangeCommandFull(int type, int cls, int ins, int p1, byte p2, byte[] le,
                                             byte[] params, byte[] dataContent, int getResponse) {
        return null;
    }

    /**
     * 释放设备
     */
    public void releaseDevice() {
        CommandController.lastResult = null;
        this.ability.unInitDevice();
    }

    public CommandReturn readResponse() {
        return null;
    }

    public CommandReturn readResponseWithLength(int length) {
        return null;
    }

    /**
     * 关闭设备
     */
    public void closeDevice() {
        CommandController.lastResult = null;
        this.ability.disconnectDevice();
    }

    /**
     * 获取工具版本号
     *
     * @return 工具版本号
     */
    public String getLibVersion() {
        return ToolVersion.TOOL_VERSION;
    }

    /**
     * 检查是否已有设备连接
     *
     * @return true为已连接,false为未连接
     */
    public boolean isConnected() {
        return this.ability.isDeviceConnected();
    }

    /**
     * 打开设备连接
     *
     * @param devPath
     *            设备路径
     * @return 结果码: 0-执行成功, -1-执行失败
     */
    public int openDevice(String devPath) {
        // Sub-application params are read only after a successful connect; the method returns 0
        // whenever connectDevice succeeds, whatever applyCommandFormat returns.
        boolean isSuccess = this.ability.connectDevice(devPath, true);
        if (isSuccess) {
            String deviceParams = this.buildDeviceParams(1);
            this.ability.applyCommandFormat(deviceParams);
            return 0;
        }
        return -1;
    }

    private SearchDeviceReceiver receiver;

    /**
     * 扫描蓝牙设备
     * @param listener
     */
    public void searchDevices(DeviceSearchListener listener) {
        // A null listener returns at once without touching discovery.
        if(listener == null) {
            return;
        }
        searchListener = listener;
        adapter.cancelDiscovery();
        adapter.startDiscovery();
        long current = SystemClock.elapsedRealtime() ;
        long out = current;
        // Spins on elapsed real time for just over 5000 ms, holding the calling thread; found
        // devices are delivered by the receiver, not by this loop.
        while ((out -current)<= 5000){
            out = SystemClock.elapsedRealtime();
        }
        adapter.cancelDiscovery();
        listener.discoverComplete();
        System.out.println("扫描时间结束，停止扫描");

    }

    public void stopSearchDevices(){
        adapter.cancelDiscovery();
    }

    /**
     * Static nested class, so it reaches the controller only through the reference passed in.
     */
    public static class SearchDeviceReceiver extends BroadcastReceiver {

        final BLECommandController controller;

        public SearchDeviceReceiver(BLECommandController controller) {
            super();
            this.controller = controller;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                DeviceInfo info = new DeviceInfo();
                // Each ACTION_FOUND becomes a DeviceInfo holding the device name, which may be
                // null, with the address as identifier.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String address = device.getAddress();
                String name = device.getName();
                info.name = name;
                info.identifier =address;
                // 未调用 searchDevices 时可能已收到其他扫描的广播
                if (controller.searchListener != null) {
                    controller.searchListener.discoverOneDevice(info);
                }
            }
            if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
                Log.e(controller.tag,"bluetooth stop discovery");
            }
        }

    }
}
