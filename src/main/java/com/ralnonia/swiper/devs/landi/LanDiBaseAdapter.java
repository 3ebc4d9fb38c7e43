/*
 * Adapts a Landi mPOS reader to the CSwiperAdapter contract and leaves connecting, initialising,
 * presence checks and Bluetooth search to subclasses. startEmvSwiper chains asynchronous reader
 * calls, each started from the previous call's success callback: device info, random code, waiting
 * for a card, then either a magnetic path (plain PAN, encrypted tracks, MAC) or an IC/contactless
 * path (PBOC start, MAC), ending in listener.onDecodeCompleted. Errors at each step go to the
 * ISwiperStateListener. The fields reader, listener, deviceInfo and context are used without null
 * checks, so they need to be assigned before these methods run. writIc then passes the host's
 * response back to the card for IC transactions.
 */
package com.ralnonia.swiper.devs.landi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.itron.android.ftf.Util;
import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.ralnonia.swiper.CSwiperAdapter;
import com.ralnonia.swiper.IRyxDevSearchListener;
import com.ralnonia.swiper.ISwiperStateListener;
import com.ralnonia.swiper.RyxSwiperCode;
import com.ralnonia.swiper.utils.ByteArrayUtils;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.DataUtil;
import com.ralnonia.swiper.utils.DateUtil;
import com.ralnonia.swiper.utils.LogUtil;
import com.ralnonia.swiper.utils.MapUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 蓝迪蓝牙通讯基类
 */
public abstract class LanDiBaseAdapter extends CSwiperAdapter{
	
	/**
	 * SDK handle through which every device call in this class is made.
	 */
	LandiMPos reader;
	/**
	 * Receives every result, progress notice and error produced by this class.
	 */
	ISwiperStateListener listener;
	/** 设备KSN */
	String strKsn;
	/** 设备型号标识 */
	int deviceType;
	
	int index = -1;
	/**
	 * Connection target that getKsnSync passes to openDevice.
	 */
	DeviceInfo deviceInfo;
	/**
	 * Used only to show Toast messages in disConnect and getKsnSync.
	 */
	Context context;

	/**
	 * Subclasses supply connection, initialisation, presence and search for their transport.
	 */
	@Override
	public abstract int connectCSwiper(String addr);

	@Override
	public abstract int initCSwiper(String addr);

	
	@Override
	public abstract boolean isDevicePresent();
	
	@Override
	public abstract void searchBlueDevs(IRyxDevSearchListener listener);


	/**
	 * Reads "amount" and "order_id" from the map and returns at once, with all results arriving
	 * through listener callbacks. The amount goes to waitingCard and to the PBOC authorised
	 * amount, and the order id goes into the MAC input.
	 */
	@Override
	public void startEmvSwiper(Map<String, Object> map) {
		LogUtil.printInfo("startEmvSwiper--------------------------------------=");
		final String amount = MapUtil.getString(map, "amount");
		final String orderid = MapUtil.getString(map, "order_id");
		reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
			@Override
			public void onError(int errorCode, String message) {
				LogUtil.printInfo("startEmvSwiper-getDeviceInfo-onError=="+message);
				listener.onDecodeError(message);
				listener.onError(errorCode, message);
			}
			@Override
			public void onGetDeviceInfoSucc(MPosDeviceInfo mposdeviceinfo) {
				// The KSN is clientSN followed by pinpadSN. Any result that is not exactly 36
				// characters is replaced by a fixed value chosen by deviceType, and this includes
				// a null field, which concatenates as the text "null". This keeps the KSN at 36
				// characters for the MAC input and the server data.
				strKsn=mposdeviceinfo.clientSN+""+mposdeviceinfo.pinpadSN;
				if(TextUtils.isEmpty(strKsn)||strKsn.length()!=36){
					if(deviceType==RyxSwiperCode.DEVICE_LANDI_BULETOOTH){
						strKsn="800188799901000000008879990100000000";
					}else{
						strKsn="887999010000004680018879990100000046";
					}
				}
				// The transaction log number is converted from hex to binary and sent as the seed
				// for getRandomCode. The update flag is cleared after the number is read.
				final String transLogNo = CryptoUtils.getInstance().getTransLogNo();
				LogUtil.printInfo("getRandomCode-transLogNo=="+transLogNo+"."+"deviceSN="+mposdeviceinfo.deviceSN+" clientSN="+mposdeviceinfo.clientSN+" ksn="+mposdeviceinfo.ksn+" terminalSn="+mposdeviceinfo.terminalSn);
				CryptoUtils.getInstance().setTransLogUpdate(false);
				
				// Exceptions thrown while the getRandomCode request is built or issued, such as
				// from converting transLogNo, are reported to both onDecodeError and onError with
				// code 0.
				try {
					 reader.getRandomCode(Util.HexToBin(transLogNo), new BasicReaderListeners.GetRandomCodeListener() {
						@Override
						public void onError(int errorCode, String message) {
							LogUtil.printInfo("getRandomCode-onError"+message);
							listener.onError(errorCode, message);
						}
						@Override
						public void onGetRandomCodeSucc(String randomNumber) {
							// Only the first 8 characters of the random number are kept and reused
							// in both the MAC input and the result map. A shorter string would
							// throw StringIndexOutOfBoundsException.
							final String randomNumStr = randomNumber.substring(0, 8);
							// Carries the EMV process result from onEMVProcessSucc over to
							// onPBOCStartSuccess.
							final Map<String, Object> icresultMap = new HashMap<String, Object>();
							// Next, the reader waits up to 60 seconds (60*1000 ms) for a magnetic,
							// IC or contactless card, showing the amount and a prompt.
							LogUtil.printInfo("randomNumber====================================="+randomNumber);
							//开始等待卡片
							reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD, amount, "请刷卡", 60*1000, new BasicReaderListeners.WaitingCardListener() {    
								@Override
								public void onError(int errorCode, String message) {
									LogUtil.printInfo("waitingCard-onError"+message);
									listener.onError(errorCode, message);
								}
								@Override
								public void onProgressMsg(String message) {
									LogUtil.printInfo("waitingCard-onProgressMsg"+message);
									Map<String, Object> errormap =new HashMap<String, Object>();
									// Progress messages from the reader are forwarded under the
									// key "demotionTrade" to onDemotionTrade.
									errormap.put("demotionTrade", message);
									listener.onDemotionTrade(errormap);
								}
								@Override
								public void onWaitingCardSucc(final BasicReaderListeners.CardType cardType) {
									// The listener is told a card was read before the code
									// branches on its type. Any card type other than magnetic, IC
									// or RF ends the chain here.
									listener.onWaitingCardDataReader();
									LogUtil.printInfo("onGetDeviceInfoSucc-waitingCard-onWaitingCardSucc=="+ cardType.name());
										// A compareTo result of 0 means the same enum constant,
										// which selects the magnetic-stripe path.
										if (cardType.compareTo(BasicReaderListeners.CardType.MAGNETIC_CARD)==0) {						
										LanDiBaseAdapter.this.reader.getPANPlain(new BasicReaderListeners.GetPANListener() {
											@Override
											public void onError(int errorCode, String message) {
												LogUtil.printInfo("onGetDeviceInfoSucc-waitingCard-getPANPlain=="+ message);
												listener.onError(errorCode, message);
											}
											@Override
											public void onGetPANSucc(final String cardNumber) {
												LogUtil.printInfo("onGetDeviceInfoSucc-waitingCard-getPANPlain-onGetPANSucc");
												 Map<String, Object> result =new HashMap<String, Object>();
												if (cardType.compareTo(BasicReaderListeners.CardType.MAGNETIC_CARD)==0) {
												LanDiBaseAdapter.this.reader.getTrackDataCipher(new BasicReaderListeners.GetTrackDataCipherListener() {
														@Override
														public void onError(int errorCode, String message) {
															LogUtil.printInfo("getTrackDataCipher-onError=="+""+errorCode+","+message );
															listener.onError(errorCode, message);
														}
														@Override
														public void onGetTrackDataCipherSucc(String mTrack1,String mTrack2, String sdkmTrack3,String mExpireDate) {
															// A null track 3 becomes "" so that encTracks does
															// not end in the text "null". Track 1 is measured
															// but not included in encTracks.
															String mTrack3 = (sdkmTrack3==null)?"":sdkmTrack3;
															final String encTracks = mTrack2+mTrack3;
															// Lengths are byte counts from hex strings, for
															// example 48 hex characters give 24.
															int track1Length = TextUtils.isEmpty(mTrack1)?0:(mTrack1.length()/2);
															int track2Length = TextUtils.isEmpty(mTrack2)?0:(mTrack2.length()/2);
															int track3Length = TextUtils.isEmpty(mTrack3)?0:(mTrack3.length()/2);
															final String cardNum=cardNumber;
															final String expireDate=mExpireDate;
															// The card number and expiry date are reported
															// before the MAC is computed.
															listener.onGetCardNoCompleted(cardNumber, mExpireDate);
															// The MAC input is a hex string built from tracks 2
															// and 3, the 8-character random prefix, the KSN and
															// the order id, and it is converted to bytes for
															// calculateMac.
															final String hexString = DataUtil.genMacHexString(mTrack2, mTrack3, randomNumStr, strKsn, orderid);
															LogUtil.printInfo("calculateMac===原参数长度"+hexString.length());
															// Final copies so the nested MAC callback can
															// capture the lengths.
															final int track1LengthArg = track1Length;
															final int track2LengthArg = track2Length;
															final int track3LengthArg = track3Length;
															reader.calculateMac(ByteArrayUtils.hexString2ByteArray(hexString), new BasicReaderListeners.CalcMacListener() {
																@Override
																public void onError(int errorCode, String message) {
																	LogUtil.printInfo("calculateMac==="+errorCode+message);
																	listener.onDecodeError(message);
																	listener.onError(errorCode, message);
																}
																@Override
																public void onCalcMacSucc(byte[] mac) {
																	String cardMAC = ByteArrayUtils.byteArray2HexString(mac);
																	LogUtil.printInfo("calculateMac=success=="+cardMAC);
																	// "10" tags the result as magnetic with no IC data,
																	// whereas the IC path uses "11" and includes the
																	// card's data.
																	String cardType = "10";
																	byte[]ic55Data = null;
																	LogUtil.printInfo("citiao_onGetRandomCodeSucc==track1Length="+track1LengthArg+",track2Length="+track2LengthArg+",track3Length="+track3LengthArg);
																	Map<String, Object> resultmapp = DataUtil.putCardServerData(cardType, deviceType, cardMAC, strKsn, track1LengthArg, track2LengthArg, track3LengthArg, randomNumStr, cardNum, encTracks, expireDate, "", ic55Data);
																	LogUtil.printInfo("元数据====randomNumber="+randomNumStr+",strKsn="+strKsn);
																	LogUtil.printInfo("加密数据==="+resultmapp.get("card_info").toString());
																	listener.onDecodeCompleted(resultmapp);	
																}
															});
														}
												});
												}
											}
										});
									}else if(cardType.equals(BasicReaderListeners.CardType.IC_CARD) || cardType.equals(BasicReaderListeners.CardType.RF_CARD)){
										//调用pboc接口
					                   StartPBOCParam startPBOCParam = new StartPBOCParam();
										// The PBOC parameters are transaction type 0x00, the
										// caller's amount, a 12-digit zero "other amount", and the
										// current date (yyMMdd) and time (HHmmss). Online
										// processing is forced and no card kind is forbidden.
										startPBOCParam.setTransactionType((byte) 0x00);		
										startPBOCParam.setAuthorizedAmount(amount);//字符串形式	12
										Log.d("landisdk--amount",amount);
										startPBOCParam.setOtherAmount("000000000000");//字符串形式	12
										startPBOCParam.setDate(DateUtil.formatDateToStr(new Date(), "yyMMdd"));//字符串形式	6
										startPBOCParam.setTime(DateUtil.formatDatetime(new Date(), "HHmmss"));//字符串形式	6
										startPBOCParam.setForbidContactCard(false);				//bool	
										startPBOCParam.setForceOnline(true);					//bool	
										startPBOCParam.setForbidMagicCard(false);				//bool	
										startPBOCParam.setForbidContactlessCard(false);			//bool	
										// Two listeners are registered. The EMV listener's success
										// stores its result in icresultMap, and the start
										// listener's success reads it back.
										reader.startPBOC(startPBOCParam,new BasicReaderListeners.EMVProcessListener() {
											@Override
											public void onEMVProcessSucc(MPosEMVProcessResult mposemvProcessResult) {
												//获取pboc结果
												LogUtil.printInfo(""+DateUtil.currentDatetime()+"IC-onEMVProcessSucc");
												icresultMap.put("mposemvProcessResult", mposemvProcessResult);
											}
											@Override
											public void onError(int errorCode, String message) {
												LogUtil.printInfo("IC--startPBOC-onError"+message);
												listener.onDecodeError(message);
												listener.onError(errorCode, message);
											}
										}, new PBOCStartListener() {
											@Override
											public void onError(int errorCode, String message) {
												LogUtil.printInfo("PBOCStartListener-onError"+message);
												listener.onDecodeError(message);
												listener.onError(errorCode, message);
											}
											@Override
											public void onPBOCStartSuccess(final StartPBOCResult pbocStartResult) {
												// The stored result is used without a null check, so
												// this depends on onEMVProcessSucc having run first.
												final MPosEMVProcessResult mposEMVProcessResult = (MPosEMVProcessResult) MapUtil.get(icresultMap, "mposemvProcessResult", null);
												// The IC path has no track 1 or track 3, so
												// encTracks is track 2 alone and the MAC input
												// carries no track 3.
												final String  mTrack1 = null;
												final String mTrack2 = mposEMVProcessResult.getTrack2();
												final String mTrack3 = null;
												final String encTracks = mTrack2;
												final String mExpireDate = mposEMVProcessResult.getExpireData();
												final String cardNum = mposEMVProcessResult.getPan();
												
												final String hexString = DataUtil.genMacHexString(mTrack2, mTrack3, randomNumStr, strKsn, orderid);
												LogUtil.printInfo("calculateMac==ic卡=原参数长度："+hexString.length());
												reader.calculateMac(ByteArrayUtils.hexString2ByteArray(hexString), new BasicReaderListeners.CalcMacListener() {
													@Override
													public void onError(int errorCode, String message) {
														LogUtil.printInfo("calculateMac==="+errorCode+message);
														listener.onDecodeError(message);
														listener.onError(errorCode, message);
													}
													@Override
													public void onCalcMacSucc(byte[] mac) {
														String cardMAC = ByteArrayUtils.byteArray2HexString(mac);
														LogUtil.printInfo("calculateMac=success=="+cardMAC);
														// Byte lengths as on the magnetic path, where track
														// 1 and track 3 give 0.
														int track1Length = mTrack1 == null ? 0 : (mTrack1.length()/2);
														int track2Length = mTrack2 == null ? 0 : (mTrack2.length()/2);
														int track3Length = mTrack3 == null ? 0 : (mTrack3.length()/2);
														final String cardNo=cardNum;
														final String expireDate=mExpireDate;
														listener.onGetCardNoCompleted(cardNo, expireDate);
														 // The ICC data from the PBOC start result is sent as
														 // the IC data, and the PAN serial from the EMV
														 // result is also passed.
														 byte[] ic55Data = pbocStartResult.getICCardData();
														String cardType = "11";
														 Map<String, Object> resultMap = DataUtil.putCardServerData(cardType, deviceType, cardMAC, strKsn, track1Length, track2Length, track3Length, randomNumStr, cardNo, encTracks, expireDate, mposEMVProcessResult.getPanSerial(), ic55Data);
														listener.onDecodeCompleted(resultMap);	
													}
												});
											}
										});
									}
								}
							});
						}
					});
				} catch (Exception e) {
					// Uses the same reporting as the callback errors, with 0 as the error code
					// because an exception carries none.
					LogUtil.printInfo("getRandomCode-onError"+e.getMessage());
					listener.onDecodeError(e.getMessage());
					listener.onError(0, e.getMessage());
				}
			}		
		});
	
	
	}
	/**
	 * Closes the reader and shows a Toast only on success, since no failure callback is given.
	 */
	@Override
	public void disConnect() {
		reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
			
			@Override
			public void closeSucc() {
				Toast.makeText(context, "关闭设备成功", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Returns the KSN last set by startEmvSwiper or getKsnSync, which is null before either has
	 * succeeded.
	 */
	@Override
	public String getKsn() {
		return strKsn;
	}

	/**
	 * Opens the device in duplex mode with deviceInfo, then reads device info and applies the same
	 * 36-character KSN rule as startEmvSwiper. It reports onDetected on success, while a failure
	 * to open or to read reports onDetecteError. The result arrives by callback, not on return.
	 */
	@Override
	public void getKsnSync() {
		LogUtil.printInfo("getKsnSync--------------------");
		reader.openDevice(CommunicationManagerBase.CommunicationMode.MODE_DUPLEX, deviceInfo, new BasicReaderListeners.OpenDeviceListener() {
			@Override
			public void openSucc() {
				reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
					@Override
					public void onError(int errorCode, String message) {
						LogUtil.printInfo("getDeviceInfo-onError"+message);
						listener.onDetecteError();
					}
					@Override
					public void onGetDeviceInfoSucc(MPosDeviceInfo mposdeviceinfo) {
						strKsn=mposdeviceinfo.clientSN+""+mposdeviceinfo.pinpadSN;
						if(TextUtils.isEmpty(strKsn)||strKsn.length()!=36){
							if(deviceType==RyxSwiperCode.DEVICE_LANDI_BULETOOTH){
								strKsn="800188799901000000008879990100000000";
							}else{
								strKsn="887999010000004680018879990100000046";
							}
						}
						LogUtil.printInfo("getDeviceInfo-onGetDeviceInfoSucc===" + mposdeviceinfo.ksn + "-------"+ mposdeviceinfo.deviceSN);
						listener.onDetected();
					}
				});
		
			}
			@Override
			public void openFail() {
				Toast.makeText(context, "openFail", Toast.LENGTH_LONG).show();
				listener.onDetecteError();
			}
		});
	}

	/**
	 * Returns 0 regardless of the deviceType field.
	 */
	@Override
	public int getDeviceType() {
		return 0;
	}

	/**
	 * No card number is kept, so this returns null.
	 */
	@Override
	public String getCardno() {
		return null;
	}
	/**
	 * Sends the host's response code and the online IC data to the reader's onlineDataProcess.
	 * onICResponse receives 1 on success and 0 on error, with no further data.
	 */
	@Override
	public void writIc(String responseCode, String resultIc) {
		LogUtil.printInfo("writIc----resp："+responseCode +" icdata:"+resultIc);
		PBOCOnlineData  pbocOnlineData = new PBOCOnlineData();
		pbocOnlineData.setAuthRespCode(ByteArrayUtils.getBytes(responseCode));;	// binary
		pbocOnlineData.setOnlineData(ByteArrayUtils.toByteArray(resultIc));				// binary
		reader.onlineDataProcess(pbocOnlineData, new PBOCOnlineDataProcessListener() {
			@Override
			public void onPBOCOnlineDataProcess(OnlineDataProcessResult processResult) {
				LogUtil.printInfo("Ic回写成功"+ByteArrayUtils.byteArray2HexString(processResult.getICCardData()));
				listener.onICResponse(1, null, null);
			}
			@Override
			public void onError(int errorCode, String message) {
				LogUtil.printInfo("交易失败"+message);
				listener.onICResponse(0, null, null);
			}
		});
	
		
	}

	/**
	 * Parameter updates are not supported here, so this returns false without touching the reader.
	 */
	@Override
	public boolean updateParam(int flag, int packageNo, String data) {
			return false;
	}


	/**
	 * Closes the reader like disConnect but with an empty success callback and no Toast.
	 */
	@Override
	public void releaseCSwiper() {
		reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
			@Override
			public void closeSucc() {
				
			}
		});
	}
	
}
