package com.landicorp.android.mpos.reader;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import simreader.SimCard;

/**
 * Stand-in for the landicorp M18 reader SDK (Bluetooth or audio jack): a plain simulated reader
 * that answers on the caller's thread. It reads the card the run presents (simreader.SimCard)
 * and computes what it reports from it. Error 0x8E: no card came in time.
 */
public class LandiMPos {
	private String serial;
	private boolean open;
	private SimCard card;
	private byte[] random;

	public LandiMPos(Context context) {
	}

	public void openDevice(CommunicationManagerBase.CommunicationMode mode, DeviceInfo info,
			BasicReaderListeners.OpenDeviceListener l) {
		String id = info == null ? "" : info.getIdentifier();
		open = id == null || BluetoothAdapter.checkBluetoothAddress(id);
		serial = SimCard.serial(id == null ? "audio" : id, 20);
		if (open)
			l.openSucc();
		else
			l.openFail();
	}

	public void closeDevice(BasicReaderListeners.CloseDeviceListener l) {
		open = false;
		l.closeSucc();
	}

	private boolean closed(BasicReaderListeners.ErrorListener l) {
		if (!open) l.onError(0x8A, "设备未打开");
		return !open;
	}

	public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener l) {
		if (closed(l)) return;
		MPosDeviceInfo info = new MPosDeviceInfo();
		info.clientSN = info.deviceSN = serial;
		info.pinpadSN = info.terminalSn = serial.substring(4);
		info.ksn = serial + info.pinpadSN;
		l.onGetDeviceInfoSucc(info);
	}

	public void getRandomCode(byte[] seed, BasicReaderListeners.GetRandomCodeListener l) {
		if (closed(l)) return;
		random = SimCard.encrypt(serial, seed);
		l.onGetRandomCodeSucc(SimCard.hex(random));
	}

	public void waitingCard(BasicReaderListeners.WaitCardType type, String amount, String prompt, int timeoutMs,
			BasicReaderListeners.WaitingCardListener l) {
		if (closed(l)) return;
		card = SimCard.present();
		if (card == null)
			l.onError(0x8E, "等待刷卡超时");
		else if (!card.insert && card.chip())
			l.onProgressMsg("IC卡请插卡!");
		else
			l.onWaitingCardSucc(card.insert ? BasicReaderListeners.CardType.IC_CARD
					: BasicReaderListeners.CardType.MAGNETIC_CARD);
	}

	public void getPANPlain(BasicReaderListeners.GetPANListener l) {
		if (!closed(l)) l.onGetPANSucc(card.pan);
	}

	private String cipher(String track) {
		return track == null ? null : SimCard.hex(SimCard.encrypt(serial, SimCard.pack(track)));
	}

	public void getTrackDataCipher(BasicReaderListeners.GetTrackDataCipherListener l) {
		if (!closed(l)) l.onGetTrackDataCipherSucc(null, cipher(card.track2), cipher(card.track3), card.expiry);
	}

	public void calculateMac(byte[] data, BasicReaderListeners.CalcMacListener l) {
		if (!closed(l)) l.onCalcMacSucc(SimCard.mac(serial, data));
	}

	public void startPBOC(StartPBOCParam param, BasicReaderListeners.EMVProcessListener el, PBOCStartListener sl) {
		if (closed(el)) return;
		String amount = param.getAuthorizedAmount();
		if (amount == null || !amount.matches("\\d{12}")) {
			sl.onError(0x8F, "金额格式错误");
			return;
		}
		el.onEMVProcessSucc(new MPosEMVProcessResult(cipher(card.track2), card.expiry, card.pan, card.seq));
		sl.onPBOCStartSuccess(new StartPBOCResult(card.field55(amount, random, null)));
	}

	public void onlineDataProcess(PBOCOnlineData data, PBOCOnlineDataProcessListener l) {
		byte[] code = data.getAuthRespCode();
		if (open && code != null && SimCard.issuerOk(new String(code), data.getOnlineData()))
			l.onPBOCOnlineDataProcess(new OnlineDataProcessResult(SimCard.mac(serial, data.getOnlineData())));
		else
			l.onError(0x90, "发卡行认证失败");
	}
}
