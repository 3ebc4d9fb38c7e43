/*
 * Receives device replies from the default EventBus and passes them to the CallBackDeviceInterface
 * given in setCallback. The onEventMainThread methods are delivered on the main thread.
 * Device-info, multi-line and battery events are dropped while no callback is set. OTA results are
 * translated into state codes on one reused UpdateProgress.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.device.BatteryInfo;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.ShowMultiLineResult;
import com.dorvovan.oaf.device.UpdateProgress;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.OtaEvent;
import oaf.datahub.protocol.RequestData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAPICallBack {
    private CallBackDeviceInterface callBackDeviceInterface;
    private Logger log;
    /**
     * One object is reused for every OTA report, so a receiver that keeps it sees later updates
     * overwrite it.
     */
    UpdateProgress progress = new UpdateProgress();

    public void setCallback(CallBackDeviceInterface callBackDeviceInterface) {
        this.callBackDeviceInterface = callBackDeviceInterface;
        // The logger is created only here, so the OTA handler needs setCallback to have run first.
        log = LoggerFactory.getLogger(getClass().getSimpleName());
    }

    private void writeData(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmd,data));
    }

    public void onEventMainThread(DeviceInfo info) {
        if(callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveDeviceInfo(info);
        }
    }

    public void onEventMainThread(ShowMultiLineResult showMultiLineResult) {
        if(callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveShowMultiLine(showMultiLineResult.isOK());
        }
    }

    public void onEventMainThread(BatteryInfo info) {
        if(callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveBatteryState(info.getState());
        }
    }

    /**
     * 设备升级
     * @param result
     */
    public void onEventMainThread(OtaEvent.OtaResult result) {
        // Success and updating report state 0 with the percentage. ERR_FILE_NOT_EXIST maps to 1,
        // ERR_NOT_CONNECT to 2, ERR_NOT_SUPPORT_OTA to 3 and ERR_OTHER to 4, and these keep the
        // last percentage. Other codes are ignored.
        switch (result.getResultcode()) {
            case RESULT_SUCCESS:
                log.info("RESULT_SUCCESS");
                progress.setState(0);
                progress.setProgress(result.getInfo().getPersent());
                callBackDeviceInterface.onReceiveProcess(progress);
                break;

            case RESULT_UPDATING: {
                log.info("RESULT_UPDATING");
                OtaEvent.ProgressInfo info = result.getInfo();
                // An updating result without progress info sends no report.
                if (info != null) {
                    log.info("info.getPersent()--->" + info.getPersent() + "\t info.getSpeed()" + info.getSpeed() + "\tinfo.getTime()" + info.getTime());
                    progress.setState(0);
                    progress.setProgress(info.getPersent());
                    callBackDeviceInterface.onReceiveProcess(progress);
                }
                break;
            }

            case ERR_FILE_NOT_EXIST:
                log.info("ERR_FILE_NOT_EXIST");
                progress.setState(1);
                callBackDeviceInterface.onReceiveProcess(progress);

                break;

            case ERR_NOT_CONNECT:
                log.info("ERR_NOT_CONNECT");
                progress.setState(2);
                callBackDeviceInterface.onReceiveProcess(progress);

                break;

            case ERR_NOT_SUPPORT_OTA:
                log.info("ERR_NOT_SUPPORT_OTA");
                progress.setState(3);
                callBackDeviceInterface.onReceiveProcess(progress);

                break;

            case ERR_OTHER:
                log.info("ERR_OTHER");
                progress.setState(4);
                callBackDeviceInterface.onReceiveProcess(progress);

                break;

            default:
                break;
        }
    }

}
