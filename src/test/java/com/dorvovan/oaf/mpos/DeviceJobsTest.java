package com.dorvovan.oaf.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.apiv2.CallBackOtherInterface;
import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.device.UpdateProgress;
import com.dorvovan.oaf.peripheral.ResultInputAmount;
import com.dorvovan.oaf.peripheral.ResultInputPIN;
import com.dorvovan.reader.ReaderLink;
import com.dorvovan.reader.SimulatedReader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Map<String, List<Object[]>> calls = new ConcurrentHashMap<>();
    private final List<Object> apis = new java.util.ArrayList<>();

    @After
    public void detach() throws Exception {
        // Each API object stays subscribed to the download replies; the next test makes its own.
        for (Object api : apis) EventBus.getDefault().unregister(api);
        ReaderLink.settle();
    }

    private DeviceAPI deviceApi() {
        DeviceAPI device = new DeviceAPI();
        device.setCallback(ReaderLink.record(CallBackDeviceInterface.class, calls));
        apis.add(device);
        return device;
    }

    private List<Object[]> calls(String method) {
        return calls.getOrDefault(method, java.util.Collections.emptyList());
    }

    private File file(String name, int size) throws Exception {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        File f = dir.newFile(name);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void deviceInfoBatteryAndDisplay() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        DeviceAPI device = deviceApi();
        device.requestDeviceInfo();
        device.onRequestBatteryState();
        device.onShowMultiLine(new MultiLineAttributes(30, new MultiLineAttributes.MultiLineAttribute[]{
                new MultiLineAttributes.MultiLineAttribute(1, 0, 0, "请刷卡"),
                new MultiLineAttributes.MultiLineAttribute(2, 0, 0, "金额 12.34")}));
        ReaderLink.await(() -> calls.containsKey("onReceiveShowMultiLine"));
        DeviceInfo info = (DeviceInfo) calls("onReceiveDeviceInfo").get(0)[0];
        assertEquals("K100SN0000012345", info.getSn());
        assertEquals("FW-2.0.1", info.getFirmwareVersion());
        assertTrue(info.hasSuccess());
        assertEquals(0, calls("onReceiveBatteryState").get(0)[0]);
        assertEquals("请刷卡\n金额 12.34\n", reader.getDisplay());
        // A reset takes the reader back to its idle screen.
        device.requestResetMPos();
        ReaderLink.await(() -> reader.getDisplay().isEmpty());
    }

    @Test
    public void firmwareIsUpdatedInPackets() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        File bin = file("app.bin", 10 * 1024 + 100);
        DeviceAPI device = deviceApi();
        device.onUpdatePosAppAndFirmware(bin.getPath());
        ReaderLink.await(() -> calls("onReceiveProcess").size() == 11);
        UpdateProgress progress = (UpdateProgress) calls("onReceiveProcess").get(10)[0];
        assertEquals(0, progress.getState());
        assertEquals(100.0, progress.getProgress(), 0.001);
        assertArrayEquals(Files.readAllBytes(bin.toPath()), reader.getDownload());

        // A file download right after, on the same DeviceAPI, starts from its first packet.
        File f = file("logo.dat", 3000);
        device.onUpdateCore(f.getPath(), 1);
        ReaderLink.await(() -> calls.containsKey("onReceiveUpdateCore"));
        assertArrayEquals(Files.readAllBytes(f.toPath()), reader.getDownload());
    }

    @Test
    public void fileIsDownloadedInPackets() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        File f = file("logo.dat", 3000);
        deviceApi().onUpdateCore(f.getPath(), 1);
        ReaderLink.await(() -> calls.containsKey("onReceiveUpdateCore"));
        assertEquals(0, calls("onReceiveUpdateCore").get(0)[0]);
        assertArrayEquals(Files.readAllBytes(f.toPath()), reader.getDownload());

        // The same job through OtherAPI; a reader short of space refuses the file.
        reader.set("free.space", "100");
        OtherAPI other = new OtherAPI();
        apis.add(other);
        other.setCallback(ReaderLink.record(CallBackOtherInterface.class, calls));
        other.requestDownloadFile(0, f.getPath());
        ReaderLink.await(() -> calls.containsKey("onReceiveDownloadFile"));
        assertEquals(3, calls("onReceiveDownloadFile").get(0)[0]);
    }

    @Test
    public void firmwareGoesOverTheAirToAK100() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        File img = file("ota.img", 200);
        deviceApi().onUpdateCore(img.getPath(), 2);
        // updating at 100 %, then success
        ReaderLink.await(() -> calls("onReceiveProcess").size() == 2);
        UpdateProgress progress = (UpdateProgress) calls("onReceiveProcess").get(1)[0];
        assertEquals(0, progress.getState());
        assertEquals(100.0, progress.getProgress(), 0.001);
        assertEquals(200, reader.getOtaBytes());
    }

    @Test
    public void keypadGivesPinBlockAndAmount() throws Exception {
        ReaderLink.connect();
        PeripheralAPI keypad = new PeripheralAPI();
        keypad.setCallback(ReaderLink.record(CallBackPeripheralInterface.class, calls));
        keypad.requestAppointInputPIN(30, 0, 6, 0xFF, 0, "6222021234567890123");
        keypad.requestAppointInputAmount(30, 0, 12, 0, 0);
        ReaderLink.await(() -> calls.containsKey("onReceiveAppointInputAmount"));
        ResultInputPIN pin = (ResultInputPIN) calls("onReceiveAppointInputPIN").get(0)[0];
        assertEquals(0, pin.getResult());
        // PIN field 06123456FFFFFFFF xor account field 0000123456789012
        assertEquals("06122662a9876fed", com.dorvovan.common.ByteUtils.byteArray2HexString(pin.getData()));
        assertEquals("12.34", ((ResultInputAmount) calls("onReceiveAppointInputAmount").get(0)[0]).getAmount());
    }
}
