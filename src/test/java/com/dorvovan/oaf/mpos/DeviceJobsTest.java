package com.dorvovan.oaf.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.reader.ReaderLink;
import com.dorvovan.reader.SimulatedReader;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Test
    public void deviceInfoAndBattery() throws Exception {
        ReaderLink.connect();
        Map<String, List<Object[]>> calls = new ConcurrentHashMap<>();
        DeviceAPI api = new DeviceAPI();
        api.setCallback(ReaderLink.record(CallBackDeviceInterface.class, calls));
        api.requestDeviceInfo();
        api.onRequestBatteryState();
        ReaderLink.await(() -> calls.containsKey("onReceiveBatteryState"));
        DeviceInfo info = (DeviceInfo) calls.get("onReceiveDeviceInfo").get(0)[0];
        assertEquals("K100SN0000012345", info.getSn());
        assertEquals("FW-2.0.1", info.getFirmwareVersion());
        assertTrue(info.hasSuccess());
        assertEquals(0, calls.get("onReceiveBatteryState").get(0)[0]);
    }
}
