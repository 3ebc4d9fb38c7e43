/*
 * A single shared instance drives a firmware OTA update over a connected BluetoothGatt.
 * startUpdate checks that the file exists, that a gatt is set and that the gatt offers the OTA
 * service. It then registers this object on the event bus and hands the file path and a gatt
 * callback to the update object. On a success result it starts OtaProgressRunnable on a new
 * thread. While registered, 6- or 8-byte read chunks and write-done events are forwarded to the
 * update object. mStopUpdate is shared with the progress thread and is its only stop signal.
 */
package oaf.datahub.aio;

import android.bluetooth.BluetoothGatt;

import de.greenrobot.event.EventBus;

import java.io.File;

import oaf.datahub.protocol.OtaEvent;

import org.fenvivio.Event;
import org.fenvivio.EventRead;
import org.fenvivio.EventWrite;

public class OtaUpdateManager {

    private BluetoothGatt mBluetoothGatt;
    /**
     * One Runnable is reused; each successful start runs it on a new thread.
     */
    Runnable update = new OtaProgressRunnable(this);
    /**
     * Volatile because the main thread writes it and the progress thread reads it. It starts true,
     * meaning no update is running.
     */
    volatile boolean mStopUpdate = true;

    private static OtaUpdateManager instance = new OtaUpdateManager();

    public static OtaUpdateManager getInstance() {
        return instance;
    }

    public void initBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    com.quintic.libota.c updateManager = new com.quintic.libota.c();


    public void startUpdate(String updateFilePath) {
        File firmwareFile = new File(updateFilePath);
        if (!firmwareFile.exists()) {
            // Each failed check posts its own error code and returns before anything is
            // registered.
            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_FILE_NOT_EXIST, null));
            return;
        }

        if (mBluetoothGatt == null) {
            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_NOT_CONNECT, null));
            return;
        }

        if (!isOtaServiceSupported()) {
            EventBus.getDefault().post(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_NOT_SUPPORT_OTA, null));
            return;
        }

        GattUpdateCallback callback = new GattUpdateCallback();
        callback.a(mBluetoothGatt);

        // Registration comes before the update object is started, so events posted after that
        // point reach the handlers below.
        registEvent(); // 需要取消订阅 Ota开始

        mStopUpdate = false;

        com.quintic.libota.b.b_2 otaUpdateStartResult = updateManager.a(updateFilePath, callback);

        if (otaUpdateStartResult == com.quintic.libota.b.b_2.OTA_RESULT_SUCCESS) { //验证通过，start ota准备开始升级
            startUpdateProgress();
        } else {  //有参数未通过，ota未能进行
            // A rejected start restores the stop flag and removes the subscription.
            mStopUpdate = true;
            unregistEvent(); //取消订阅Ota完成
        }
    }

    final void unregistEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void registEvent() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //    接收ota更新的消息，
    public void onEventMainThread(OtaEvent.OtaUpdateEvent event) {
        // Requests without a file path are ignored.
        if (event != null && event.getFilePath() != null) {
            startUpdate(event.getFilePath());
        }
    }

    public void onEventMainThread(Event.Disconnected event) {
        // Only the DeviceDisConnected reason stops the update; other disconnect errors leave it
        // running.
        if (event.getError().equals(Event.ErrorCode.DeviceDisConnected)) {
            mStopUpdate = true;

            if (updateManager != null) {
                updateManager.b();
                unregistEvent();// 需要取消订阅Ota完成
            }
            mBluetoothGatt = null;
        }
    }


    public void onEventMainThread(EventRead.L0ReadDone event) {
        if (event != null) {
            // Chunks of any length other than 6 or 8 bytes are not forwarded.
            byte[] data = event.getData().clone();
            if (data != null && (data.length == 8 || data.length == 6)) { //todo 如果接受到响应的数据，当前需要接受数据的长度是否一致
                updateManager.a(data);
            }
        }
    }

    public void onEventMainThread(EventWrite.L0WriteDone l0WriteDone) {
        if (updateManager != null)
            updateManager.a();
    }


    /**
     * 判断设备是否支持OTA服务，依赖特定描述的Service的UUID查找出对应的
     *
     * @return 该设备是否支持OTA
     */
    private boolean isOtaServiceSupported() {
        // Support means the gatt exposes a service under the service id held by the library
        // constant.
        return mBluetoothGatt != null && mBluetoothGatt.getService(com.quintic.libota.b.a) != null;
    }

    private void startUpdateProgress() {
        mStopUpdate = false;
        new Thread(update).start();
    }
    
    class GattUpdateCallback extends com.quintic.libota.a {
        @Override
        public boolean a(BluetoothGatt gatt) {
            return super.a(gatt);
        }

    }
}
