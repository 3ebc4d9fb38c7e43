/*
 * Connects a Newland card reader over Bluetooth and adapts it to the CSwiperAdapter contract,
 * reporting every outcome through ISwiperStateListener callbacks. Discovery uses a broadcast
 * receiver registered in the constructor that collects unique device addresses, and initCSwiper
 * then builds the singleton DeviceController for a chosen address. startEmvSwiper runs the card
 * transfer on a background thread, and SimpleTransferListener turns a magnetic swipe or an EMV
 * online request into track data, a device-computed MAC and a result map. getKsnSync should
 * complete before a swipe, because strKsn feeds the MAC input and the result. writIc needs the EMV
 * controller captured by onRequestOnline.
 */
package com.ralnonia.swiper.devs.newland;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.ralnonia.swiper.CSwiperAdapter;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.beans.DeviceInfo;
import com.ralnonia.swiper.devs.newland.common.ByteUtils;
import com.ralnonia.swiper.devs.newland.common.CardData;
import com.ralnonia.swiper.devs.newland.common.DeviceController;
import com.ralnonia.swiper.devs.newland.common.DeviceControllerImplForMe15;
import com.ralnonia.swiper.devs.newland.common.TransferListener;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.DataUtil;
import com.ralnonia.swiper.utils.LogUtil;
import com.ralnonia.swiper.utils.MapUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NewLandBlueToothAdapter extends CSwiperAdapter {

	/**
	 * EMV tag numbers filled in the static block and passed to setExternalInfoPackage in
	 * onRequestOnline; the packed TLV bytes become ic55Data in the IC-card result.
	 */
	private static List<Integer> L_55TAGS = new ArrayList<Integer>();
	private ISwiperStateListener listener;
	private DeviceController controller;
	/**
	 * Set from the "order_id" entry by startEmvSwiper and read when building the MAC input on both
	 * the swipe and IC paths.
	 */
	String orderid ;
	com.newland.mtype.DeviceInfo deviceInfo ;
	/**
	 * Captured in onRequestOnline; writIc can send the issuer response only while this is
	 * non-null, and otherwise reports code 0.
	 */
	private EmvTransController emvController;
	private final static String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";

	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private List<com.ralnonia.swiper.beans.DeviceInfo> discoveredDevices = new ArrayList<com.ralnonia.swiper.beans.DeviceInfo>();// 已发现的设备列表
	private IRyxDevSearchListener devSearchlistener;
	/**
	 * Set true once the constructor registers the receiver; initCSwiper unregisters only while it
	 * is true and then clears it, so later inits do not unregister a second time.
	 */
	private boolean discoveryRegistered;

	/**
	 * Acts only while a search listener is set; devices are deduplicated by address, and a device
	 * with no name is reported under its address.
	 */
	private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action) && devSearchlistener != null) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (!ifAddressExist(device.getAddress())) {// 不存在该蓝牙设备时则加入
					com.ralnonia.swiper.beans.DeviceInfo devInfo = new com.ralnonia.swiper.beans.DeviceInfo();
					devInfo.name = device.getName() == null ? device.getAddress() : device.getName();
					devInfo.identifier = device.getAddress();
					discoveredDevices.add(devInfo);
					devSearchlistener.discoverOneDevice(devInfo);

				}
			}
		}

	};

	/**
	 * Clears earlier results, starts discovery and stops it from a helper thread after 15 seconds;
	 * the cancel sits in finally so it also runs if that thread is interrupted. With Bluetooth
	 * off, only a toast is shown and the search listener is never called.
	 */
	private void startDiscovery() {
		if (bluetoothAdapter.isEnabled()) {
			if (discoveredDevices != null) {
				discoveredDevices.clear();
			}
			bluetoothAdapter.startDiscovery();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(15000); //15秒结束搜索
					} catch (InterruptedException e) {
						return;
					} finally {
						bluetoothAdapter.cancelDiscovery();
					}
				}
			}).start();
		} else {
			Toast.makeText(context, "蓝牙未打开！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Linear scan of discoveredDevices comparing the address with each identifier.
	 */
	private boolean ifAddressExist(String addr) {
		boolean isExist = false;
		for (com.ralnonia.swiper.beans.DeviceInfo devcie : discoveredDevices) {
			if (addr.equals(devcie.identifier)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	@Override
	public void searchBlueDevs(IRyxDevSearchListener listener) {
		devSearchlistener = listener;
		startDiscovery();
	}

	@Override
	public int connectCSwiper(String address) {
		return initCSwiper(address);
	}

	/**
	 * Always returns 0; onBluetoothConnectSuccess is raised straight after controller init, and
	 * the link itself is opened later by connectDevice.
	 */
	@Override
	public int initCSwiper(String address) {
		if (discoveryRegistered)
			context.unregisterReceiver(discoveryReciever);
		discoveryRegistered = false;
		initMe3xDeviceController(new BlueToothV100ConnParams(address));
		return 0;
	}

	private void initMe3xDeviceController(DeviceConnParams params) {
		// The same singleton is fetched in the constructor, so every adapter instance shares one
		// controller.
		controller = DeviceControllerImplForMe15.getInstance();
		controller.init(context, ME3X_DRIVER_NAME, params, new ConnectionCloseEventListener());// 初始化
		listener.onBluetoothConnectSuccess();
	}

	/**
	 * Both outcomes go to onDecodeError: a successful close gives a device-disconnect message, and
	 * a failed close appends the exception's message.
	 */
	protected class ConnectionCloseEventListener implements DeviceEventListener<ConnectionCloseEvent> {
		@Override
		public void onEvent(ConnectionCloseEvent connEvent, Handler handler) {
			if (connEvent.isSuccess()) { // 设备主动断开
				listener.onDecodeError("设备被客户主动断开！");
			}
			if (connEvent.isFailed()) {// 设备连接异常断开
				listener.onDecodeError("设备链接异常断开！" + connEvent.getException().getMessage());
			}
		}

		@Override
		public Handler getUIHandler() {
			return null;
		}
	}
	/**
	 * CSN read from the device by getKsnSync; it stays null until that completes and is used as
	 * the ksn in the MAC input and result map.
	 */
	private String strKsn;
	@Override
	public void startEmvSwiper(Map<String, Object> map) {
		LogUtil.printInfo("startEmvSwiper--------------------------------------=");
		final String amount = MapUtil.getString(map, "amount");  //amount 不能为null
		orderid = MapUtil.getString(map, "order_id");
		// One log number per transaction; it is appended to the MAC input and passed to
		// getTrackText, so both callbacks use the value from this call.
		transLogNo = CryptoUtils.getInstance().getTransLogNo();
		LogUtil.printInfo("getRandomCode-transLogNo=="+transLogNo);
		CryptoUtils.getInstance().setTransLogUpdate(false);
		new Thread(new Runnable() {

			@Override
			public void run() {

				connectDevice();
				BigDecimal mAmt = new BigDecimal(amount);
				try {
					// Opens the swipe, IC and contactless readers together with a 60-second limit;
					// a ProcessTimeoutException maps to onTimeout and any other exception to
					// onDecodeError with its message.
					controller.startTransfer(context,
							new OpenCardType[] { OpenCardType.SWIPER,OpenCardType.ICCARD, OpenCardType.NCCARD }, // 开启刷卡器,IC,NFC
							"", mAmt,
							60, TimeUnit.SECONDS, CardRule.ALLOW_LOWER,
							new SimpleTransferListener());

				} catch (Exception e) {
					if ((e instanceof ProcessTimeoutException)) {
						listener.onTimeout();
					} else {
						e.printStackTrace();
						listener.onDecodeError(e.getMessage());
					}

				}
			}
		}).start();

	}

	/**
	 * Failure is only logged and the caller is not told, so callers continue to the next
	 * controller call either way.
	 */
	public void connectDevice() {
		Log.d(">>>>", "设备连接中...");
		try {
			controller.connect();

			Log.d(">>>>", "设备连接成功...");
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.d(">>>>", "蓝牙链接异常,请检查设备或重新连接...");
		}
	}

	/**
	 * Static, so it is shared by all adapter instances and overwritten by each startEmvSwiper.
	 */
	public static String transLogNo;
	/**
	 * Receives reader events from controller.startTransfer; the magnetic path does its work on a
	 * new thread, while the EMV callbacks run on the thread that delivers them.
	 */
	private class SimpleTransferListener implements TransferListener {

		@Override
		public void onSwipMagneticCard(SwipResult swipRslt) {

		}

		@Override
		public void onSwipMagneticCard(final SwipResult swipRslt, BigDecimal amt) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					connectDevice();
					String message = "";
					try {
						// A null result means the swipe was cancelled; it is only logged and the
						// listener gets no callback.
						if (swipRslt == null) {
							Log.d(">>>>", "刷卡撤销");
							return;
						}
						String info = swipRslt.getServiceCode(); // 快速判断是否需要降级到IC插卡
						Log.e("newland", info);
						// A service code such as "201" or "620" starts with 2 or 6, so the card is
						// sent to the insert path through onDemotionTrade instead of being read
						// from its stripe.
						if (info.startsWith("2") || info.startsWith("6")) { // service
																				// code
																				// 2/6
																				// 开头的磁条卡暂不支持

							Map<String, Object> errorMap = new HashMap<String, Object>();
							errorMap.put("demotionTrade", "IC卡请插卡!");
							listener.onDemotionTrade(errorMap);
							return;

						} else {
							listener.onWaitingCardDataReader();
							byte[] SCTData = swipRslt.getSecondTrackData();
							byte[] TCTData = swipRslt.getThirdTrackData();
							Account account = swipRslt.getAccount();
							String accountNoString = account.getAcctNo();
							CardData cardData = CardData.getInstance();
							cardData.setSecondTrack(SCTData);
							cardData.setThirdTrack(TCTData);
							cardData.setCardNo(accountNoString);

							Log.d(">>>>", "getValidDate");
							Log.d(">>>>", "getServiceCode:"
									+ swipRslt.getServiceCode());
							Log.d(">>>>", "刷卡成功");
							message += "刷卡成功";
							Log.d(">>>>", message);
							Log.d(">>>>", "账号");
							Log.d(">>>>",
									"ksn"
											+ Dump.getHexDump(swipRslt
													.getKsn()));
							String mTrack1 = "";
							// The hex dump is stripped of spaces, so bytes 0x12 0x34 become
							// "1234", which gives track2Length 2.
							String mTrack2 = SCTData == null ? "null" : Dump.getHexDump(
									SCTData).replaceAll(" ", "");
							String mTrack3 = TCTData == null ? "" : Dump.getHexDump(
									TCTData).replaceAll(" ", "");

							String ksn =  strKsn;
							int track1Length = mTrack1 == null ? 0 : (mTrack1.length() / 2);
							int track2Length = mTrack2 == null ? 0 : (mTrack2.length() / 2);
							// The last 8 hex characters of track 3 are kept apart: a 24-character
							// mTrack3 gives track3Length (24-8)/2 = 8, the first 16 characters go
							// into encTracks, and the last 8 become randomNumber. An empty track 3
							// gives 0 and "".
							int track3Length = mTrack3 == null ? 0 : (Math.max(mTrack3.length() - 8, 0) / 2);
							String cardNumber = accountNoString;
							String encTracks = mTrack1
									+ mTrack2
									+ mTrack3.substring(0,
											Math.max(mTrack3.length() - 8, 0));
							String cardSeriNo="";
							String cardMAC = "";
							String randomNumber = mTrack3
									.substring(Math.max(mTrack3.length() - 8, 0));
							String validDate = swipRslt.getValidDate();
							byte []ic55Data=null;
							listener.onGetCardNoCompleted(cardNumber, validDate);

							// Unlike encTracks, this MAC input keeps the full track 3 including
							// its trailing 8 characters.
							String mStretchData=mTrack2+mTrack3;

							String data =   DataUtil.genMacHexString(mStretchData, ksn, orderid);
							LogUtil.printInfo(">>>>Mac入参");

							//mac秘钥#
							byte[] bMac = controller.encrypt(new WorkingKey(4), ByteUtils.hexString2ByteArray(data+transLogNo));
							cardMAC = "";
							// Each byte becomes two uppercase hex digits, with negative bytes
							// printed unsigned, so 0x0A becomes "0A" and -1 becomes "FF".
							for (int i = 0; i < bMac.length; i++) {
								cardMAC += String.format("%02X", bMac[i]);
							}
							LogUtil.printInfo(">>>>Mac结果:" +cardMAC);

							LogUtil.printInfo("元数据====randomNumber="+randomNumber +",ksn="+ksn);
							// Type "10" marks the magnetic result; there is no card sequence
							// number or IC data here, so cardSeriNo is empty and ic55Data is null.
							Map<String, Object> resultmapp = DataUtil
									.putCardServerData("10", RyxSwiperCode.DEVICE_NEWLAND_BULETOOTH,
											cardMAC, ksn, track1Length,
											track2Length, track3Length,
											randomNumber, cardNumber,
											encTracks, validDate, cardSeriNo,ic55Data);
							LogUtil.printInfo("加密数据");
							listener.onDecodeCompleted(resultmapp);
						}

					} catch (Exception e) {
						System.out.println("消费处理异常:" + e.getMessage());
						e.printStackTrace();
						listener.onDecodeError("消费处理异常:" + e.getMessage());
					}

				}
			}).start();

		}

		@Override
		public void onRequestOnline(EmvTransController etccontroller,
									EmvTransInfo context) throws Exception {
			listener.onWaitingCardDataReader();
			emvController = etccontroller;
			Log.d(">>>>", "开启联机交易：");
			Log.d(">>>>", ">>>>卡序列号:" + context.getCardSequenceNumber());
			Log.d(">>>>", ">>>>二磁等效信息");
			Log.d(">>>>", ">>>>卡片有效期");

			SwipResult swipRslt = controller.getTrackText(1, transLogNo); // 获取二磁信息

			LogUtil.printInfo(">>>>二磁加密数据");
			LogUtil.printInfo(">>>>三磁加密数据");

			TLVPackage tlvPackage = context.setExternalInfoPackage(L_55TAGS);
			LogUtil.printInfo("55域");

			String mTrack1      =   "";
			String mTrack2      =	Dump.getHexDump(swipRslt
					.getSecondTrackData()).replaceAll(
					" ", "");
			String mTrack3      =	"";
			String ksn          =   strKsn;
			String encTracks    =   mTrack1+mTrack2+mTrack3;
			int track1Length    = mTrack1 == null ? 0 : (mTrack1.length() / 2);
			int track2Length    = mTrack2 == null ? 0 : (mTrack2.length() / 2);
			int track3Length    = mTrack3 == null ? 0 : ((mTrack3.length()) / 2);
			String cardNumber   = context.getCardNo();
			String validDate    = context.getCardExpirationDate();
			Log.d("ryx", "maskedPAN,expiryDate");
			listener.onGetCardNoCompleted(cardNumber,	validDate);
			String cardSeriNo = context.getCardSequenceNumber() ; // 卡序列号
			// Packs the values for the tags in L_55TAGS taken from this transaction.
			byte[] ic55Data = tlvPackage.pack();
			String randomNumber		=	Dump.getHexDump(swipRslt
					.getThirdTrackData()).replaceAll(
					" ", "");


			//mac秘钥#
			String data =   DataUtil.genMacHexString(mTrack2, mTrack3, randomNumber, ksn, orderid);
			LogUtil.printInfo(">>>>Mac入参");

			byte[] bMac = controller.encrypt(new WorkingKey(4), ByteUtils.hexString2ByteArray(data+transLogNo));
			String cardMAC = "";
			for (int i = 0; i < bMac.length; i++) {
				cardMAC += String.format("%02X", bMac[i]);
			}
			LogUtil.printInfo(">>>>Mac结果---:" + cardMAC);

			LogUtil.printInfo("元数据====randomNumber="+randomNumber +",ksn="+ksn);
			// Type "11" marks the IC result, which carries the card sequence number and the packed
			// tag data.
			Map<String, Object> resultmapp = DataUtil
					.putCardServerData("11", RyxSwiperCode.DEVICE_NEWLAND_BULETOOTH,
							cardMAC, ksn, track1Length,
							track2Length, track3Length,
							randomNumber, cardNumber,
							encTracks, validDate, cardSeriNo,ic55Data);
			LogUtil.printInfo("加密数据");
			listener.onDecodeCompleted(resultmapp);

		}

		@Override
		public void onRequestTransferConfirm(EmvTransController controller,
				EmvTransInfo context)throws Exception {
			Log.d(">>>>", "错误的事件返回，不可能要求交易确认！");
			controller.cancelEmv();
		}

		@Override
		public void onRequestPinEntry(EmvTransController controller,
				EmvTransInfo context) throws Exception {
			Log.d(">>>>", "错误的事件返回，不可能要求密码输入");
			controller.cancelEmv();
		}

		@Override
		public void onRequestSelectApplication(EmvTransController controller,
				EmvTransInfo context)throws Exception {
			Log.d(">>>>", "错误的事件返回，不可能要求应用选择！");
			controller.cancelEmv();
		}

		@Override
		public void onError(EmvTransController controller, Exception e) {
			Log.d(">>>>", "emv交易失败:"+controller.toString()+"---- "+e.toString() );
			listener.onDecodeError("emv交易失败:" + e.getMessage());
		}

		@Override
		public void onEmvFinished(boolean isSuccess, EmvTransInfo info) throws Exception {

			Log.d(">>>>", "emv交易结束:");
		}

		@Override
		public void onOpenCardreaderCanceled() {
			Log.d(">>>>", "用户撤销刷卡操作！");
		}

		@Override
		public void onIcCardStartSwiper() {
			listener.EmvOperationWaitiing();
		}
		@Override
		public void onFallback(EmvTransInfo info) throws Exception {
			Log.d(">>>>", "交易降级");
		}
	}

	@Override
	public void disConnect() {
		controller.disConnect();
	}

	@Override
	public void releaseCSwiper() {
		controller.destroy();
	}

	@Override
	public String getKsn() {
		return strKsn;
	}


	/**
	 * Connects, reads device info and stores its CSN as strKsn, then signals onDetected, or
	 * signals onDetecteError on any exception.
	 */
	@Override
	public void  getKsnSync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connectDevice();
					deviceInfo = controller.getDeviceInfo();
					LogUtil.printInfo("设备相关信息:"+ deviceInfo);

					strKsn = deviceInfo.getCSN();

					listener.onDetected();
				} catch (Exception e) {
					LogUtil.printInfo("获取设备信息失败!"+
							"原因:"+e.getMessage());
					listener.onDetecteError();
				}
			}
		}).start();
	}

	@Override
	public boolean isDevicePresent() {
		return false;
	}


	@Override
	public String getCardno() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("buss_type", "");
		map.put("order_id", "0000000000000000");
		map.put("amount", "000000000000");

		startEmvSwiper(map);
		return null;
	}

	@Override
	public void writIc(String resp, String icdata) {
		LogUtil.printInfo("writIc----resp："+resp +" icdata:"+icdata);
		if(emvController!=null){
			SecondIssuanceRequest request = new SecondIssuanceRequest();
			request.setAuthorisationResponseCode(resp);
			request.setIssuerAuthenticationData(icdata.getBytes());
			emvController.secondIssuance(request);
			listener.onICResponse(1, null, null);
			Log.d(">>>>", "回写成功");
		} else {
			Log.d(">>>>", "回写失败");
			listener.onICResponse(0, null, null);
		}

	}

	@Override
	public boolean updateParam(int flag, int packageNo, String data) {
		Map<String, Object> tradeResult = new HashMap<String, Object>();

		listener.onUpdateTerminalParamsCompleted(tradeResult);
		return false;
	}

	/**
	 * Registers the discovery receiver at construction, so ACTION_FOUND events are handled from
	 * then until initCSwiper unregisters it.
	 */
	public NewLandBlueToothAdapter(Context context, ISwiperStateListener listener) {
		this.context=context;
		this.listener = listener;
		controller = DeviceControllerImplForMe15.getInstance();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(discoveryReciever, filter);
		discoveryRegistered = true;
	}

	@Override
	public int getDeviceType() {
		return 0;
	}

	@Override
	public int getTerminalType() {
		return 0;
	}

	static{
		// The order of these adds is the order in which the tags are requested from the EMV
		// context.
		L_55TAGS.add(0x9f26);
		L_55TAGS.add(0x9f27);
		L_55TAGS.add(0x9f10);
		L_55TAGS.add(0x9f37);
		L_55TAGS.add(0x9f02);
		L_55TAGS.add(0x9f36);
		L_55TAGS.add(0x95);
		L_55TAGS.add(0x9a);
		L_55TAGS.add(0x9c);
		L_55TAGS.add(0x82);
		L_55TAGS.add(0x84);
		L_55TAGS.add(0x5f2a);
		L_55TAGS.add(0x9f1a);
		L_55TAGS.add(0x9f03);
		L_55TAGS.add(0x9f33);
		L_55TAGS.add(0x9f34);
		L_55TAGS.add(0x9f35);
		L_55TAGS.add(0x9f1e);
		L_55TAGS.add(0x9f09);
		L_55TAGS.add(0x9f41);
	}

}
