/*
 * Exchanges command packets with a USB device over the bulk endpoints of its interface 0. Each
 * transCommand overload picks what to send: a cancel packet, raw data, a query packet (sendMode
 * overload only) or data wrapped by CCID.fillCmd. It writes the packet in 128-byte pieces through
 * partPackageSendData, then reads one reply with a UsbRequest. A zero-length reply with byte 7
 * equal to "80" starts a poll loop that lasts until real data, a "81" reply or a timeout.
 * powerOnIcc, powerOffIcc and queryCard send fixed 10-byte packets through transCommand. The
 * public methods are static synchronized, so calls run one at a time, and each returns a copied
 * length or a negative code.
 */
package com.cylalix.usbsdk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usbsdk.util.CCID;
import com.cylalix.usbsdk.util.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class USBApi {
	private static final String TAG = "USBApi";
	/**
	 * Timeout of the latest transCommand call, used for the bulk writes and the poll loop; it is
	 * public and static, so all callers share it.
	 */
	public static long mtimeout=0;
	private static final int BYTE_BUFF_MAX = 1024;

	/**
	 * True only when copying length bytes from src at srcPos into the start of dest stays in
	 * bounds, so callers can return -4 instead of throwing; a 1024-byte src at offset 10 fits at
	 * most 1014 bytes.
	 */
	private static boolean fitsCopy(byte[] src, int srcPos, byte[] dest, int length) {
		return src != null && dest != null && length >= 0 && srcPos >= 0
				&& length <= src.length - srcPos && length <= dest.length;
	}

	/**
	 * Splits the data into 128-byte chunks, the last carrying the rest. For example,
	 * 300 bytes in three packages go as 128, 128 and 44. It succeeds only when the summed
	 * bulkTransfer results equal realSendLength exactly. A failed chunk returns a negative value,
	 * which breaks the sum.
	 */
	private static boolean partPackageSendData(UsbDeviceConnection conn, UsbEndpoint outEndpoint, 
			byte[] wantSendData, int realSendLength, long timeout) {
		Log.d(TAG, "outEndpoint.getMaxPacketSize() : " + outEndpoint.getMaxPacketSize());
		int resultCode = 0;
		// Utils.getPackageNum decides the piece count; with one piece the whole buffer goes in a
		// single bulkTransfer of realSendLength.
		int packageNum = Utils.getPackageNum(realSendLength, 128);
		if (packageNum > 1) {
			byte[] sendData;
			for (int i = 0; i < packageNum; i++) {
				int sendLen = 128;
				if (i == packageNum-1) {
					sendLen = realSendLength - i * 128;
				}
				sendData = new byte[sendLen];
				// Each piece is copied into its own array so bulkTransfer reads it from index 0;
				// the timeout is cast to int, so it must fit an int.
				System.arraycopy(wantSendData, i * 128, sendData, 0, sendData.length);
				resultCode += conn.bulkTransfer(outEndpoint, sendData, sendData.length, (int)timeout);
			}
		} else {
			resultCode = conn.bulkTransfer(outEndpoint, wantSendData, realSendLength, (int)timeout);
		}
		
		if (resultCode == realSendLength) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * Sends the fixed packet as plain data through the boolean overload and returns its result;
	 * any exception gives -1.
	 */
	public synchronized static int powerOffIcc(byte[] responseData, long timeout, UsbDevice mUsbDevice, UsbDeviceConnection mUsbDeviceConnection) {
		try {
			byte[] wantSendData = {(byte) 0x63,(byte) 0x00,(byte) 0x00,(byte) 0x00,
					(byte) 0x00,(byte) 0x00,(byte) 0x25,(byte) 0x00,
					(byte) 0x00,(byte) 0x00};
			return transCommand(wantSendData, wantSendData.length, responseData, timeout, mUsbDevice, mUsbDeviceConnection, false, true);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Same path as powerOffIcc, with a different fixed packet.
	 */
	public synchronized static int powerOnIcc(byte[] responseData, long timeout, UsbDevice mUsbDevice, UsbDeviceConnection mUsbDeviceConnection) {
		try {
			byte[] wantSendData = {(byte) 0x62,(byte) 0x00,(byte) 0x00,(byte) 0x00,
					(byte) 0x00,(byte) 0x00,(byte) 0x24,(byte) 0x00,
					(byte) 0x00,(byte) 0x00};
			return transCommand(wantSendData, wantSendData.length, responseData, timeout, mUsbDevice, mUsbDeviceConnection, false, true);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Uses send mode 1, so the CCID query packet is sent and 10 reply bytes are copied. Returns
	 * the low two bits of reply byte 7, a value from 0 to 3, or -1 on a negative result or an
	 * exception.
	 */
	public synchronized static int queryCard(long timeout, UsbDevice mUsbDevice, UsbDeviceConnection mUsbDeviceConnection) {
		try {
			byte[] responseData = new byte[10];
			int result = transCommand(null,0, responseData, timeout, mUsbDevice, mUsbDeviceConnection, false, 1);
			if (result < 0) {
				return -1;
			}
			return responseData[7] & 0x03;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * isCancel overrides everything else. sendMode 0 sends the data as is, 1 sends a 10-byte
	 * query packet, and any other value wraps the data with fillCmd.
	 */
	public synchronized static int transCommand(byte[] wantSendData, int wantSendDataLength, byte[] responseData, long timeout,
			UsbDevice mUsbDevice, UsbDeviceConnection mUsbDeviceConnection,
			boolean isCancel,
			int sendMode) {

		// Checked first: a null connection returns -7 before mtimeout is set.
		if(mUsbDeviceConnection==null){
			return -7;
		}
		
		try {
			mtimeout = timeout;
			Log.d(TAG, "wantSendData : " + Utils.bytesToHexString(wantSendData, wantSendDataLength));
			byte[] realSendData;
			int realSendDataLength = wantSendDataLength;
			if (isCancel) {
				// CCID取消命令
				realSendData = CCID.CANCEL_CMD;
				realSendDataLength = CCID.CANCEL_CMD.length;
			} else {
				if (sendMode == 0) {
					// 直接发送原始数据
					realSendData = wantSendData;
				} else if (sendMode == 1) {
					// 查询CCID包
					realSendData = CCID.queryCardCCID();
					realSendDataLength = 10;
				} else {
					// 普通CCID包
					realSendData = CCID.fillCmd(wantSendData, wantSendDataLength);
					// The length grows by 10, on the assumption that fillCmd adds that much; 5
					// data bytes go out as 15.
					realSendDataLength  = realSendDataLength + 10;
				}
			}
			Log.d(TAG, "realSendData : " + Utils.bytesToHexString(realSendData, realSendDataLength));

			boolean result;
			UsbInterface intf = mUsbDevice.getInterface(0);
			UsbEndpoint inEndpoint = null;
			UsbEndpoint outEndpoint = null;
			// Only bulk endpoints count; if several share a direction, the last one found is used.
			for(int i =0;i<intf.getEndpointCount();i++){
				if(intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
					if(intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN){
						inEndpoint = intf.getEndpoint(i);
						Log.d(TAG, "inEndpoint: "+i);
					}
					else{
						outEndpoint=intf.getEndpoint(i);
						Log.d(TAG, "outEndpoint: "+i);
					}
				}
			}
			// The second argument forces the claim even when a kernel driver holds the interface.
			mUsbDeviceConnection.claimInterface(intf,true);

			// A failed or short send returns -2 before anything is read.
			if (!partPackageSendData(mUsbDeviceConnection, outEndpoint, realSendData, realSendDataLength, mtimeout)) {
				return -2;
			}

			// One 1024-byte buffer and one request serve the first read and every poll.
			ByteBuffer buffer = ByteBuffer.allocate(BYTE_BUFF_MAX);
			UsbRequest bluRequest = new UsbRequest();
			bluRequest.initialize(mUsbDeviceConnection, inEndpoint);
			bluRequest.queue(buffer, BYTE_BUFF_MAX);
			// This first wait has no timeout; -6 means another request completed instead.
			if (mUsbDeviceConnection.requestWait() != bluRequest) {
				return -6;
			} else {
				// array() returns the whole 1024-byte backing array, not just the bytes received.
				byte[] receiveRealData = buffer.array();
				Log.d(TAG, "receiveRealData : " + Utils.bytesToHexString(receiveRealData, 100));
				if (receiveRealData == null || receiveRealData.length <= 4) {
					return -4;
				} else if (Utils.bytesToHexString(receiveRealData, 1).equals("81")) {
					System.arraycopy(receiveRealData, 0, responseData, 0, realSendDataLength);
				} else {
					int receiveRealDataLength = Utils.getRealDataLength(receiveRealData);
					Log.d(TAG, "receiveRealDataLength : " + receiveRealDataLength);
					// A zero-length reply with byte 7 equal to "80" starts the poll loop.
					if (receiveRealDataLength == 0 && Utils.bytesToHexStringByIndex(receiveRealData, 7, 1).equals("80")) {
						result = true;
						byte[] pollData = new byte[BYTE_BUFF_MAX];
						long pollTime = SystemClock.elapsedRealtime();
						while (true) {
							// The deadline counts from the last "80" wait reply, because each such
							// reply resets pollTime; with mtimeout 3000 and a wait reply every
							// 2000 ms, this check never ends the loop.
							if (SystemClock.elapsedRealtime() - pollTime > mtimeout) {
								result = false;
								break;
							} else {
								((Buffer) buffer).clear();
								bluRequest.queue(buffer, BYTE_BUFF_MAX);
								UsbRequest polled;
								try {
									// Waits at most mtimeout (API 26 and up), so a reader that falls silent ends in -3.
									polled = Build.VERSION.SDK_INT >= 26 ? mUsbDeviceConnection.requestWait(mtimeout) : mUsbDeviceConnection.requestWait();
								} catch (TimeoutException e) {
									result = false;
									break;
								}
								// When a different request completes, it is ignored and the loop
								// runs again.
								if (polled == bluRequest) {
									pollData = buffer.array();
									// Leaves with result true when the reply carries data and
									// starts with "80"; other replies loop again without resetting
									// pollTime.
									if (pollData != null && Utils.getRealDataLength(pollData) > 0
											&& Utils.bytesToHexStringByIndex(pollData, 0, 1).equals("80")) {
										break;
									} else if (pollData != null && Utils.getRealDataLength(pollData) == 0
											&& Utils.bytesToHexStringByIndex(pollData, 7, 1).equals("80")) {
										pollTime = SystemClock.elapsedRealtime();
									} else if (pollData != null && Utils.bytesToHexString(pollData, 1).equals("81")) {
										// A "81" reply during polling returns at once, as in the
										// first-read case.
										System.arraycopy(pollData, 0, responseData, 0, realSendDataLength);
										return realSendDataLength;
									}
								}
							}
						}
						if (result) {
							// 数据接收完成，处理数据
							int realDataLength;
							int offset;
							// A query copies the whole 10-byte packet from offset 0. Otherwise the
							// payload after the 10-byte header is copied: a reported length of 20
							// copies bytes 10 to 29 and returns 20.
							if (sendMode == 1) {
								realDataLength = 10;
								offset = 0;
							} else {
								realDataLength = Utils.getRealDataLength(pollData);
								offset = 10;
							}
							// Returns -4 instead of letting the copy throw when the reported
							// length overruns either array.
							if (!fitsCopy(pollData, offset, responseData, realDataLength)) {
								return -4;
							}
							System.arraycopy(pollData, offset, responseData, 0, realDataLength);
							Log.d(TAG, "receiveData(hasWait) : " + Utils.bytesToHexString(responseData, realDataLength));
							return realDataLength;
						} else {
							// 数据接收未完成(重新轮询时未收到有效的返回数据)
							return -3;
						}
					} else if (receiveRealDataLength == 0 && sendMode == 1) {
						// A zero-length reply to a query, without the wait marker, returns its
						// first 10 bytes and 10.
						receiveRealDataLength = 10;
						System.arraycopy(receiveRealData,0, responseData, 0, 10);
						Log.d(TAG, "receiveData(queryCCID) : " + Utils.bytesToHexString(responseData, receiveRealDataLength));
					} else {
						// Normal reply: the payload after 10 bytes is copied and its reported
						// length returned; a length of 0 gives an empty copy and returns 0.
						if (!fitsCopy(receiveRealData, 10, responseData, receiveRealDataLength)) {
							return -4;
						}
						System.arraycopy(receiveRealData, 10, responseData, 0, receiveRealDataLength);
						Log.d(TAG, "receiveData(normal) : " + Utils.bytesToHexString(responseData, receiveRealDataLength));
					}
					return receiveRealDataLength;
				}
				// Reached only from the "81" branch above.
				return realSendDataLength;
			}
		} catch (Exception e) {
			// Any exception thrown along the way returns -5.
			e.printStackTrace();
			return -5;
		}
	}


	/**
	 * Works like the sendMode overload, but isPlainData chooses raw data or fillCmd wrapping.
	 * There is no query mode, so data results are always copied from offset 10.
	 */
	public synchronized static int transCommand(byte[] wantSendData, int wantSendDataLength, byte[] responseData, long timeout,
															UsbDevice mUsbDevice, UsbDeviceConnection mUsbDeviceConnection,
															boolean isCancel,
															boolean isPlainData) {

		if(mUsbDeviceConnection==null){
			return -7;
		}

		try {
			mtimeout = timeout;
			Log.d(TAG, "wantSendData : " + Utils.bytesToHexString(wantSendData, wantSendDataLength));
			byte[] realSendData;
			int realSendDataLength = wantSendDataLength;
			if (isCancel) {
				// CCID取消命令
				realSendData = CCID.CANCEL_CMD;
				realSendDataLength = CCID.CANCEL_CMD.length;
			} else {
				if (isPlainData) {
					// 直接发送原始数据
					realSendData = wantSendData;
				} else {
					// 普通CCID包
					realSendData = CCID.fillCmd(wantSendData, wantSendDataLength);
					realSendDataLength  = realSendDataLength + 10;
				}
			}
			Log.d(TAG, "realSendData : " + Utils.bytesToHexString(realSendData, realSendDataLength));

			boolean result;
			UsbInterface intf = mUsbDevice.getInterface(0);
			UsbEndpoint inEndpoint = null;
			UsbEndpoint outEndpoint = null;
			for(int i =0;i<intf.getEndpointCount();i++){
				if(intf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
					if(intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN){
						inEndpoint = intf.getEndpoint(i);
						Log.d(TAG, "inEndpoint: "+i);
					}
					else{
						outEndpoint=intf.getEndpoint(i);
						Log.d(TAG, "outEndpoint: "+i);
					}
				}
			}
			mUsbDeviceConnection.claimInterface(intf,true);

			if (!partPackageSendData(mUsbDeviceConnection, outEndpoint, realSendData, realSendDataLength, mtimeout)) {
				return -2;
			}

			ByteBuffer buffer = ByteBuffer.allocate(BYTE_BUFF_MAX);
			UsbRequest bluRequest = new UsbRequest();
			bluRequest.initialize(mUsbDeviceConnection, inEndpoint);
			bluRequest.queue(buffer, BYTE_BUFF_MAX);
			if (mUsbDeviceConnection.requestWait() != bluRequest) {
				return -6;
			} else {
				byte[] receiveRealData = buffer.array();
				Log.d(TAG, "receiveRealData : " + Utils.bytesToHexString(receiveRealData, 100));
				if (receiveRealData == null || receiveRealData.length <= 4) {
					return -4;
				} else if (Utils.bytesToHexString(receiveRealData, 1).equals("81")) {
					System.arraycopy(receiveRealData, 0, responseData, 0, realSendDataLength);
				} else {
					int receiveRealDataLength = Utils.getRealDataLength(receiveRealData);
					Log.d(TAG, "receiveRealDataLength : " + receiveRealDataLength);
					if (receiveRealDataLength == 0 && Utils.bytesToHexStringByIndex(receiveRealData, 7, 1).equals("80")) {
						result = true;
						byte[] pollData = new byte[BYTE_BUFF_MAX];
						long pollTime = SystemClock.elapsedRealtime();
						while (true) {
							if (SystemClock.elapsedRealtime() - pollTime > mtimeout) {
								result = false;
								break;
							} else {
								((Buffer) buffer).clear();
								bluRequest.queue(buffer, BYTE_BUFF_MAX);
								UsbRequest polled;
								try {
									// Same bounded wait as in the sendMode overload.
									polled = Build.VERSION.SDK_INT >= 26 ? mUsbDeviceConnection.requestWait(mtimeout) : mUsbDeviceConnection.requestWait();
								} catch (TimeoutException e) {
									result = false;
									break;
								}
								if (polled == bluRequest) {
									pollData = buffer.array();
									if (pollData != null && Utils.getRealDataLength(pollData) > 0
											&& Utils.bytesToHexStringByIndex(pollData, 0, 1).equals("80")) {
										break;
									} else if (pollData != null && Utils.getRealDataLength(pollData) == 0
											&& Utils.bytesToHexStringByIndex(pollData, 7, 1).equals("80")) {
										pollTime = SystemClock.elapsedRealtime();
									} else if (pollData != null && Utils.bytesToHexString(pollData, 1).equals("81")) {
										System.arraycopy(pollData, 0, responseData, 0, realSendDataLength);
										return realSendDataLength;
									}
								}
							}
						}
						if (result) {
							// 数据接收完成，处理数据
							int realDataLength = Utils.getRealDataLength(pollData);
							int offset = 10;

							if (!fitsCopy(pollData, offset, responseData, realDataLength)) {
								return -4;
							}
							System.arraycopy(pollData, offset, responseData, 0, realDataLength);
							Log.d(TAG, "receiveData(hasWait) : " + Utils.bytesToHexString(responseData, Utils.getRealDataLength(pollData)));
							return Utils.getRealDataLength(pollData);
						} else {
							// 数据接收未完成(重新轮询时未收到有效的返回数据)
							return -3;
						}
					} else {
						// With no query mode, a zero-length reply without the wait marker lands
						// here and returns 0 after an empty copy.
						if (!fitsCopy(receiveRealData, 10, responseData, receiveRealDataLength)) {
							return -4;
						}
						System.arraycopy(receiveRealData, 10, responseData, 0, receiveRealDataLength);
						Log.d(TAG, "receiveData : " + Utils.bytesToHexString(responseData, receiveRealDataLength));
					}
					return receiveRealDataLength;
				}
				// Reached only after a first reply starting with "81".
				return realSendDataLength;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -5;
		}
	}


}
