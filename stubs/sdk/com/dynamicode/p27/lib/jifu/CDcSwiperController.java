package com.dynamicode.p27.lib.jifu;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import simreader.SimCard;

/**
 * Stand-in for the dynamicode P27 Bluetooth reader SDK: a plain simulated reader. It reads the
 * card the run presents (simreader.SimCard) and computes what it reports from it. Card type "0"
 * magnetic, "1" chip, "2" a chip card swiped. Error 1010 is a second issuance the chip refused.
 */
public class CDcSwiperController {
	private final CSwiperStateChangedListener listener;
	private String serial;
	private boolean connected;
	private String amount;
	private CTransType type;

	public CDcSwiperController(Context context, CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	public void connectBluetoothDevice(int timeoutMs, String mac) {
		listener.onBluetoothBounding();
		connected = mac != null && BluetoothAdapter.checkBluetoothAddress(mac);
		serial = SimCard.serial(mac, 20);
		if (connected)
			listener.onBluetoothBounded();
		else
			listener.onDetectNoBlueTooth();
	}

	public void disconnectBT() {
		connected = false;
	}

	public void getCSwiperKsn() {
		if (connected)
			listener.onGetKsnCompleted(serial);
		else
			listener.onError(1001, "设备未连接");
	}

	public void setAmount(String amount, String currencyName, String currencyCode, CTransType type) {
		this.amount = amount;
		this.type = type;
	}

	public void startCSwiper(int mode, byte[] random, byte[] extra, int timeoutMs) {
		if (!connected) {
			listener.onError(1001, "设备未连接");
			return;
		}
		listener.onWaitingForCardSwipe();
		SimCard card = SimCard.present();
		if (card == null) {
			listener.onTimeout();
			return;
		}
		if (card.insert) listener.onDetectIcc();
		String cardType = card.insert ? "1" : card.chip() ? "2" : "0";
		String t2 = SimCard.hex(SimCard.pack(card.track2));
		String t3 = card.insert ? "" : SimCard.hex(SimCard.pack(card.track3));
		String enc = SimCard.hex(SimCard.encrypt(serial, SimCard.hex(t2 + t3)));
		String rnd = SimCard.hex(SimCard.encrypt(serial, random)).substring(0, 8);
		String mac = SimCard.hex(SimCard.mac(serial, SimCard.hex(enc + rnd + serial + SimCard.hex(extra))));
		String icc = card.insert ? SimCard.hex(card.field55(
				SimCard.amount12(type == CTransType.QUERY ? null : amount), random, null)) : "";
		listener.onDecodeCompleted("1", serial, enc, 0, t2.length() / 2, t3.length() / 2, rnd, card.pan,
				card.expiry, "", cardType, mac, icc, card.insert, "", card.insert ? card.seq : "");
	}

	public void sendOnlineProcessResult(String icdata) {
		byte[] data = icdata == null ? null : SimCard.hex(icdata);
		if (connected && SimCard.issuerOk("00", data))
			listener.onICResponse(1, null, SimCard.mac(serial, data));
		else
			listener.onError(1010, "IC卡回写失败");
	}
}
