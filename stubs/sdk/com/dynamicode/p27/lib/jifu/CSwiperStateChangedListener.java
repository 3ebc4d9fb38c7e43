package com.dynamicode.p27.lib.jifu;

/** Stand-in for the dynamicode P27 reader SDK: the events the reader reports. */
public interface CSwiperStateChangedListener {
	void onDetectIcc();

	void onWaitingForCardSwipe();

	void onTimeout();

	void onTradeCancel();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			String cardType, String cardMAC, String iccData, boolean isIC, String pingBlock, String cardSN);

	void onError(int errorCode, String msg);

	void onBluetoothBounded();

	void onBluetoothBounding();

	void onDetectNoBlueTooth();

	void onDecodeError();

	void onDeviceUnplugged();

	void onDetected();

	void onDetecteError();

	void onDetectStart();

	void onGetKsnCompleted(String ksn);

	void onICResponse(int result, byte[] script, byte[] data);

	void onInterrupted();
}
