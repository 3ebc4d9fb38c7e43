package com.newland.mtype;

import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResult;

import java.security.SecureRandom;
import java.util.Arrays;

import simreader.SimCard;

/**
 * Stand-in for the newland ME15 reader SDK: one connected reader, a plain simulated reader. It
 * reads the card the run presents (simreader.SimCard) and computes what it reports from it.
 */
public class Device {
	private final String serial;
	private SimCard card;

	public Device(String address) {
		serial = SimCard.serial(address, 16);
	}

	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo(serial);
	}

	/** Waits for a card on the given slots; the slot it came on. */
	public OpenCardType openCardReader(OpenCardType[] types, long timeoutMs) {
		card = SimCard.present();
		OpenCardType slot = card == null ? null : card.insert ? OpenCardType.ICCARD : OpenCardType.SWIPER;
		if (slot == null || !Arrays.asList(types).contains(slot)) throw new ProcessTimeoutException("等待刷卡超时");
		return slot;
	}

	/** The card's tracks enciphered; 4 random bytes (from seed, else fresh) end the third track. */
	public SwipResult readTrack(String seed) {
		byte[] rnd = new byte[4];
		if (seed == null)
			new SecureRandom().nextBytes(rnd);
		else
			System.arraycopy(SimCard.encrypt(serial, seed.getBytes()), 0, rnd, 0, 4);
		byte[] t3 = card.insert || card.track3 == null ? new byte[0] : SimCard.encrypt(serial, SimCard.pack(card.track3));
		byte[] third = Arrays.copyOf(t3, t3.length + 4);
		System.arraycopy(rnd, 0, third, t3.length, 4);
		return new SwipResult(card.service, SimCard.encrypt(serial, SimCard.pack(card.track2)), third,
				new Account(card.pan), card.expiry, SimCard.hex(serial));
	}

	public EmvTransController getEmvTransController() {
		return new EmvTransController(card);
	}

	public byte[] calcMac(WorkingKey key, byte[] data) {
		return SimCard.mac(serial + key.getIndex(), data);
	}
}
