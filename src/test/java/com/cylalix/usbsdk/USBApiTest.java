/*
 * Runs the USBApi card calls against a CcidReaderSimulator through a UsbDeviceConnection subclass.
 * Bulk writes are gathered into whole CCID messages, and the simulator's answers are pushed into
 * the next queued UsbRequest from a helper thread. A count of due answers decides whether a wait
 * returns or fails. Each test builds its own device and connection, powers the card on first, then
 * checks return values and reply bytes.
 */
package com.cylalix.usbsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import com.cylalix.device.utils.GPMethods;
import com.cylalix.sim.CcidReaderSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

/** USB CCID exchanges with a simulated reader behind Robolectric's USB connection and requests. */
@RunWith(RobolectricTestRunner.class)
public class USBApiTest {

	/**
	 * Hands each complete bulk-OUT message to the reader and feeds its answers to the next request.
	 * A wait for an answer the reader never sends fails at once (requestWait()) or times out
	 * (requestWait(timeout)), as a real connection would block for good or give up.
	 */
	static class ReaderConnection extends UsbDeviceConnection {
		private final CcidReaderSimulator reader;
		/**
		 * Collects bulk-OUT bytes until they form one whole CCID message, and is reset once that
		 * message is handed to the reader.
		 */
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * The request that last received answers, kept so the helper thread waits for a newer
		 * request instead of writing into this one again.
		 */
		private UsbRequest served;
		/**
		 * Answers produced but not yet claimed; raised by each complete message and lowered by
		 * each untimed wait.
		 */
		private int answersDue;

		ReaderConnection(UsbDevice device, CcidReaderSimulator reader) {
			super(device);
			this.reader = reader;
		}

		@Override
		public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			out.write(buffer, 0, length);
			byte[] msg = out.toByteArray();
			// A CCID message has a 10-byte header whose bytes 1 and 2 hold the data length, low
			// byte first. For example, a 246-byte APDU has F6 00 there and is complete at 10 + 246
			// = 256 bytes; shorter pieces stay in out until the rest arrives.
			if (msg.length >= 10 && msg.length == 10 + (msg[1] & 0xff | (msg[2] & 0xff) << 8)) {
				out.reset();
				final List<byte[]> answers = reader.answer(msg);
				answersDue += answers.size();
				// The answers are delivered from another thread. It keeps calling the base
				// requestWait, yielding whenever that throws IllegalStateException, until it gets
				// a request other than the one served last.
				new Thread() {
					public void run() {
						UsbRequest request = null;
						while (request == null || request == served) {
							try {
								request = ReaderConnection.super.requestWait();
							} catch (IllegalStateException e) {
								Thread.yield();
							}
						}
						served = request;
						// the request's pipe is read by the test thread; wake it after each write
						Object pipe = ReflectionHelpers.getField(Shadow.extract(request), "incomingDataPipedInputStream");
						for (byte[] answer : answers) {
							// Each answer is zero-padded to 1024 bytes before it is fed in.
							shadowOf(ReaderConnection.this).writeIncomingData(Arrays.copyOf(answer, 1024));
							synchronized (pipe) {
								pipe.notifyAll();
							}
						}
					}
				}.start();
			}
			// Every byte is reported as written, whether or not it completed a message.
			return length;
		}

		@Override
		public UsbRequest requestWait() {
			if (answersDue == 0) {
				throw new AssertionError("requestWait() would wait for good: the reader sends nothing more");
			}
			// Each successful wait claims one due answer.
			answersDue--;
			return super.requestWait();
		}

		@Override
		public UsbRequest requestWait(long timeout) throws TimeoutException {
			if (answersDue == 0) {
				throw new TimeoutException();
			}
			// With an answer due, the timeout plays no part and the untimed wait is used.
			return requestWait();
		}
	}

	/**
	 * Builds one configuration with one interface of USB class 0x0B and two 64-byte bulk
	 * endpoints: 0x02 for OUT and 0x81 for IN, where the high bit marks the IN direction.
	 */
	private static UsbDevice ccidDevice() {
		UsbInterface intf = new UsbInterface(0, 0, "CCID", 0x0B, 0, 0);
		intf.setEndpoints(new Parcelable[] { new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "ccid", 0x80, 50);
		config.setInterfaces(new Parcelable[] { intf });
		return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "TY", "reader", "1.0",
				new UsbConfiguration[] { config }, "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	@Test
	public void cardIsPoweredOnExchangesApdusAndIsPoweredOff() {
		Properties card = new Properties();
		card.setProperty("icc.atr", "3B6800000073C84013009000");
		card.setProperty("icc.aids", "A000000333010101");
		UsbDevice device = ccidDevice();
		UsbDeviceConnection conn = new ReaderConnection(device, new CcidReaderSimulator(card));
		byte[] resp = new byte[300];
		// Across this test, status goes 1 before power-on, 0 while powered, back to 1 after
		// power-off, and 2 once the ATR is gone.
		assertEquals(1, USBApi.queryCard(3000, device, conn));
		// 12 is the ATR length in bytes, from its 24 hex digits.
		assertEquals(12, USBApi.powerOnIcc(resp, 3000, device, conn));
		assertEquals("3B6800000073C84013009000", GPMethods.bytesToHexString(Arrays.copyOf(resp, 12)));
		assertEquals(0, USBApi.queryCard(3000, device, conn));
		byte[] select = GPMethods.str2bytes("00A4040008A000000333010101");
		int n = USBApi.transCommand(select, select.length, resp, 3000, device, conn, false, 2);
		assertEquals("6F0A8408A0000003330101019000", GPMethods.bytesToHexString(Arrays.copyOf(resp, n)));
		byte[] challenge = GPMethods.str2bytes("0084000008");
		n = USBApi.transCommand(challenge, challenge.length, resp, 3000, device, conn, false, false);
		// GET CHALLENGE asks for 8 bytes (Le 08). Those bytes vary, so only the status word after
		// them is checked.
		assertEquals("9000", GPMethods.bytesToHexString(Arrays.copyOfRange(resp, 8, n)));
		assertEquals(10, USBApi.powerOffIcc(resp, 3000, device, conn));
		assertEquals(1, USBApi.queryCard(3000, device, conn));
		card.remove("icc.atr");
		// With no ATR left in the card properties, power-on returns 0 bytes.
		assertEquals(0, USBApi.powerOnIcc(resp, 3000, device, conn));
		assertEquals(2, USBApi.queryCard(3000, device, conn));
	}

	@Test
	public void anApduOfTwoFullChunksGoesOutWhole() {
		Properties card = new Properties();
		card.setProperty("icc.atr", "3B6800000073C84013009000");
		UsbDevice device = ccidDevice();
		UsbDeviceConnection conn = new ReaderConnection(device, new CcidReaderSimulator(card));
		byte[] resp = new byte[300];
		assertEquals(12, USBApi.powerOnIcc(resp, 3000, device, conn));
		// UPDATE BINARY with 241 data bytes: 246 bytes, 256 with the CCID header
		byte[] update = new byte[246];
		// Only INS D6 and Lc 241 are set; the data bytes stay zero.
		update[1] = (byte) 0xD6;
		update[4] = (byte) 241;
		// Any reply proves the 256 bytes reached the simulator as one message, because
		// ReaderConnection answers only complete messages; 6D00 is the answer given here.
		assertEquals(2, USBApi.transCommand(update, update.length, resp, 3000, device, conn, false, 2));
		assertEquals("6D00", GPMethods.bytesToHexString(Arrays.copyOf(resp, 2)));
	}

	@Test
	public void aCardThatFallsSilentAfterATimeExtensionTimesOut() {
		Properties card = new Properties();
		card.setProperty("icc.atr", "3B6800000073C84013009000");
		card.setProperty("icc.stall", "true");
		UsbDevice device = ccidDevice();
		UsbDeviceConnection conn = new ReaderConnection(device, new CcidReaderSimulator(card));
		byte[] resp = new byte[300];
		assertEquals(12, USBApi.powerOnIcc(resp, 3000, device, conn));
		byte[] challenge = GPMethods.str2bytes("0084000008");
		// Both transCommand overloads are expected to return -3 once the simulator stops
		// answering.
		assertEquals(-3, USBApi.transCommand(challenge, challenge.length, resp, 3000, device, conn, false, 2));
		assertEquals(-3, USBApi.transCommand(challenge, challenge.length, resp, 3000, device, conn, false, false));
	}
}
