/*
 * Receives each device found by a Bluetooth search, then completion or disconnection.
 */
package com.ralnonia.swiper;

import com.ralnonia.swiper.beans.DeviceInfo;

public interface IRyxDevSearchListener {

    public void discoverOneDevice(DeviceInfo dev);

    public void discoverComplete();

    public void disConnected();
}
