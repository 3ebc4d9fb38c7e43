/*
 * Packs one APDU and checks every byte of the frame, then feeds readFrame a stray byte, a
 * corrupted copy of that frame, an empty frame and the good frame: the first two are passed over,
 * and null comes at stream end.
 */
package com.cylalix.bluetooth.manage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BlueToothUtilTest {

	@Test
	public void framesCarryLengthAndLrcAndCorruptFramesAreSkipped() throws Exception {
		byte[] apdu = { (byte) 0xFE, 0x10, 0, 0, 0 };
		byte[] frame = BlueToothUtil.pack(apdu, apdu.length);
		// The check byte 0xEB is the XOR of the length bytes and the payload: 00 ^ 05 ^ FE ^ 10 =
		// EB.
		assertArrayEquals(new byte[] { 2, 0, 5, (byte) 0xFE, 0x10, 0, 0, 0, (byte) 0xEB, 3 }, frame);
		byte[] bad = frame.clone();
		bad[4] = 0x11;
		ByteArrayOutputStream link = new ByteArrayOutputStream();
		link.write(new byte[] { 0x55 });
		link.write(bad);
		link.write(BlueToothUtil.pack(new byte[0], 0));
		link.write(frame);
		ByteArrayInputStream in = new ByteArrayInputStream(link.toByteArray());
		assertEquals(0, BlueToothUtil.readFrame(in).length);
		assertArrayEquals(apdu, BlueToothUtil.readFrame(in));
		assertNull(BlueToothUtil.readFrame(in));
	}
}
