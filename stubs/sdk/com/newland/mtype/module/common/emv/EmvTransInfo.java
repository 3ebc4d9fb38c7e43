package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

import simreader.SimCard;

/** Stand-in for the newland ME15 reader SDK: what the EMV process read off the chip the run presents (simreader.SimCard). */
public class EmvTransInfo {
	private final SimCard card;
	private final String amount12;
	private final byte[] random;

	public EmvTransInfo(SimCard card, String amount12, byte[] random) {
		this.card = card;
		this.amount12 = amount12;
		this.random = random;
	}

	public String getCardNo() {
		return card.pan;
	}

	public String getCardSequenceNumber() {
		return card.seq;
	}

	public byte[] getTrack_2_eqv_data() {
		return SimCard.pack(card.track2);
	}

	public String getCardExpirationDate() {
		return card.expiry;
	}

	/** Field 55: these tags, in this order, from the chip and the terminal. */
	public TLVPackage setExternalInfoPackage(List<Integer> tags) {
		return new TLVPackage(card.field55(amount12, random, tags));
	}
}
