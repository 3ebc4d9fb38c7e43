/*
 * Receives the results of the amount-entry and PIN-entry requests in RequestPeripheralInterface.
 */
package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

public interface CallBackPeripheralInterface {
    void onReceiveAppointInputAmount(ResultInputAmount result);
    void onReceiveAppointInputPIN(ResultInputPIN result);
}
