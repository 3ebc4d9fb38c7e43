package com.newland.mtype.module.common.emv;

/** Stand-in for the newland ME15 reader SDK: the host's answer for the chip. */
public class SecondIssuanceRequest {
	private String authorisationResponseCode;
	private byte[] issuerAuthenticationData;

	public void setAuthorisationResponseCode(String code) {
		authorisationResponseCode = code;
	}

	public void setIssuerAuthenticationData(byte[] data) {
		issuerAuthenticationData = data;
	}
}
