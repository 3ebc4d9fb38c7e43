/*
 * Adapts a Bluetooth card reader, driven through a BLEF2FCmdTest instance, to the CSwiperAdapter
 * interface and turns the reader's replies into calls on an ISwiperStateListener. initCSwiper
 * opens the device and records its terminal type in ac_type, and startEmvSwiper later uses that
 * value to choose both the swipe command and the layout of the card block it builds. Swiping,
 * reading the KSN and IC write-back each run on a fresh thread and report only through the
 * listener, never through return values. ITCommunicationCallBack relays the reader's own progress
 * and error events to the same listener. Worker threads write cardnum and miniksn.
 */
package com.ralnonia.swiper.devs.itron;

import android.content.Context;
import android.util.Log;

import com.itron.android.ftf.Util;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.dorvovan.common.ByteUtils;
import com.ralnonia.swiper.CSwiperAdapter;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.LogUtil;
import com.ralnonia.swiper.utils.MapUtil;
import com.ralnonia.swiper.utils.MoneyEncoder;

import java.util.HashMap;
import java.util.Map;

public class BlueToothCommandAdapter extends CSwiperAdapter {

	private BLEF2FCmdTest commandtest;
	private ITCommunicationCallBack itComListener;
	private Context context;
	private ISwiperStateListener listener;
	/**
	 * Public adapter reference that no code here assigns.
	 */
	public CSwiperAdapter adapter;
	private int deviceType = 0;
	private String cardIdStr = "";
	private String cardnum = "";
	private String cardno = "";
	/**
	 * Terminal type read right after a successful connect; it stays -1 until then, so a swipe
	 * started before connecting takes the type-other-than-6 branch.
	 */
	private int ac_type = -1;
	/**
	 * KSN as a hex string, filled in by GetKsnThread; it is empty until getKsnSync has finished.
	 */
	String miniksn = "";

	/**
	 * The command object is built here with the inner callback, so reader events reach the
	 * listener from construction onward, even before a device is opened.
	 */
	public BlueToothCommandAdapter(Context context,
			ISwiperStateListener listener) {
		this.context = context;
		this.listener = listener;

		itComListener = new ITCommunicationCallBack();
		commandtest = new BLEF2FCmdTest(context, itComListener);

	}

	@Override
	public void searchBlueDevs(IRyxDevSearchListener listener) {

	}

	@Override
	public int connectCSwiper(String addr) {

		return initCSwiper(addr);
	}

	@Override
	public int getTerminalType() {
		return 0;
	}

	@Override
	public int initCSwiper(String addr) {

		int blueresult = commandtest.openDevice(addr);
		if (blueresult == 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ac_type = commandtest.getTerminalType();
			listener.onBluetoothConnectSuccess();
		} else {
			listener.onBluetoothConnectFail();
		}
		return blueresult;

	}

	@Override
	public void startEmvSwiper(final Map<String, Object> map) {
		if (ac_type == 6) {
			Log.e("======", "小蓝牙");
			new Thread() {
				@Override
				public void run() {
					Log.e("laomaotest", "小蓝牙启动刷卡");
					String action = MapUtil.getString(map, "buss_type");
					String orderid = MapUtil.getString(map, "order_id");
					String realamt = MapUtil.getString(map, "amount");
					// The transaction log number is turned from hex into bytes and sent as the
					// random value. The update flag is then cleared before the command is sent.
					byte myrandom[] = Util.HexToBin(CryptoUtils.getInstance()
							.getTransLogNo());
					for (int i = 0; i < myrandom.length; i++) {
						Log.e("random=", Integer.toHexString(myrandom[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo("money:="
							+ MoneyEncoder.encodeForSwiper(realamt)
							+ " orderid=" + orderid);
					CommandReturn cmresult = commandtest.statEmvSwiperI21(
							action, myrandom, orderid.getBytes(),
							MoneyEncoder.encodeForSwiper(realamt));
					// A null reply is treated as a timeout, and CardType 2 makes the listener
					// prompt for an IC card instead of decoding.
					if (null == cmresult) {
						listener.onTimeout();
					} else {
						if (cmresult.CardType == 2) {// ic卡请插卡
							Map<String, Object> map = new HashMap<>();
							map.put("demotionTrade", "IC卡请插卡!");
							listener.onDemotionTrade(map);

						} else {
							Map<String, Object> cardInfoMap = new HashMap<String, Object>();
							String ksn = Util.BinToHex(
									cmresult.Return_PSAMNo, 0,
									cmresult.Return_PSAMNo.length);
							String enctrack = Util.BinToHex(
									cmresult.Return_PSAMTrack, 0,
									cmresult.Return_PSAMTrack.length);
							int track1_len = cmresult.trackLengths[0];
							int track2_len = cmresult.trackLengths[1];
							int track3_len = cmresult.trackLengths[2];

							String random = Util.BinToHex(
									cmresult.Return_PSAMRandom, 0,
									cmresult.Return_PSAMRandom.length);
							// Both go to onGetCardNoCompleted before the block is assembled.
							String cardNumber = new String(cmresult.Return_CardNo, 0,
									cmresult.Return_CardNo.length);
							String expiryDate = new String(cmresult.cardexpiryDate,0,cmresult.cardexpiryDate.length);
							listener.onGetCardNoCompleted(cardNumber,expiryDate);
							String mac = Util.BinToHex(cmresult.Return_PSAMMAC,
									0, cmresult.Return_PSAMMAC.length);
							int type = cmresult.CardType;
							byte ICSN[] = cmresult.CardSerial;
							byte ic55data[] = cmresult.emvDataInfo;

							// Layout: two length bytes, six count bytes, then encrypted track,
							// random, KSN, card-number characters, four expiry bytes and MAC. Hex
							// strings contribute half their character count in bytes. For example,
							// with a 48-character track, 16-character random, 20-character KSN,
							// 16-digit card and 8-character MAC, the size is 8+24+8+10+16+4+4 =
							// 74.
							byte myall[] = new byte[2 + 6
									+ enctrack.length() / 2
									+ random.length() / 2 + ksn.length() / 2
									+ cardNumber.length() + 4
									+ mac.length() / 2];
							// The first two bytes hold the size minus these two bytes, high byte
							// first. For 74 bytes that is 0 and 72.
							myall[0] = (byte) ((myall.length - 2) / 256);  //多增加了6个字节
							myall[1] = (byte) ((myall.length - 2) & 0xff);
							myall[2] = (byte) track1_len;
							myall[3] = (byte) track2_len;
							myall[4] = (byte) track3_len;
							myall[5] = (byte) (random.length() / 2);
							myall[6] = (byte) (ksn.length() / 2);
							myall[7] = (byte) cardNumber.length();
							// Each hex string is converted back to raw bytes, and half its
							// character count is copied. Every offset is the sum of the fields
							// before it, so changing one field's length shifts all the later
							// offsets.
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(enctrack.getBytes()), 0, myall,
									8, enctrack.length() / 2);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(random.getBytes()), 0, myall, 8
									+ enctrack.length() / 2, random.length() / 2);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(ksn.getBytes()), 0, myall, 8
									+ enctrack.length() / 2 + random.length() / 2,
									ksn.length() / 2);
							System.arraycopy(cardNumber.getBytes(), 0, myall, 8
									+ enctrack.length() / 2 + random.length() / 2
									+ ksn.length() / 2, cardNumber.length());
							// Exactly four bytes of the expiry date are copied. A shorter expiry
							// string would not fill that slot.
							System.arraycopy(expiryDate.getBytes(), 0, myall, 8
									+ enctrack.length() / 2 + random.length() / 2
									+ ksn.length() / 2 + cardNumber.length(), 4);
							System.arraycopy(CryptoUtils.getInstance()
									.bytesToHex(mac.getBytes()), 0, myall, 8
									+ enctrack.length() / 2 + random.length() / 2
									+ ksn.length() / 2 + cardNumber.length() + 4,
									mac.length() / 2);
							LogUtil.printInfo(Util.BinToHex(
									myall, 0, myall.length));
							cardnum = "FF00"
									+ Util.BinToHex(myall, 0, myall.length);
							cardInfoMap.put("card_info", cardnum);
							String ICSN2ComfirmIC = "";
							String ic55data2ComfirmIC = "";
							if (ICSN != null)
								ICSN2ComfirmIC = Util.BinToHex(ICSN, 0,
										ICSN.length);
							if (ic55data != null) {
								ic55data2ComfirmIC = Util.BinToHex(ic55data, 0,
										ic55data.length);
							}
							Log.e("laomaoic55", ic55data2ComfirmIC);
							// Cuts the IC data right after the 9F41 value. The second digit of the
							// length byte is read as a decimal count. For example, in
							// "...9F4104AABBCCDD11" the count is 4, so the kept text ends after
							// tag, length and 8 hex characters, and "11" is dropped. When 9F41 is
							// absent or starts the string, nothing is cut.
							if (ic55data2ComfirmIC.length() > 10) {// 处理多余的数据
								int tmppos = ic55data2ComfirmIC
										.indexOf("9F41");
								if (tmppos > 0) {
									int cutlenth = Integer
											.parseInt(ic55data2ComfirmIC
													.substring(tmppos + 5,
															tmppos + 6));
									ic55data2ComfirmIC = ic55data2ComfirmIC
											.substring(0, tmppos + 6
													+ (cutlenth) * 2);
								}
							}
							// The type is prefixed with "1", so CardType 1 becomes "11".
							cardInfoMap.put("card_type", "1" + cmresult.CardType );
							// A non-empty serial is left-padded with zeros to three characters,
							// for example "01" becomes "001". An empty serial stays empty.
							while (ICSN2ComfirmIC.length() < 3
									&& ICSN2ComfirmIC.length() > 0) {
								ICSN2ComfirmIC = "0" + ICSN2ComfirmIC;
							}
							cardInfoMap
									.put("ic_data", ic55data2ComfirmIC);
							cardInfoMap.put("icsernum", ICSN2ComfirmIC);
							cardInfoMap.put("dev_type", RyxSwiperCode.DEVICE_AC_SMALL_BULETOOTH);

							listener.onDecodeCompleted(cardInfoMap);
						}
					}
				}
			}.start();
		} else {
			Log.e("======", "大蓝牙");
			new Thread() {
				@Override
				public void run() {

					String action = MapUtil.getString(map, "buss_type");
					String orderid = MapUtil.getString(map, "order_id");
					String realamt = MapUtil.getString(map, "amount");
					byte myrandom[] = Util.HexToBin(CryptoUtils.getInstance()
							.getTransLogNo());
					for (int i = 0; i < myrandom.length; i++) {
						LogUtil.printInfo(Integer.toHexString(myrandom[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					CommandReturn cmresult = commandtest.statEmvSwiper(action,
							myrandom, orderid.getBytes(),
							MoneyEncoder.encodeForSwiper(realamt));
					if (null == cmresult) {
						listener.onTimeout();
					} else {
						if (cmresult.CardType == 2) {// ic卡请插卡
							Map<String, Object> map = new HashMap<>();
							map.put("demotionTrade", "IC卡请插卡!");
							listener.onDemotionTrade(map);

						} else {
							LogUtil.printInfo("ic刷卡成功");
							Map<String, Object> cardInfoMap = new HashMap<String, Object>();
							String cardNumber = new String(
									cmresult.Return_ENCCardNo, 0,
									cmresult.Return_ENCCardNo.length);
							listener.onGetCardNoCompleted(cardNumber,"");
							// Layout: two length bytes, marker 0x1f, then six fields, each
							// preceded by its own length byte: encrypted card number, track, PIN
							// block, PSAM number, terminal serial and MAC. The constant 4 covers
							// the length bytes, the marker and the first field's length byte. With
							// every field 8 bytes long, the size is 48+4+5 = 57, and the header
							// holds 0 and 55.
							byte buf[] = new byte[cmresult.Return_ENCCardNo.length + 4 + 1
									+ cmresult.Return_PSAMTrack.length + 1
									+ cmresult.Return_PSAMPIN.length + 1
									+ cmresult.Return_PSAMNo.length + 1
									+ cmresult.Return_TerSerialNo.length + 1
									+ cmresult.Return_PSAMMAC.length];
							buf[0] = (byte) ((buf.length - 2) / 256);
							buf[1] = (byte) ((buf.length - 2) & 0xff);
							buf[2] = 0x1f;
							buf[3] = (byte) (cmresult.Return_ENCCardNo.length);
							System.arraycopy(cmresult.Return_ENCCardNo, 0, buf,
									4, cmresult.Return_ENCCardNo.length);
							// Each length byte sits right after the previous field's data, and its
							// field follows immediately. Each offset repeats the running sum of
							// the earlier lengths plus their length bytes.
							buf[4 + cmresult.Return_ENCCardNo.length] = (byte) (cmresult.Return_PSAMTrack.length);
							System.arraycopy(cmresult.Return_PSAMTrack, 0, buf,
									4 + cmresult.Return_ENCCardNo.length + 1,
									cmresult.Return_PSAMTrack.length);
							buf[4 + cmresult.Return_ENCCardNo.length + 1
									+ cmresult.Return_PSAMTrack.length] = (byte) (cmresult.Return_PSAMPIN.length);
							System.arraycopy(cmresult.Return_PSAMPIN, 0, buf,
									4 + cmresult.Return_ENCCardNo.length + 1
											+ cmresult.Return_PSAMTrack.length
											+ 1, cmresult.Return_PSAMPIN.length);
							buf[4 + cmresult.Return_ENCCardNo.length + 1
									+ cmresult.Return_PSAMTrack.length + 1
									+ cmresult.Return_PSAMPIN.length] = (byte) (cmresult.Return_PSAMNo.length);
							System.arraycopy(cmresult.Return_PSAMNo, 0, buf,
									4 + cmresult.Return_ENCCardNo.length + 1
											+ cmresult.Return_PSAMTrack.length
											+ 1 + cmresult.Return_PSAMPIN.length
											+ 1, cmresult.Return_PSAMNo.length);
							buf[4 + cmresult.Return_ENCCardNo.length + 1
									+ cmresult.Return_PSAMTrack.length + 1
									+ cmresult.Return_PSAMPIN.length + 1
									+ cmresult.Return_PSAMNo.length] = (byte) (cmresult.Return_TerSerialNo.length);
							System.arraycopy(cmresult.Return_TerSerialNo, 0,
									buf, 4 + cmresult.Return_ENCCardNo.length + 1
											+ cmresult.Return_PSAMTrack.length
											+ 1 + cmresult.Return_PSAMPIN.length
											+ 1 + cmresult.Return_PSAMNo.length
											+ 1,
									cmresult.Return_TerSerialNo.length);
							buf[4 + cmresult.Return_ENCCardNo.length + 1
									+ cmresult.Return_PSAMTrack.length + 1
									+ cmresult.Return_PSAMPIN.length + 1
									+ cmresult.Return_PSAMNo.length + 1
									+ cmresult.Return_TerSerialNo.length] = (byte) (cmresult.Return_PSAMMAC.length);
							System.arraycopy(cmresult.Return_PSAMMAC, 0, buf,
									4 + cmresult.Return_ENCCardNo.length + 1
											+ cmresult.Return_PSAMTrack.length
											+ 1 + cmresult.Return_PSAMPIN.length
											+ 1 + cmresult.Return_PSAMNo.length
											+ 1
											+ cmresult.Return_TerSerialNo.length
											+ 1,
									cmresult.Return_PSAMMAC.length);
							// Same trimming, type prefix and serial padding as the type 6 branch.
							// This branch also marks the result with has_pin "1" and the
							// large-device type.
							cardnum = "FE00" + Util.BinToHex(buf, 0, buf.length);
							cardInfoMap.put("card_info", cardnum);
							String ICSN2ComfirmIC = "";
							String ic55data2ComfirmIC = "";
							if (cmresult.CardSerial != null)
								ICSN2ComfirmIC = Util.BinToHex(
										cmresult.CardSerial, 0,
										cmresult.CardSerial.length);
							if (cmresult.emvDataInfo != null) {
								ic55data2ComfirmIC = Util.BinToHex(
										cmresult.emvDataInfo, 0,
										cmresult.emvDataInfo.length);
							}
							if (ic55data2ComfirmIC.length() > 10) {// 处理多余的数据
								int tmppos = ic55data2ComfirmIC
										.indexOf("9F41");
								if (tmppos > 0) {
									int cutlenth = Integer
											.parseInt(ic55data2ComfirmIC
													.substring(tmppos + 5,
															tmppos + 6));
									ic55data2ComfirmIC = ic55data2ComfirmIC
											.substring(0, tmppos + 6
													+ (cutlenth) * 2);
								}
							}
							cardInfoMap.put("card_type", "1" + cmresult.CardType);
							while (ICSN2ComfirmIC.length() < 3
									&& ICSN2ComfirmIC.length() > 0) {
								ICSN2ComfirmIC = "0" + ICSN2ComfirmIC;
							}
							cardInfoMap
									.put("ic_data", ic55data2ComfirmIC);
							cardInfoMap.put("icsernum", ICSN2ComfirmIC);

							cardInfoMap.put("dev_type", RyxSwiperCode.DEVICE_AC_BIG_BULETOOTH);
							cardInfoMap.put("has_pin", "1");

							listener.onDecodeCompleted(cardInfoMap);
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void disConnect() {
		if (null != commandtest)
			commandtest.stopCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		if (null != commandtest)
			commandtest.release();
	}

	@Override
	public String getKsn() {
		return miniksn;
	}

	@Override
	public void getKsnSync() {
		new GetKsnThread().start();
	}

	@Override
	public boolean isDevicePresent() {
		if (commandtest.isConnect()) {
			listener.onBluetoothConnectSuccess();
		} else
			listener.onBluetoothConnectFail();
		return false;
	}

	@Override
	public int getDeviceType() {
		return 0;
	}

	@Override
	public String getCardno() {
		Map<String, Object> map = new HashMap<>();
		map.put("buss_type", "");
		map.put("order_id", "0000000000000000");
		map.put("amount", "0");
		startEmvSwiper(map);
		return "";
	}

	@Override
	public void writIc(String resp, String icdata) {
		new Thread(new icWriteBackThread(resp, icdata)).start();
	}

	@Override
	public boolean updateParam(int flag, int packageNo, String vseData) {
		boolean updateresult;
		if (flag == 0)
			updateresult = commandtest.updateTerminalParameters(0,
					packageNo + 1,
					ByteUtils.hexString2ByteArray("31" + vseData));
		else
			updateresult = commandtest.updateTerminalParameters(1,
					packageNo + 1,
					ByteUtils.hexString2ByteArray("31" + vseData));
		LogUtil.printInfo("BlueToothCommandAdapter+++flag==" + flag
				+ ",packageNo==" + packageNo + ",data==" + vseData
				+ ",updateresult=" + updateresult);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("index", packageNo);
		if (updateresult)
			listener.onUpdateTerminalParamsCompleted(map);
		else
			listener.onUpdateTerminalParamsFailed(map);
		return updateresult;
	}

	/**
	 * Relays reader events. Waiting for a card and waiting for an operation both become
	 * onWaitingForCardSwipe, while waiting for PIN and shown messages are only logged.
	 */
	class ITCommunicationCallBack implements CommunicationListener {
		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeoutsys");
			listener.onTimeout();
		}

		@Override
		public void onError(int errorCode, String descr) {
			LogUtil.printInfo("onError code:" + errorCode + "msg:"
					+ descr);
			listener.onError(errorCode, descr);
		}

		@Override
		public void onWaitingcard() {
			LogUtil.printInfo("onWaitingcard");
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onWaitingPin() {
			LogUtil.printInfo("onWaitingPin");
		}

		@Override
		public void onWaitingOper() {
			LogUtil.printInfo("onWaitingOper");
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onShowMessage(String strMessage) {
			LogUtil.printInfo("onShowMessage:" + strMessage);
		}

		@Override
		public void onICWaitingOper() {
			LogUtil.printInfo("onWaiting IC BLUE Oper");
			listener.EmvOperationWaitiing();

		}
	}

	/**
	 * Queries the terminal type afresh instead of using ac_type. Type 6 reads the ksn field of
	 * getKsnI21, and other types read Return_PSAMNo from getKSN. Success stores miniksn and calls
	 * onDetected, and a null reply calls onTimeout.
	 */
	class GetKsnThread extends Thread {
        @Override
        public void run() {
            CommandReturn cmdret;
            if (commandtest.getTerminalType() == 6)
                cmdret = commandtest.getKsnI21();
            else
                cmdret = commandtest.getKSN();
            if (cmdret != null) {
                if (commandtest.getTerminalType() == 6)
                    miniksn = Util.BinToHex(cmdret.ksn, 0, cmdret.ksn.length);
                else
                    miniksn = Util.BinToHex(cmdret.Return_PSAMNo, 0,
                            cmdret.Return_PSAMNo.length);
                listener.onDetected();
            } else {
                listener.onTimeout();
            }
        }
    }

	/**
	 * Holds the response and IC data for one write-back. A null reply from secondIssuance becomes
	 * onError with code 1.
	 */
	private class icWriteBackThread implements Runnable {
		private String resp;
		private String icdata;
		public icWriteBackThread(String _resp, String _icdata){
			this.resp = _resp;
			this.icdata = _icdata;
		}
		@Override
		public void run() {
			CommandReturn cmdret = commandtest.secondIssuance(resp, icdata);
			if (cmdret != null) {
				LogUtil.printInfo("blue write back ok ");
				listener.onICResponse(cmdret.resultIC, cmdret.resuiltScriptIC,
						cmdret.resuiltDataIC);
			} else {
				LogUtil.printInfo("cmdret == null");
				listener.onError(1, "ic回写失败");
			}
		}

	}
}
