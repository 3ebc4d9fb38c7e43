/*
 * Drives the datahub session over an SPP link. The test posts Line to EventBus as the output
 * stream, so the stack's frames land in it, and it feeds the far end's replies back as L0ReadDone
 * events. Results come back through an EventBus subscriber. Rx computation time runs on a
 * TestScheduler, so ACK timeouts and give-up delays pass only when the test advances it. The cases
 * cover frames split or joined across chunks, resends on a bad or missing ACK, a USB transfer that
 * fails once, and the empty reply when nothing answers.
 */
package oaf.datahub.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.dorvovan.oaf.device.BatteryInfo;
import com.dorvovan.oaf.device.EchoInfo;
import com.dorvovan.reader.ReaderLink;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.CmdMgr;
import oaf.datahub.protocol.PackageUtils;

import org.fenvivio.Event;
import org.fenvivio.EventRead;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The session's rules over an SPP link whose far end the test plays, with Rx time under control. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    /**
     * Installed as the computation scheduler in link(), so retries and timeouts wait until
     * advanceTimeBy is called.
     */
    private final TestScheduler time = new TestScheduler();
    private final Line line = new Line();
    /**
     * Filled by the Results subscriber with each BatteryInfo or EchoInfo the session posts; the
     * tests poll it with a real-time timeout.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

    /** The far end of the link: collects the frames the stack writes. */
    static class Line extends OutputStream {
        /**
         * Frames whose byte 8 is 0 go here, and any other value goes to acks; the app's own ACK,
         * for example, has 1 there.
         */
        final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<byte[]> acks = new LinkedBlockingQueue<>();
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            buf.write(b, off, len);
            byte[] f = buf.toByteArray();
            // A frame is complete once it holds the 8 header bytes and then length + 11 bytes in
            // all, the length being big-endian in bytes 6 and 7; the reset frame, with length 4,
            // is 15 bytes.
            if (f.length >= 8 && f.length >= (((f[6] & 0xFF) << 8) | (f[7] & 0xFF)) + 11) {
                buf.reset();
                (f[8] == 0 ? requests : acks).add(f);
            }
        }

        byte[] next() throws InterruptedException {
            // The wait is in real time rather than Rx time; null means the stack wrote no request
            // within 5 s.
            byte[] f = requests.poll(5, TimeUnit.SECONDS);
            assertNotNull("no request written", f);
            return f;
        }
    }

    /**
     * Public with public onEvent methods, because greenrobot EventBus 2 finds subscriber methods
     * by the name onEvent and the parameter type.
     */
    public static class Results {
        final LinkedBlockingQueue<Object> queue;

        Results(LinkedBlockingQueue<Object> queue) {
            this.queue = queue;
        }

        public void onEvent(BatteryInfo info) {
            queue.add(info);
        }

        public void onEvent(EchoInfo info) {
            queue.add(info);
        }
    }

    private Results sink;

    @Before
    public void link() throws Exception {
        ReaderLink.settle();
        // Set before DatahubInit and the link event, so every computation scheduler obtained from
        // then on is the TestScheduler.
        RxJavaHooks.setOnComputationScheduler(s -> time);
        DatahubInit.getInstance();
        EventBus.getDefault().post(new Event.SPPInitOutStream(line));
        sink = new Results(results);
        // Registered here and unregistered in unlink, so the sink of one test does not collect
        // events posted in the next.
        EventBus.getDefault().register(sink);
    }

    @After
    public void unlink() throws Exception {
        EventBus.getDefault().unregister(sink);
        // Puts the default schedulers back for other test classes.
        RxJavaHooks.reset();
        ReaderLink.settle();
    }

    /** The far end frames as a K200 does, the protocol of an SPP link. */
    private static PackageUtils k200() {
        PackageUtils utils = new PackageUtils();
        utils.setProtocolVersion(PackageUtils.ProtocolType.K200);
        return utils;
    }

    private static byte[] ack(byte[] req, boolean success) {
        // The ACK echoes the request's pid, byte 9.
        return k200().newRespondFrameACK(req[9], success);
    }

    private static byte[] data(byte[] req, byte... payload) {
        // The answer reuses the request's pid (byte 9) and command (bytes 10 and 11) around the
        // given payload, framed with its CRC.
        return k200().genRequestData(req[9], new byte[]{req[10], req[11]}, payload);
    }

    private static void read(byte[]... chunks) {
        // One event per chunk, so the test chooses where the chunk boundaries fall.
        for (byte[] c : chunks) EventBus.getDefault().post(new EventRead.L0ReadDone(c));
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Moves Rx time on until the unanswered frame is sent again. */
    private byte[] afterAckTimeout() throws InterruptedException {
        // Up to 50 steps, each of one Rx second followed by a 100 ms real wait, so that the stack
        // has time to write the resend.
        for (int i = 0; i < 50; i++) {
            time.advanceTimeBy(1, TimeUnit.SECONDS);
            byte[] f = line.requests.poll(100, TimeUnit.MILLISECONDS);
            if (f != null) return f;
        }
        throw new AssertionError("not sent again");
    }

    @Test
    public void framesAreReassembledFromChunks() throws Exception {
        CmdMgr.getInstance().getBat();
        byte[] req = line.next();
        // The ACK and the data frame in one chunk are taken apart.
        read(cat(ack(req, true), data(req, (byte) 0x0F, (byte) 0xA0, (byte) 0)));
        // The payload 0F A0 00 reads as 4000 mV, since 0x0FA0 is 4000; in the other tests 00 64
        // gives 100.
        assertEquals(4000, ((BatteryInfo) results.poll(5, TimeUnit.SECONDS)).getmV());
        // The app's ACK for pid 0 on a K200 link, CRC included.
        assertArrayEquals(new byte[]{4, 4, 4, 0, 2, 0, 0, 4, 1, 0, '0', '0', 3, 0x4F, 0x74}, line.acks.poll(5, TimeUnit.SECONDS));

        byte[] text = "echo through several chunks of a frame".getBytes();
        CmdMgr.getInstance().echo(text);
        req = line.next();
        byte[] frame = data(req, text);
        // The cuts at 16, 17 and 40 leave a one-byte chunk and split the payload across events, so
        // partial frames must carry over from one event to the next.
        read(ack(req, true), Arrays.copyOfRange(frame, 0, 16), Arrays.copyOfRange(frame, 16, 17),
                Arrays.copyOfRange(frame, 17, 40), Arrays.copyOfRange(frame, 40, frame.length));
        assertArrayEquals(text, ((EchoInfo) results.poll(5, TimeUnit.SECONDS)).getData());
    }

    @Test
    public void anEmptyChunkDoesNotStopReassembly() throws Exception {
        // An empty read before any request must leave reassembly usable.
        read(new byte[0]);
        CmdMgr.getInstance().getBat();
        byte[] req = line.next();
        read(ack(req, true), data(req, (byte) 0, (byte) 100, (byte) 0));
        assertEquals(100, ((BatteryInfo) results.poll(5, TimeUnit.SECONDS)).getmV());
    }

    @Test
    public void aFrameWithALostChunkDoesNotBlockTheNextFrames() throws Exception {
        CmdMgr.getInstance().getBat();
        byte[] req = line.next();
        // Only the first chunk of an answer arrives: the step gives up with an empty reply.
        read(Arrays.copyOf(data(req, (byte) 0, (byte) 100, (byte) 0), 15));
        afterAckTimeout();
        afterAckTimeout();
        time.advanceTimeBy(30, TimeUnit.SECONDS);
        assertEquals(0, ((BatteryInfo) results.poll(5, TimeUnit.SECONDS)).getmV());
        // The next ACK overflows the unfinished frame; the data frame after it is read again.
        CmdMgr.getInstance().getBat();
        req = line.next();
        read(ack(req, true), data(req, (byte) 0, (byte) 100, (byte) 0));
        assertEquals(100, ((BatteryInfo) results.poll(5, TimeUnit.SECONDS)).getmV());
    }

    @Test
    public void aBadOrMissingAckMakesItResend() throws Exception {
        CmdMgr.getInstance().getBat();
        byte[] first = line.next();
        // A failed ACK brings the same bytes again without any Rx time being advanced.
        read(ack(first, false));
        byte[] second = line.next();
        assertArrayEquals(first, second);
        // No ACK within a second: the same frame goes out again.
        byte[] third = afterAckTimeout();
        assertArrayEquals(first, third);
        read(ack(third, true), data(third, (byte) 0, (byte) 100, (byte) 0));
        assertEquals(100, ((BatteryInfo) results.poll(5, TimeUnit.SECONDS)).getmV());
    }

    @Test
    public void aUsbTransferThatTimesOutIsWrittenAgain() throws Exception {
        AtomicInteger transfers = new AtomicInteger();
        UsbDeviceConnection usb = new UsbDeviceConnection(null) {
            @Override
            public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
                // The first transfer times out, as bulkTransfer reports it: a negative length.
                if (transfers.getAndIncrement() == 0) return -1;
                line.write(buffer, 0, length);
                return length;
            }
        };
        // Gives the stack a bulk endpoint with address 0x02, an OUT endpoint, and 64-byte packets
        // on the overridden connection.
        EventBus.getDefault().post(new Event.USBInit(usb, new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)));
        CmdMgr.getInstance().getBat();
        byte[] req = line.next();
        read(ack(req, true), data(req, (byte) 0, (byte) 100, (byte) 0));
        assertEquals(100, ((BatteryInfo) results.poll(5, TimeUnit.SECONDS)).getmV());
    }

    @Test
    public void noAnswerGivesAnEmptyReply() throws Exception {
        CmdMgr.getInstance().getBat();
        line.next();
        afterAckTimeout();
        afterAckTimeout();
        // The third send waits for no ACK; the step gives up after 30 s with an empty reply.
        time.advanceTimeBy(30, TimeUnit.SECONDS);
        BatteryInfo info = (BatteryInfo) results.poll(5, TimeUnit.SECONDS);
        // The empty reply reads as 0 mV with state 1.
        assertEquals(0, info.getmV());
        assertEquals(1, info.getState());
    }
}
