package com.newland.mtype.module.common.emv;

/**
 * Stand-in for the newland ME15 reader SDK: the host's answer for the chip. The simulated chip
 * takes it without a verdict (see EmvTransController.secondIssuance), so nothing is kept.
 */
public class SecondIssuanceRequest {
	public void setAuthorisationResponseCode(String code) {
	}

	public void setIssuerAuthenticationData(byte[] data) {
	}
}
