package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;

/** Stand-in for the landicorp M18 reader SDK: the reader's callbacks and card kinds. */
public class BasicReaderListeners {
	public enum WaitCardType {
		MAGNETIC_IC_CARD_RFCARD
	}

	public enum CardType {
		MAGNETIC_CARD, IC_CARD, RF_CARD
	}

	public interface ErrorListener {
		void onError(int errorCode, String message);
	}

	public interface GetDeviceInfoListener extends ErrorListener {
		void onGetDeviceInfoSucc(MPosDeviceInfo info);
	}

	public interface GetRandomCodeListener extends ErrorListener {
		void onGetRandomCodeSucc(String randomNumber);
	}

	public interface WaitingCardListener extends ErrorListener {
		void onProgressMsg(String message);

		void onWaitingCardSucc(CardType cardType);
	}

	public interface GetPANListener extends ErrorListener {
		void onGetPANSucc(String pan);
	}

	public interface GetTrackDataCipherListener extends ErrorListener {
		void onGetTrackDataCipherSucc(String track1, String track2, String track3, String expireDate);
	}

	public interface CalcMacListener extends ErrorListener {
		void onCalcMacSucc(byte[] mac);
	}

	public interface EMVProcessListener extends ErrorListener {
		void onEMVProcessSucc(MPosEMVProcessResult result);
	}

	public interface CloseDeviceListener {
		void closeSucc();
	}

	public interface OpenDeviceListener {
		void openSucc();

		void openFail();
	}
}
