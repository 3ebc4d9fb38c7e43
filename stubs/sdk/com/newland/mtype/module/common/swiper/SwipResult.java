package com.newland.mtype.module.common.swiper;

/** Stand-in for the newland ME15 reader SDK: the tracks read, enciphered; the third track ends with 4 random bytes. */
public class SwipResult {
	private final String serviceCode, validDate;
	private final byte[] secondTrack, thirdTrack, ksn;
	private final Account account;

	public SwipResult(String serviceCode, byte[] secondTrack, byte[] thirdTrack, Account account, String validDate,
			byte[] ksn) {
		this.serviceCode = serviceCode;
		this.secondTrack = secondTrack;
		this.thirdTrack = thirdTrack;
		this.account = account;
		this.validDate = validDate;
		this.ksn = ksn;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public byte[] getSecondTrackData() {
		return secondTrack;
	}

	public byte[] getThirdTrackData() {
		return thirdTrack;
	}

	public Account getAccount() {
		return account;
	}

	public String getValidDate() {
		return validDate;
	}

	public byte[] getKsn() {
		return ksn;
	}
}
