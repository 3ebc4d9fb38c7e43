/*
 * Receives device replies: info, display and battery state, update progress, and the final update
 * result codes.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.UpdateProgress;

public interface CallBackDeviceInterface {
    void onReceiveDeviceInfo(DeviceInfo deviceInfo);
    void onReceiveShowMultiLine(boolean isOK);
    void onReceiveBatteryState(int state);
    void onReceiveProcess(UpdateProgress progress);
    void onReceiveUpdatePosAppAndFirmware(int result);
    void onReceiveUpdateCore(int result);
}
