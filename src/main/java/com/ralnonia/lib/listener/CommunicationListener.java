package com.ralnonia.lib.listener;

import com.ralnonia.lib.bean.CardInfo;

public interface CommunicationListener {
	/**
	 * receive when connect device success
	 */
	void onReceiveDeviceConnected();

	/**
	 * receive when disconnect device
	 */
	void onReceiveDeviceDisconnected();

	/**
	 * receive card find result
	 *
	 * @param cardInfo
	 */
	void onReceiveReadCardResult(CardInfo cardInfo);

	/**
	 * receive card number and expiry date
	 *
	 * @param pan
	 * @param expiryDate
	 */
	void onReceiveGetCardNoAndExpiryDate(String pan, String expiryDate);

	/**
	 * 
	 * receive check card error
	 *
	 * @param error
	 */
	void onReceiveCheckCardError(byte error);

	/**
	 * receive ic card find
	 */
	void onReceiveReadICCard();

	/**
	 * receive WRITE IC  result
	 *
	 * @param result
	 */
	void onReceiveWriteIcResult(boolean result);

	/**
	 * receive get EncTrack
	 *
	 * @param encTrack
	 */
	void onReceiveGetEncTrack(String encTrack);

	/**
	 * receive get MAC
	 *
	 * @param mac
	 */
	void onReceiveGetMAC(byte[] mac);

	/**
	 * receive PSAM no
	 */
	void onReceiveReturnPSAMNo(byte[] psamNo, byte[] psamData);

	/**
	 * receive update result
	 *
	 * @param result
	 */
	void onReceiveUpdateTerminalResult(boolean result);

	/**
	 * receive device version
	 *
	 * @param version
	 */
	void onReceiveVersion(String version);
}
