package com.itron.protol.android;

/** Stand-in for the itron reader SDK: what a reader command returns. */
public class CommandReturn {
	public int CardType;
	public int resultIC;
	public int[] trackLengths;
	public byte[] Return_PSAMNo, Return_PSAMTrack, Return_PSAMRandom, Return_CardNo, cardexpiryDate, Return_PSAMMAC,
			CardSerial, emvDataInfo, Return_ENCCardNo, Return_PSAMPIN, Return_TerSerialNo, ksn, resuiltScriptIC,
			resuiltDataIC;
}
