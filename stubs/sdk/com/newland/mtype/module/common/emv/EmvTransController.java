package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.security.SecureRandom;

import simreader.SimCard;

/** Stand-in for the newland ME15 reader SDK: the EMV process on the chip the run presents (simreader.SimCard). */
public class EmvTransController {
	private final SimCard card;

	public EmvTransController(SimCard card) {
		this.card = card;
	}

	public EmvTransInfo startEmv(BigDecimal amount) {
		byte[] random = new byte[4];
		new SecureRandom().nextBytes(random);
		return new EmvTransInfo(card, SimCard.amount12(amount.toPlainString()), random);
	}

	public void cancelEmv() {
	}

	/** The chip takes the host's answer (the caller does not wait for the chip's verdict). */
	public void secondIssuance(SecondIssuanceRequest request) {
	}
}
