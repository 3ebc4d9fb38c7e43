/*
 * Stand-in for a USB CCID smart-card reader (a device) with the card the run puts in its slot.
 * It answers each bulk-OUT CCID message (PC_to_RDR_IccPowerOn 62, IccPowerOff 63, GetSlotStatus 65,
 * XfrBlock 6F, Abort 72, SetParameters 61) with the bulk-IN messages a reader sends back
 * (RDR_to_PC_DataBlock 80, SlotStatus 81, Parameters 82), echoing slot and sequence numbers.
 * The card is input: Properties "icc.atr" (hex; absent = empty slot) and "icc.aids" (comma list of
 * AIDs it can select). The card answers SELECT by AID and GET CHALLENGE (after a time extension).
 * With "icc.stall" set (any value) the card asks for its time extension and then never answers.
 */
package com.cylalix.sim;

import com.cylalix.device.utils.GPMethods;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class CcidReaderSimulator {

	private final Properties in;
	private final SecureRandom random = new SecureRandom();
	private boolean powered;

	public CcidReaderSimulator(Properties input) {
		in = input;
	}

	/** The bulk-IN messages that answer one bulk-OUT message. */
	public List<byte[]> answer(byte[] msg) {
		List<byte[]> out = new ArrayList<byte[]>();
		boolean card = in.getProperty("icc.atr") != null;
		byte[] data = Arrays.copyOfRange(msg, 10, msg.length);
		switch (msg[0]) {
		case 0x62:
			powered = card;
			out.add(card ? reply(msg, 0x80, 0, 0, GPMethods.str2bytes(in.getProperty("icc.atr")))
					: reply(msg, 0x80, 0x42, 0xFE, new byte[0]));
			break;
		case 0x63:
			powered = false;
			out.add(reply(msg, 0x81, card ? 1 : 2, 0, new byte[0]));
			break;
		case 0x6F:
			if (!powered) {
				out.add(reply(msg, 0x80, card ? 0x41 : 0x42, 0xFE, new byte[0]));
			} else {
				if (data.length >= 2 && data[1] == (byte) 0x84) {
					out.add(reply(msg, 0x80, 0x80, 1, new byte[0]));
				}
				if (in.getProperty("icc.stall") == null) {
					out.add(reply(msg, 0x80, 0, 0, apdu(data)));
				}
			}
			break;
		case 0x61:
			out.add(reply(msg, 0x82, 0, 0, data));
			break;
		case 0x65:
		case 0x72:
			out.add(reply(msg, 0x81, powered ? 0 : card ? 1 : 2, 0, new byte[0]));
			break;
		default:
			out.add(reply(msg, 0x81, 0x40, 0, new byte[0]));
		}
		return out;
	}

	private static byte[] reply(byte[] msg, int type, int status, int error, byte[] data) {
		byte[] r = Arrays.copyOf(new byte[] { (byte) type, (byte) data.length, (byte) (data.length >> 8), 0, 0, msg[5],
				msg[6], (byte) status, (byte) error, 0 }, 10 + data.length);
		System.arraycopy(data, 0, r, 10, data.length);
		return r;
	}

	/** The card: SELECT by AID and GET CHALLENGE. */
	private byte[] apdu(byte[] c) {
		if (c.length >= 5 && c[1] == (byte) 0xA4 && c[2] == 4) {
			String aid = GPMethods.bytesToHexString(Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xff)));
			if (Arrays.asList(in.getProperty("icc.aids", "").split(",")).contains(aid)) {
				byte[] fci = TyReaderSimulator.tlv("6F", TyReaderSimulator.tlv("84", GPMethods.str2bytes(aid)));
				return TyReaderSimulator.cat(fci, new byte[] { (byte) 0x90, 0 });
			}
			return new byte[] { 0x6A, (byte) 0x82 };
		}
		if (c.length == 5 && c[1] == (byte) 0x84) {
			byte[] r = new byte[(c[4] & 0xff) + 2];
			random.nextBytes(r);
			r[r.length - 2] = (byte) 0x90;
			r[r.length - 1] = 0;
			return r;
		}
		return new byte[] { 0x6D, 0 };
	}
}
