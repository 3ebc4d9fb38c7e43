/*
 * Drives the device, other and peripheral APIs against a simulated reader: device info, battery
 * and display, firmware and file downloads in 1024-byte packets, an over-the-air update, and PIN
 * and amount entry. Callbacks are recorded into calls by method name and awaited with
 * ReaderLink.await, and reader.set changes the simulator's state, such as free.space, between
 * steps. Each API object and event subscriber a test creates goes into apis, so detach() can take
 * it off the EventBus before ReaderLink.settle(). Packets listens on the same bus to see the raw
 * download packets and their replies.
 */
package com.dorvovan.oaf.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvovan.common.FileBean;
import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.apiv2.CallBackOtherInterface;
import com.dorvovan.oaf.apiv2.CallBackPeripheralInterface;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.device.ResultVarL0;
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
import java.util.concurrent.CopyOnWriteArrayList;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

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
    /**
     * Every object a test puts on the default EventBus, kept for detach() to unregister.
     */
    private final List<Object> apis = new java.util.ArrayList<>();

    @After
    public void detach() throws Exception {
        // Each API object stays subscribed to the download replies; the next test makes its own.
        for (Object api : apis) EventBus.getDefault().unregister(api);
        ReaderLink.settle();
    }

    private DeviceAPI deviceApi() {
        // Each DeviceAPI made here records into calls and is tracked for unregistering.
        DeviceAPI device = new DeviceAPI();
        device.setCallback(ReaderLink.record(CallBackDeviceInterface.class, calls));
        apis.add(device);
        return device;
    }

    /** Records the file download packets the APIs post. */
    public static class Packets {
        /**
         * Parameters of each download-file request posted, header included, in the order sent.
         */
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        /**
         * The payload of every ResultVarL0 posted, whatever request it answers.
         */
        final List<byte[]> replies = new CopyOnWriteArrayList<>();

        /**
         * EventBus delivers by the onEvent method name and the event's type. Requests carrying
         * other instructions are ignored.
         */
        public void onEvent(RequestData r) {
            if (java.util.Arrays.equals(r.getInstruction(), PackageUtils.CMD_DOWNLOAD_FILE)) sent.add(r.getParams());
        }

        public void onEvent(ResultVarL0 r) {
            replies.add(r.getVar());
        }
    }

    private List<Object[]> calls(String method) {
        // Returns an empty list for a callback not yet seen, so the size() checks inside await
        // work before the first reply.
        return calls.getOrDefault(method, java.util.Collections.emptyList());
    }

    private File file(String name, int size) throws Exception {
        byte[] b = new byte[size];
        // Seeded with the size, so a file of a given size has the same bytes on every run.
        new Random(size).nextBytes(b);
        File f = dir.newFile(name);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void deviceInfoBatteryAndDisplay() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        // An earlier DeviceAPI's listener is replaced by the later one's, not left answering.
        Map<String, List<Object[]>> earlier = new ConcurrentHashMap<>();
        DeviceAPI first = new DeviceAPI();
        apis.add(first);
        first.setCallback(ReaderLink.record(CallBackDeviceInterface.class, earlier));
        // The second DeviceAPI's setCallback must take over from the first, so earlier stays
        // empty.
        DeviceAPI device = deviceApi();
        device.requestDeviceInfo();
        device.onRequestBatteryState();
        device.onShowMultiLine(new MultiLineAttributes(30, new MultiLineAttributes.MultiLineAttribute[]{
                new MultiLineAttributes.MultiLineAttribute(1, 0, 0, "请刷卡"),
                new MultiLineAttributes.MultiLineAttribute(2, 0, 0, "金额 12.34")}));
        // The simulator's display holds each line's text followed by a newline, as asserted below.
        ReaderLink.await(() -> calls.containsKey("onReceiveShowMultiLine"));
        DeviceInfo info = (DeviceInfo) calls("onReceiveDeviceInfo").get(0)[0];
        assertEquals("K100SN0000012345", info.getSn());
        assertEquals("FW-2.0.1", info.getFirmwareVersion());
        assertTrue(info.hasSuccess());
        assertEquals(0, calls("onReceiveBatteryState").get(0)[0]);
        assertEquals("请刷卡\n金额 12.34\n", reader.getDisplay());
        assertTrue(earlier.isEmpty());
        // A reset takes the reader back to its idle screen.
        device.requestResetMPos();
        ReaderLink.await(() -> reader.getDisplay().isEmpty());
    }

    @Test
    public void firmwareIsUpdatedInPackets() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        // 10 * 1024 + 100 = 10340 bytes, which is ten full 1024-byte blocks and a 100-byte
        // remainder. The test waits for eleven progress reports and expects the last one at 100
        // with state 0.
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
        // With 1 the bytes land in reader.getDownload(); with 2, as in the over-the-air test, they
        // are counted by getOtaBytes instead.
        device.onUpdateCore(f.getPath(), 1);
        ReaderLink.await(() -> calls.containsKey("onReceiveUpdateCore"));
        assertArrayEquals(Files.readAllBytes(f.toPath()), reader.getDownload());

        // A later upgrade with too small a file fails, and so does one the reader has no room for.
        device.onUpdatePosAppAndFirmware(file("small.bin", 2000).getPath());
        // There is no await here: the too-small file is refused with 1 before the call returns.
        assertEquals(1, calls("onReceiveUpdatePosAppAndFirmware").get(0)[0]);
        // 2048 free bytes cannot hold the 10340-byte image, so the reply is 1 again.
        reader.set("free.space", "2048");
        device.onUpdatePosAppAndFirmware(bin.getPath());
        ReaderLink.await(() -> calls("onReceiveUpdatePosAppAndFirmware").size() == 2);
        assertEquals(1, calls("onReceiveUpdatePosAppAndFirmware").get(1)[0]);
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
        // Refused at its first packet, nothing more is sent.
        assertEquals(1024, reader.getDownload().length);
        // With room again, a second download on the same OtherAPI starts from its header.
        reader.set("free.space", "1048576");
        other.requestDownloadFile(0, f.getPath());
        ReaderLink.await(() -> calls("onReceiveDownloadFile").size() == 2);
        assertEquals(0, calls("onReceiveDownloadFile").get(1)[0]);
        assertArrayEquals(Files.readAllBytes(f.toPath()), reader.getDownload());
    }

    @Test
    public void downloadRefusedMidwayStopsAndIsReported() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        // With 2000 bytes free, the first 1024-byte packet fits, but the second would bring the
        // total to 2048 and is refused.
        reader.set("free.space", "2000");
        deviceApi().onUpdateCore(file("logo.dat", 3000).getPath(), 1);
        ReaderLink.await(() -> calls.containsKey("onReceiveUpdateCore"));
        assertEquals(3, calls("onReceiveUpdateCore").get(0)[0]);
        // The refusal comes back as 3, and the last progress report carries state 1.
        assertEquals(1, ((UpdateProgress) calls("onReceiveProcess").get(calls("onReceiveProcess").size() - 1)[0]).getState());
        // The reader refused the second packet; the third is not sent.
        assertEquals(2048, reader.getDownload().length);
    }

    @Test
    public void fileOfWholePacketsEndsWithAFullPacket() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        File f = file("logo.dat", 2048);
        Packets packets = new Packets();
        // Registered on the same bus as the APIs, so it sees each download request they post.
        EventBus.getDefault().register(packets);
        apis.add(packets);
        deviceApi().onUpdateCore(f.getPath(), 1);
        ReaderLink.await(() -> calls.containsKey("onReceiveUpdateCore"));
        assertEquals(0, calls("onReceiveUpdateCore").get(0)[0]);
        // header, a middle packet (02) and the last one (03), each with 1024 bytes
        assertEquals(3, packets.sent.size());
        assertEquals(2, packets.sent.get(1)[0]);
        assertEquals(3, packets.sent.get(2)[0]);
        // 1029 is the 1024 file bytes plus 5 further bytes in the packet.
        assertEquals(1029, packets.sent.get(2).length);

        // OtherAPICallBack answers the header reply alone with all the packets.
        OtherAPICallBack handler = new OtherAPICallBack();
        FileBean bean = new FileBean();
        bean.setFilePath(f.getPath());
        bean.setFileName(f.getName());
        bean.setFileLength(2048);
        handler.setFileBean(bean);
        EventBus.getDefault().register(handler);
        apis.add(handler);
        OtherAPI other = new OtherAPI();
        other.unRegister();
        // Cleared so the counts below cover only this second download.
        packets.sent.clear();
        packets.replies.clear();
        other.requestDownloadFile(0, f.getPath());
        // Waits for at least three packets and then asserts exactly three, so an extra packet
        // would show.
        ReaderLink.await(() -> packets.sent.size() >= 3);
        assertEquals(3, packets.sent.size());
        assertEquals(3, packets.sent.get(2)[0]);
        assertEquals(1029, packets.sent.get(2).length);
        ReaderLink.await(() -> reader.getDownload().length == 2048);
        // The test ends once the last packet's reply is in, so no exchange is left open.
        ReaderLink.await(() -> packets.replies.stream().anyMatch(r -> r[0] == 3 && r[1] == 0 && r[2] == 2));
    }

    @Test
    public void detachedApisGetNoRepliesUntilAttachedAgain() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        DeviceAPI device = deviceApi();
        OtherAPI other = new OtherAPI();
        apis.add(other);
        other.setCallback(ReaderLink.record(CallBackOtherInterface.class, calls));
        // A null callback takes each API off the EventBus, as the isRegistered checks show.
        device.setCallback(null);
        other.setCallback(null);
        assertFalse(EventBus.getDefault().isRegistered(device));
        assertFalse(EventBus.getDefault().isRegistered(other));
        // Attached again, the device API downloads as before.
        device.setCallback(ReaderLink.record(CallBackDeviceInterface.class, calls));
        File f = file("logo.dat", 3000);
        device.onUpdateCore(f.getPath(), 1);
        ReaderLink.await(() -> calls.containsKey("onReceiveUpdateCore"));
        assertEquals(0, calls("onReceiveUpdateCore").get(0)[0]);
        assertArrayEquals(Files.readAllBytes(f.toPath()), reader.getDownload());
    }

    @Test
    public void firmwareGoesOverTheAirToAK100() throws Exception {
        SimulatedReader reader = ReaderLink.connect();
        File img = file("ota.img", 200);
        // Kind 2 sends the image over the air, and the reader counts its 200 bytes in getOtaBytes.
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
        // An earlier PeripheralAPI's listener is replaced by the later one's, not left answering.
        Map<String, List<Object[]>> earlier = new ConcurrentHashMap<>();
        // Only the second PeripheralAPI's callback may answer, so earlier must stay empty.
        new PeripheralAPI().setCallback(ReaderLink.record(CallBackPeripheralInterface.class, earlier));
        PeripheralAPI keypad = new PeripheralAPI();
        keypad.setCallback(ReaderLink.record(CallBackPeripheralInterface.class, calls));
        // From card number 6222021234567890123, the account field takes the 12 digits before the
        // last one, 123456789012, behind four zeros, giving 0000123456789012. The PIN field holds
        // length 06, the digits 123456 and F fill, and the XOR below runs byte by byte; for
        // example, 34 ^ 12 = 26 and FF ^ 56 = A9.
        keypad.requestAppointInputPIN(30, 0, 6, 0xFF, 0, "6222021234567890123");
        keypad.requestAppointInputAmount(30, 0, 12, 0, 0);
        ReaderLink.await(() -> calls.containsKey("onReceiveAppointInputAmount"));
        ResultInputPIN pin = (ResultInputPIN) calls("onReceiveAppointInputPIN").get(0)[0];
        assertEquals(0, pin.getResult());
        // PIN field 06123456FFFFFFFF xor account field 0000123456789012
        assertEquals("06122662a9876fed", com.dorvovan.common.ByteUtils.byteArray2HexString(pin.getData()));
        // The amount comes back as the text 12.34.
        assertEquals("12.34", ((ResultInputAmount) calls("onReceiveAppointInputAmount").get(0)[0]).getAmount());
        assertTrue(earlier.isEmpty());
        // The account may be left out: the PIN field goes out as it is.
        keypad.requestAppointInputPIN(30, 0, 6, 0xFF, 0, (String) null);
        // Waits for the second PIN reply, since the first one is still at index 0.
        ReaderLink.await(() -> calls("onReceiveAppointInputPIN").size() == 2);
        assertEquals("06123456ffffffff", com.dorvovan.common.ByteUtils.byteArray2HexString(
                ((ResultInputPIN) calls("onReceiveAppointInputPIN").get(1)[0]).getData()));
    }
}
