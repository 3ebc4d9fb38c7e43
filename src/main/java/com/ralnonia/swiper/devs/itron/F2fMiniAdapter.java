/*
 * Adapter for the audio mini card reader, built on a CommandController whose CommunicationListener
 * events are turned into ISwiperStateListener callbacks. The swipe, IC write-back and KSN read
 * each run on a new thread. Their results reach the listener from that thread, not the caller's.
 * withIc and devType are set here and overridden by the IC subclass, so the same swipe code serves
 * both readers.
 */
package com.ralnonia.swiper.devs.itron;

import android.content.Context;

import com.itron.android.ftf.Util;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.ralnonia.swiper.CSwiperAdapter;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.DataUtil;
import com.ralnonia.swiper.utils.LogUtil;
import com.ralnonia.swiper.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 艾创音频mini刷卡器（只有磁条槽，IC卡刷磁条报降级）
 */
public class F2fMiniAdapter extends CSwiperAdapter {

	CommandController controller;
	ISwiperStateListener listener;
	/** 是否有IC卡槽 */
	boolean withIc = false;
	/** 设备类型 */
	int devType = RyxSwiperCode.DEVICE_AC_AUDIO_MINI;
	/**
	 * Cached KSN; empty until getKsnSync succeeds.
	 */
	String miniksn = "";

	public F2fMiniAdapter(Context context, final ISwiperStateListener listener) {
		this.listener = listener;
		// Controller events become listener calls: waiting for a card and waiting for an operation
		// both report onWaitingForCardSwipe, and waiting for a PIN is ignored.
		controller = new CommandController(context, new CommunicationListener() {
			public void onTimeout() {
				listener.onTimeout();
			}

			public void onError(int code, String msg) {
				listener.onError(code, msg);
			}

			public void onWaitingcard() {
				listener.onWaitingForCardSwipe();
			}

			public void onWaitingPin() {
			}

			public void onWaitingOper() {
				listener.onWaitingForCardSwipe();
			}

			public void onShowMessage(String msg) {
				LogUtil.printInfo("onShowMessage:" + msg);
			}

			public void onICWaitingOper() {
				listener.EmvOperationWaitiing();
			}
		});
	}

	@Override
	public int initCSwiper(String devname) {
		// 0 means the audio channel opened; the listener hears the result before it is returned.
		int result = controller.openAudio();
		if (result == 0)
			listener.onAudioDevOpenSuccess();
		else
			listener.onAudioDevOpenFail();
		return result;
	}

	@Override
	public int connectCSwiper(String addr) {
		// The address is not used; connecting only reopens the audio channel.
		return initCSwiper(addr);
	}

	@Override
	public void startEmvSwiper(final Map<String, Object> map) {
		// The controller call returns the card result directly, so it runs off the calling thread.
		new Thread() {
			public void run() {
				String action = MapUtil.getString(map, "buss_type");
				String orderid = MapUtil.getString(map, "order_id");
				String realamt = MapUtil.getString(map, "amount");
				// The random bytes come from the current transaction log number, and the update
				// flag is cleared right after it is read.
				byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
				CryptoUtils.getInstance().setTransLogUpdate(false);
				// The last argument tells the controller whether an IC slot exists: false here,
				// true in the IC subclass.
				CommandReturn cmdret = controller.statEmvSwiper("BankCardBalance".equals(action) ? 1 : 0, random,
						orderid.getBytes(), realamt, withIc);
				// A null result is reported as a timeout.
				if (cmdret == null) {
					listener.onTimeout();
				} else if (cmdret.CardType == 2) {
					Map<String, Object> demotion = new HashMap<String, Object>();
					demotion.put("demotionTrade", "IC卡请插卡!");
					listener.onDemotionTrade(demotion);
				} else {
					// Card number and expiry are decoded with the platform default charset.
					String cardNo = new String(cmdret.Return_CardNo);
					String expiry = new String(cmdret.cardexpiryDate);
					listener.onGetCardNoCompleted(cardNo, expiry);
					// An absent card serial becomes "", not an error.
					String icsn = cmdret.CardSerial == null ? "" : Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length);
					// The first argument puts "1" in front of the card type, so type 0 gives "10".
					// The three track lengths are passed in order 0, 1 and 2.
					listener.onDecodeCompleted(DataUtil.putCardServerData("1" + cmdret.CardType, devType,
							hex(cmdret.Return_PSAMMAC), hex(cmdret.Return_PSAMNo), cmdret.trackLengths[0], cmdret.trackLengths[1],
							cmdret.trackLengths[2], hex(cmdret.Return_PSAMRandom), cardNo, hex(cmdret.Return_PSAMTrack), expiry,
							icsn, cmdret.emvDataInfo));
				}
			}
		}.start();
	}

	private static String hex(byte[] b) {
		return Util.BinToHex(b, 0, b.length);
	}

	@Override
	public void searchBlueDevs(IRyxDevSearchListener searchListener) {
	}

	@Override
	public boolean isDevicePresent() {
		return controller.isConnect();
	}

	@Override
	public void writIc(final String code, final String value) {
		new Thread() {
			public void run() {
				CommandReturn cmdret = controller.secondIssuance(code, Util.HexToBin(value));
				if (cmdret != null)
					listener.onICResponse(cmdret.resultIC, cmdret.resuiltScriptIC, cmdret.resuiltDataIC);
				else
					listener.onError(1, "ic回写失败");
			}
		}.start();
	}

	@Override
	public String getKsn() {
		// Returns the cached value at once without asking the device.
		return miniksn;
	}

	@Override
	public void getKsnSync() {
		new Thread() {
			public void run() {
				CommandReturn cmdret = controller.getKsn();
				if (cmdret != null) {
					// The KSN is stored as the hex form of the PSAM number.
					miniksn = hex(cmdret.Return_PSAMNo);
					listener.onDetected();
				} else {
					listener.onDetecteError();
				}
			}
		}.start();
	}

	/**
	 * Starts an asynchronous swipe with an empty business type (mode 0), a zero order id and
	 * amount 0, and returns "" at once. The card number comes later through onGetCardNoCompleted.
	 */
	@Override
	public String getCardno() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("buss_type", "");
		map.put("order_id", "0000000000000000");
		map.put("amount", "0");
		startEmvSwiper(map);
		return "";
	}

	@Override
	public int getTerminalType() {
		return devType;
	}

	@Override
	public int getDeviceType() {
		return devType;
	}

	@Override
	public boolean updateParam(int flag, int index, String data) {
		// The package number is index plus one and the data gets a 0x31 byte in front; for
		// example, index 0 with data "AB" sends package 1 with bytes 31 AB.
		boolean result = controller.updateTerminalParameters(flag, index + 1, Util.HexToBin("31" + data));
		Map<String, Object> map = new HashMap<String, Object>();
		// The listener gets the caller's zero-based index, not the package number.
		map.put("index", index);
		if (result)
			listener.onUpdateTerminalParamsCompleted(map);
		else
			listener.onUpdateTerminalParamsFailed(map);
		return result;
	}

	@Override
	public void disConnect() {
		// Stops the current swipe but keeps the controller, so it can be reopened; releaseCSwiper
		// frees it.
		controller.stopCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		controller.release();
	}
}
