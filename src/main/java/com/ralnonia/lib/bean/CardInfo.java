/*
 * Plain data holder for what one card read yields: identifiers, expiry, holder name, track strings
 * with their lengths, encrypted tracks and raw byte fields. Getters and setters pass values
 * straight through with no checks or conversion, so keeping the fields consistent with each other
 * is left to whoever fills the object.
 */
package com.ralnonia.lib.bean;

public class CardInfo {
	private int cardType;
	/**
	 * Card number and the three track strings start as empty strings, not null, so their getters
	 * never return null before a setter runs; the other object fields start null and the ints
	 * start at 0.
	 */
	private String cardNumber="";
	private String track2="";
	private String track1="";
	private String track3="";
	private String encTracks;
	private String expiryDate;
	/**
	 * Track lengths are stored on their own: setting a track string does not update its length,
	 * and setting a length does not touch the track.
	 */
	private int track1Length;
	private int track2Length;
	private int track3Length;
	private String cardHolderName;
	/**
	 * Byte-array fields keep the exact reference passed to the setter, and the getter returns that
	 * same array, so later changes by the caller or a reader show through.
	 */
	private byte[] cardSeriNo;
	private byte[] ic55Data;
	private String randomNumber;
	private String pan;

	public String getCardHolderName() {
		return cardHolderName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public byte[] getCardSeriNo() {
		return cardSeriNo;
	}

	public int getCardType() {
		return cardType;
	}

	public String getEncTracks() {
		return encTracks;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public byte[] getIc55Data() {
		return ic55Data;
	}

	public String getPan() {
		return pan;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public String getTrack1() {
		return track1;
	}

	public int getTrack1Length() {
		return track1Length;
	}

	public String getTrack2() {
		return track2;
	}

	public int getTrack2Length() {
		return track2Length;
	}

	public String getTrack3() {
		return track3;
	}

	public int getTrack3Length() {
		return track3Length;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardSeriNo(byte[] cardSeriNo) {
		this.cardSeriNo = cardSeriNo;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setIc55Data(byte[] ic55Data) {
		this.ic55Data = ic55Data;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public void setTrack1Length(int track1Length) {
		this.track1Length = track1Length;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTrack2Length(int track2Length) {
		this.track2Length = track2Length;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public void setTrack3Length(int track3Length) {
		this.track3Length = track3Length;
	}
}
