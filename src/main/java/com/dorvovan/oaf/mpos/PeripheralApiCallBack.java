/*
 * Receives amount-entry and PIN-entry results as EventBus events and hands each to the
 * CallBackPeripheralInterface set through setCallback. EventBus calls the onEventMainThread
 * methods on the Android main thread. A result that arrives while no callback is set is only
 * logged.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeripheralApiCallBack {
    private CallBackPeripheralInterface callback;
    Logger logger = LoggerFactory.getLogger(PeripheralApiCallBack.class);
    public void setCallback(CallBackPeripheralInterface _callback) {
        callback = _callback;
    }

    public void onEventMainThread(ResultInputAmount rmb){
        logger.info("msg receive-- onEvent MoneyBack");
        if (callback != null){
            callback.onReceiveAppointInputAmount(rmb);
        }
    }
    public void onEventMainThread(ResultInputPIN rip){
        logger.info("msg receive-- onEvent PinBack");
        if (callback != null){
            callback.onReceiveAppointInputPIN(rip);
        }
    }
}
