package com.itron.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import simreader.SimCard;

/**
 * Stand-in for the itron reader SDK's command controller: a plain simulated reader, over
 * Bluetooth (openDevice) or the audio jack (openAudio). It reads the card the run presents
 * (simreader.SimCard) and computes what it reports from it. Its model (terminal type, 6 = I21
 * small Bluetooth set) is the setting sim.itron.type, 6 by default.
 */
public class CommandController {
	private final CommunicationListener listener;
	private String serial;
	private boolean open;

	public CommandController(Context context, CommunicationListener listener) {
		this.listener = listener;
	}

	/** 0 when the reader at this Bluetooth address answers, else -1. */
	public int openDevice(String mac) {
		open = mac != null && BluetoothAdapter.checkBluetoothAddress(mac);
		serial = SimCard.serial(mac, 20);
		return open ? 0 : -1;
	}

	/** 0 when a reader answers on the audio jack. */
	public int openAudio() {
		open = true;
		serial = SimCard.serial("audio", 20);
		return 0;
	}

	public boolean isConnect() {
		return open;
	}

	public int getTerminalType() {
		return Integer.getInteger("sim.itron.type", 6);
	}

	/** The reader's KSN (its serial number), null when none is connected. */
	public CommandReturn getKsn() {
		if (!open) return null;
		CommandReturn r = new CommandReturn();
		r.ksn = r.Return_PSAMNo = SimCard.hex(serial);
		return r;
	}

	/**
	 * Waits for a card and reads it. mode 1 is a balance query (no amount), 0 a trade; withIc
	 * says whether the reader has a chip slot. Card type 0 magnetic, 1 chip, 2 a chip card
	 * swiped. Null when nothing is connected or no card comes.
	 */
	public CommandReturn statEmvSwiper(int mode, byte[] random, byte[] extra, String amount, boolean withIc) {
		if (!open) return null;
		listener.onWaitingcard();
		SimCard card = SimCard.present();
		if (card == null) return null;
		CommandReturn r = new CommandReturn();
		boolean ic = card.insert && withIc;
		if (!ic && card.chip()) {
			r.CardType = 2;
			return r;
		}
		if (ic) listener.onICWaitingOper();
		r.CardType = ic ? 1 : 0;
		byte[] t2 = SimCard.pack(card.track2), t3 = ic ? null : SimCard.pack(card.track3);
		r.trackLengths = new int[] { 0, t2.length, t3 == null ? 0 : t3.length };
		byte[] tracks = new byte[t2.length + r.trackLengths[2]];
		System.arraycopy(t2, 0, tracks, 0, t2.length);
		if (t3 != null) System.arraycopy(t3, 0, tracks, t2.length, t3.length);
		r.Return_PSAMTrack = SimCard.encrypt(serial, tracks);
		r.Return_PSAMRandom = new byte[4];
		System.arraycopy(SimCard.encrypt(serial, random), 0, r.Return_PSAMRandom, 0, 4);
		r.ksn = r.Return_PSAMNo = SimCard.hex(serial);
		r.Return_CardNo = card.pan.getBytes();
		r.cardexpiryDate = card.expiry.getBytes();
		r.Return_ENCCardNo = SimCard.encrypt(serial, r.Return_CardNo);
		r.Return_PSAMPIN = SimCard.encrypt(serial, card.pinBlock());
		r.Return_TerSerialNo = serial.getBytes();
		r.Return_PSAMMAC = SimCard.mac(serial, SimCard.hex(SimCard.hex(r.Return_PSAMTrack)
				+ SimCard.hex(r.Return_PSAMRandom) + serial + SimCard.hex(extra)));
		if (ic) {
			r.CardSerial = card.seq.isEmpty() ? null : SimCard.hex(card.seq.length() % 2 == 0 ? card.seq : "0" + card.seq);
			r.emvDataInfo = card.field55(SimCard.amount12(mode == 1 ? null : amount), random, null);
		}
		return r;
	}

	/** Hands the host's answer to the chip: result 1 when it accepts it, with its script results. */
	public CommandReturn secondIssuance(String resp, byte[] data) {
		if (!open) return null;
		CommandReturn r = new CommandReturn();
		r.resultIC = SimCard.issuerOk(resp, data) ? 1 : 0;
		if (r.resultIC == 1) {
			r.resuiltScriptIC = new byte[data.length - 2 - (data[1] & 0xFF)];
			System.arraycopy(data, 2 + (data[1] & 0xFF), r.resuiltScriptIC, 0, r.resuiltScriptIC.length);
			r.resuiltDataIC = SimCard.mac(serial, data);
		}
		return r;
	}

	/** Takes one package of AID (1) or CAPK (0) parameters: accepted when open and the data is 0x31 then TLV. */
	public boolean updateTerminalParameters(int type, int packageNo, byte[] data) {
		return open && packageNo >= 1 && data != null && data.length >= 3 && data[0] == 0x31;
	}

	public void stopCSwiper() {
	}

	public void release() {
		open = false;
	}
}
