/*
 * Wraps one of two search adapters, picked by whether the device reports Bluetooth LE support, and
 * filters what they find before passing it to the caller's listener. Each found device goes
 * through an internal listener that keeps it only if its name starts with a requested prefix (or
 * no prefixes were given) and its address is new in this search. Kept devices and state changes
 * are posted through a Handler. A search clears the seen addresses, starts the scan and arms a
 * timer that stops it after the timeout.
 */
package com.dralelor.bluesearch.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.dralelor.bluesearch.listener.BlueToothSearchListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 总适配器
 */

public class BlueToothSearchCommonAdapter {
    /**
     * Replaced on every search because a cancelled Timer cannot schedule again; its task runs on
     * the Timer's own thread.
     */
    private Timer timer = new Timer();//控制搜索时间
    /**
     * Addresses already reported in the current search; lookups scan the whole list.
     */
    private ArrayList<String> bluetoothDeviceids = new ArrayList<>();//保存搜索idarray
    /**
     * The no-argument constructor binds to the looper of the thread that builds this object, so
     * both listener callbacks arrive there.
     */
    private Handler myHandler = new Handler();
    private BlueToothSearchListener buleToothSearchListener;
    private BlueToothSearchCommonListener blueToothSearchCommonListener;//总回调
    private Context context;
    /**
     * In milliseconds; Timer.schedule runs the task at once for zero and throws
     * IllegalArgumentException for a negative value.
     */
    private long timeout = 60 * 1000; //1分钟，超时

    private BaseSearchAdapter searchAdapter;

    private String[] deviceStartNames;//要查询的蓝牙设备起始名称

    public BlueToothSearchCommonAdapter(Context context, BlueToothSearchListener mybuleToothSearchListener) {
        buleToothSearchListener = mybuleToothSearchListener;
        this.context = context;
        initBlueToothSearchAdapter();
    }

    public BlueToothSearchCommonAdapter(Context context, BlueToothSearchListener mybuleToothSearchListener, long timeout) {
        buleToothSearchListener = mybuleToothSearchListener;
        this.timeout = timeout;
        this.context = context;
        initBlueToothSearchAdapter();
    }

    public interface BlueToothSearchCommonListener {
        void discoverOneDevice(BluetoothDevice buleToothDeviceInfo);

        void searchStateListener(int stateflag, String message);
    }

    /**
     * 初始化蓝牙搜索类
     */
    private void initBlueToothSearchAdapter() {
        //初始化总回调
        blueToothSearchCommonListener = new BlueToothSearchCommonListener() {
            @Override
            public void discoverOneDevice(final BluetoothDevice buleToothDeviceInfo) {

                //按照开始名称匹配
                if (deviceStartNames != null && deviceStartNames.length > 0) {
                    for (int i = 0; i < deviceStartNames.length; i++) {
                        String deviceStartName = deviceStartNames[i];

                        // With prefixes set, a device with no name is dropped, though the
                        // no-prefix branch would report it.
                        if (TextUtils.isEmpty(buleToothDeviceInfo.getName())) {
                            return;
                        }
                        // An empty prefix matches every named device. With prefixes {"AB","CD"}
                        // and name "CD-01", "AB" fails, "CD" matches, and the address is recorded.
                        if (buleToothDeviceInfo.getName().startsWith(deviceStartName)) {
                            if (!bluetoothDeviceids.contains(buleToothDeviceInfo.getAddress())) {//如果蓝牙设备没有保存
                                bluetoothDeviceids.add(buleToothDeviceInfo.getAddress());
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        buleToothSearchListener.discoverOneDevice(buleToothDeviceInfo);
                                    }
                                });
                                // Stops at the first match; an address already seen keeps looping
                                // but is never added again.
                                return;
                            }
                        }
                    }
                } else {
                    // With null or empty prefixes, every device is kept, unnamed ones included,
                    // and duplicates are removed only by address.
                    if (!bluetoothDeviceids.contains(buleToothDeviceInfo.getAddress())) {//如果蓝牙设备没有保存
                        bluetoothDeviceids.add(buleToothDeviceInfo.getAddress());
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                buleToothSearchListener.discoverOneDevice(buleToothDeviceInfo);
                            }
                        });
                    }
                }
            }

            @Override
            public void searchStateListener(final int stateflag, final String message) {//总的监听
                //在主线程转发搜索状态
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        buleToothSearchListener.searchStateListener(stateflag, message);
                    }
                });
            }
        };

        /*设备支持BLE时使用BluetoothScanAdapter，否则BroadcastSearchAdapter*/
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            searchAdapter = new BluetoothScanAdapter(context, blueToothSearchCommonListener);
        } else {
            searchAdapter = new BroadcastSearchAdapter(context, blueToothSearchCommonListener);
        }

    }

    /**
     * 查询蓝牙设备
     */
    public void searchBlueDevs(String[] startNames) {
        // Stored before the scan starts so the filter has the prefixes for the first result.
        this.deviceStartNames = startNames;
        bluetoothDeviceids.clear();//保存搜索idarray清空

        searchAdapter.searchBlueDevs();

        //已取消的Timer无法再调度，每次搜索使用新的Timer
        timer.cancel();
        timer = new Timer();

        //超时处理
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Moves the stop onto the Handler's thread, where the listener callbacks also run.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //调用搜索超时
                        timer.cancel();
                        stopBlueToothsearch();
                    }
                });
            }
        }, timeout);//设置超时
    }

    /**
     * 停止蓝牙设备查询
     */
    public void stopBlueToothsearch() {
        searchAdapter.stopBlueToothsearch();
    }

    /**
     * 释放资源
     */
    public void releaseResoure() {
        // Cancels the pending timeout first so it cannot fire a stop after the adapter is
        // released.
        timer.cancel();
        searchAdapter.releaseResoure();
    }
}
