/*
 * Adapts a Bluetooth card reader driven by CDcSwiperController to the CSwiperAdapter interface
 * used by the rest of the swiper layer. Public methods start controller work (connect, read the
 * KSN, start a card read, send the online result) on new threads and return at once. Results come
 * back through mSwiperListener, which turns controller callbacks into calls on the
 * ISwiperStateListener given at construction. The KSN reported by the controller is cached in
 * miniKsn.
 */
package com.ralnonia.swiper.devs.dynamic;

import android.content.Context;
import android.util.Log;

import com.dynamicode.p27.lib.jifu.CDcSwiperController;
import com.dynamicode.p27.lib.jifu.CSwiperStateChangedListener;
import com.dynamicode.p27.lib.jifu.CTransType;
import com.itron.android.ftf.Util;
import com.ralnonia.swiper.CSwiperAdapter;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.LogUtil;
import com.ralnonia.swiper.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class DynamicAdapter extends CSwiperAdapter {
	private Context context;
	private ISwiperStateListener listener;
	/**
	 * KSN from the last onGetKsnCompleted callback; null until one arrives.
	 */
	private String miniKsn;
	CDcSwiperController mSwiperController;

	/**
	 * Bridges controller events to the listener; every forwarding branch dereferences listener, so
	 * the constructor's listener must not be null.
	 */
	private CSwiperStateChangedListener mSwiperListener = new CSwiperStateChangedListener() {

		@Override
		public void onDetectIcc() {
			listener.EmvOperationWaitiing();
		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("onWaitingForCardSwipe");
		}

		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout");
			listener.onTimeout();
		}

		@Override
		public void onTradeCancel() {
			LogUtil.printInfo("onTradeCancel");
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardType,
				String cardMAC, String iccData, boolean isIC, String pingBlock,
				String cardSN) {
			LogUtil.printInfo("动联=onDecodeCompleted");
			// Card type "2" makes the caller ask for the card to be inserted instead, and no card
			// data is built.
			if ("2".equals(cardType)) {
				Map<String, Object> errorMap = new HashMap<String, Object>();
				errorMap.put("demotionTrade", "IC卡请插卡!");
				listener.onDemotionTrade(errorMap);
			} else {
				listener.onGetCardNoCompleted(maskedPAN, expiryDate);
				Map<String, Object> map = new HashMap<String, Object>();
				// 8-byte header (total length, track lengths, random/ksn/PAN lengths)
				// followed by tracks, random, ksn, PAN, expiry date and MAC
				int len = encTracks.length() / 2 + 8
						+ randomNumber.length() / 2 + ksn.length() / 2
						+ maskedPAN.length() + 4 + cardMAC.length() / 2;
				byte cardInfo[] = new byte[len];

				// Bytes 0-1 hold len-2 big-endian: len 300 gives 298 = 0x012A, so 0x01 then 0x2A.
				cardInfo[0] = (byte) ((len - 2) / 256);
				cardInfo[1] = (byte) ((len - 2) & 0xFF);
				cardInfo[2] = (byte) track1Length;
				cardInfo[3] = (byte) track2Length;
				cardInfo[4] = (byte) track3Length;
				cardInfo[5] = (byte) (randomNumber.length() / 2);
				cardInfo[6] = (byte) (ksn.length() / 2);
				cardInfo[7] = (byte) maskedPAN.length();
				// Each hex field takes half its character count in bytes and lands right after the
				// previous field; the offsets are running sums of the len formula, so changing one
				// field's size means updating len and every later offset.
				System.arraycopy(
						CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()),
						0, cardInfo, 8, encTracks.length() / 2);
				System.arraycopy(
						CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()),
						0, cardInfo, encTracks.length() / 2 + 8,
						randomNumber.length() / 2);
				System.arraycopy(
						CryptoUtils.getInstance().bytesToHex(ksn.getBytes()),
						0,
						cardInfo,
						encTracks.length() / 2 + 8 + randomNumber.length() / 2,
						ksn.length() / 2);
				// PAN and expiry are copied as raw characters, not packed; expiry always takes
				// exactly 4 characters, so a shorter expiryDate makes arraycopy throw.
				System.arraycopy(maskedPAN.getBytes(), 0, cardInfo,
						encTracks.length() / 2 + 8 + randomNumber.length()
								/ 2 + ksn.length() / 2, maskedPAN.length());
				System.arraycopy(expiryDate.getBytes(), 0, cardInfo,
						encTracks.length() / 2 + 8 + randomNumber.length()
								/ 2 + ksn.length() / 2 + maskedPAN.length(), 4);
				System.arraycopy(
						CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()),
						0,
						cardInfo,
						encTracks.length() / 2 + 8 + randomNumber.length() / 2
								+ ksn.length() / 2 + maskedPAN.length() + 4,
						cardMAC.length() / 2);
				LogUtil.printInfo("maskedPAN");
				// card_no is set only for an unmasked PAN.
				if (!maskedPAN.contains("*")) {
					map.put("card_no", maskedPAN);
				}
				// card_info is "FF00" followed by the whole buffer as hex.
				String cardinfo = "FF00" + Util.BinToHex(cardInfo, 0, cardInfo.length);
				map.put("card_info", cardinfo);
				String cardSeriNo = cardSN;
				LogUtil.printInfo("IC55域");
				String icData = iccData;
				// cut the IC data after the 9F41 tag's value
				if (icData != null && icData.length() > 10) {
					// Trace: for "...9F4104AABBCCDD...", the character at pos+5 is "4", so the
					// string is cut at pos+6+8, just after the four value bytes; only that one
					// digit is read, and a tag at index 0 is not trimmed.
					int pos = icData.indexOf("9F41");
					if (pos > 0) {
						int lenth = Integer.parseInt(icData.substring(pos + 5,
								pos + 6));
						icData = icData.substring(0, pos + 6 + lenth * 2);
					}
				}
				map.put("card_type", "1" + cardType);
				// Left-pads the serial to three characters: "1" becomes "001"; null, empty or
				// longer values pass unchanged.
				for (; cardSeriNo != null && cardSeriNo.length() < 3
						&& cardSeriNo.length() > 0;) {
					cardSeriNo = "0" + cardSeriNo;
				}
				map.put("ic_data", icData);
				map.put("icsernum", cardSeriNo);
				map.put("dev_type", RyxSwiperCode.DEVICE_DYNAMIC_BULETOOTH);
				listener.onDecodeCompleted(map);
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			Log.e("swiperdev", "" + errorCode + msg);
			// Code 0 is ignored; 1010 is reported as an IC response with result 0 and no script or
			// data, and every other code goes to onError.
			if (errorCode != 0) {
				if (errorCode == 1010) {
					listener.onICResponse(0, null, null);
				} else {
					listener.onError(errorCode,msg);
				}
			}
		}

		@Override
		public void onBluetoothBounded() {
			listener.onBluetoothConnectSuccess();
		}

		@Override
		public void onBluetoothBounding() {
			LogUtil.printInfo("onBluetoothBounding");
		}

		@Override
		public void onDetectNoBlueTooth() {
			LogUtil.printInfo("onDetectNoBlueTooth");
			listener.onBluetoothConnectFail();
		}

		@Override
		public void onDecodeError() {
			LogUtil.printInfo("onDecodeError");
		}

		@Override
		public void onDeviceUnplugged() {
			LogUtil.printInfo("onDeviceUnplugged");
		}

		@Override
		public void onDetected() {
			LogUtil.printInfo("onDetected");
		}

		@Override
		public void onDetecteError() {
			LogUtil.printInfo("onDetecteError");
		}

		@Override
		public void onDetectStart() {
			LogUtil.printInfo("onDetectStart");
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			// Cached before notifying so the listener can call getKsn from inside onDetected.
			DynamicAdapter.this.miniKsn = ksn;
			listener.onDetected();
		}

		@Override
		public void onICResponse(int result, byte[] script, byte[] data) {
			Log.e("swiperdev", "ICRESPONSE");
			listener.onICResponse(result,script,data);
		}

		@Override
		public void onInterrupted() {
			LogUtil.printInfo("onInterrupted");
		}
	};

	public DynamicAdapter(Context context, ISwiperStateListener listener) {
		this.context = context;
		this.listener = listener;
		if (mSwiperController == null) {
			// The controller is bound to mSwiperListener, so all its events pass through the
			// bridge above.
			mSwiperController = new CDcSwiperController(context,
					mSwiperListener);
		}
	}

	@Override
	public void searchBlueDevs(IRyxDevSearchListener listener) {

	}

	@Override
	public int connectCSwiper(String address) {
		return initCSwiper(address);
	}

	@Override
	public int getTerminalType() {
		return RyxSwiperCode.DEVICE_DYNAMIC_BULETOOTH;
	}

	@Override
	public int initCSwiper(final String address) {
		// Connection runs off the calling thread with a 30000 timeout; the 0 returned is
		// unconditional, and the outcome arrives through onBluetoothBounded or
		// onDetectNoBlueTooth.
		new Thread() {
			public void run() {
				mSwiperController.connectBluetoothDevice(
						30000, address);
			};
		}.start();
		return 0;
	}

	@Override
	public void startEmvSwiper(final Map<String, Object> map) {
		try {
			// Blocks the caller for 500 ms before the read thread starts.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread() {
			public void run() {
				String action = MapUtil.getString(map, "buss_type");
				String orderid = MapUtil.getString(map, "order_id");
				String realamt = MapUtil.getString(map, "amount");
				// A balance query passes no amount; any other buss_type starts a trade with the
				// given amount.
				if ("BankCardBalance".equals(action)) {
					mSwiperController.setAmount(null, null, null, CTransType.QUERY);
				} else
					mSwiperController.setAmount(realamt, "人民币", "", CTransType.TRADE);
				// The random bytes for the read are the hex of CryptoUtils' trans log number,
				// after which setTransLogUpdate(false) is called before the read starts.
				byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
				for(int i=0;i<random.length;i++)
				{
					Log.e("random=", Integer.toHexString(random[i]));
				}
				CryptoUtils.getInstance().setTransLogUpdate(false);
				mSwiperController.startCSwiper(0, random,
						orderid.getBytes(),
						30000);
			};
		}.start();

	}

	@Override
	public void disConnect() {
		if (mSwiperController != null) {
			mSwiperController.disconnectBT();
		}
	}

	@Override
	public void releaseCSwiper() {
		
	}

	@Override
	public String getKsn() {
		// Null until a KSN callback arrives.
		return miniKsn;
	}

	@Override
	public void getKsnSync() {
		new Thread() {
			public void run() {
				mSwiperController.getCSwiperKsn();
			};
		}.start();
	}

	@Override
	public boolean isDevicePresent() {
		return false;
	}

	@Override
	public int getDeviceType() {
		return 0;
	}

	@Override
	public String getCardno() {
		// Dummy trade map with an empty buss_type, so startEmvSwiper takes the trade branch with
		// amount "0".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("buss_type", "");
		map.put("order_id", "0000000000000000");
		map.put("amount", "0");
		// The KSN request and the read start on separate threads, spaced only by the 500 ms
		// sleeps, not by the KSN callback.
		new Thread() {
			public void run() {
				mSwiperController.getCSwiperKsn();
			};
		}.start();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		startEmvSwiper(map);
		// Returns "" at once; the card number is delivered later through onGetCardNoCompleted.
		return "";
	}

	@Override
	public void writIc(String resp, String icdata) {
		Log.e("swiperdev", "writIc");
		// Passes icdata to the controller; its reply comes back through onICResponse or as error
		// 1010.
		mSwiperController.sendOnlineProcessResult(icdata);
	}

	@Override
	public boolean updateParam(int flag, int packageNo, String data) {
		return false;
	}

}
