package com.cylalix.device.facade;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.adiplugins.ADIPlugin;
import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.ability.IDeviceTotalAbility;
import com.cylalix.device.command.IAbilityCommand;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.device.utils.LogManager;
import com.cylalix.device.utils.TLV;
import com.cylalix.device.utils.TLVParser;
import com.cylalix.util.image.ImageUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the state of one device session, which all the methods below share: the transport in
 * deviceApi, the transport kind in deviceType, the audio connection flag and the Bluetooth
 * receiver.
 */
public abstract class AbsDeviceTotalAbility implements IDeviceTotalAbility {

	/**
	 * Supplies command templates by name, such as "CALCULATEMAC" or "UPDATE_MAINKEY". Each
	 * template is a hex string that GPMethods.str2bytes turns into header bytes. Methods then
	 * overwrite index 2, 3 or 4 of that header before they append data.
	 */
	protected IAbilityCommand cmdProvider = null;

	/**
	 * Transport created in the constructor. init, connect, transCommand, cancel and disConnect all
	 * go through it. transCommand returns the number of response bytes it wrote, and every caller
	 * treats zero or less as a timeout.
	 */
	private AndroidDeviceApi<Boolean, Context, Object> deviceApi;
	/**
	 * Null until initDevice succeeds, and null again after unInitDevice. While it is null,
	 * isDeviceConnected returns false and connectDevice refuses to run, so every guarded command
	 * fails fast.
	 */
	private TYDeviceType deviceType = null;

	/**
	 * Receiver for Bluetooth ACTION_FOUND broadcasts. initDevice registers it on the application
	 * context for BT_DEVICE, and unInitDevice unregisters it and sets this field back to null.
	 */
	private BtDeviceReceiver btReceiver;

	/**
	 * Default Bluetooth adapter, taken when the object is built. scanDevice starts and cancels
	 * discovery on it.
	 */
	private BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Caller's context, used for system services, sticky-intent queries, error broadcasts and
	 * receiver registration. sendBroadCast dereferences it without a check, so it must not be null
	 * for the command methods.
	 */
	private Context mContext;

	/**
	 * Set from the connect result by connectDevice for AUDIO_DEVICE, and cleared only when
	 * disconnectDevice succeeds. isDeviceConnected also needs a plugged headset with microphone,
	 * so this flag alone does not mean the device is connected.
	 */
	private boolean audioConnected = false;

	/**
	 * Log tag shared by every Log call in the class, equal to the simple class name.
	 */
	private String tag = AbsDeviceTotalAbility.class.getSimpleName();

	/**
	 * Replaced by a new empty list at the start of each scanDevice call and returned at its end.
	 * It is package-private, so other classes in this package can reach it.
	 */
	ArrayList<BluetoothDevice> scanedDevices;

	/**** 构造方法 ***/
	public AbsDeviceTotalAbility(IAbilityCommand cmdProvider, Context context) {

		// Only stores the context and the command source and creates an uninitialised transport.
		// No transport kind is chosen yet, so initDevice must be called before connectDevice or
		// any command.
		this.mContext = context;
		this.cmdProvider = cmdProvider;

		deviceApi = new AndroidDeviceApi<Boolean, Context, Object>();
	}

	/**
	 * Reports whether Wi-Fi or mobile data is connected by asking ConnectivityManager for each
	 * network type in turn. A null NetworkInfo for a type counts as not connected.
	 */
	private boolean checkNetState() {

		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// wifi
		NetworkInfo wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Starts false so that a missing Wi-Fi NetworkInfo and one in any state other than
		// CONNECTED both count the same.
		boolean wifiConnected = false;
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {

			wifiConnected = true;
		}
		Log.d(tag, "wifi是否连接：" + String.valueOf(wifiConnected));

		// mobile data network
		NetworkInfo mobile = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean mobileConnected = false;
		if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {

			mobileConnected = true;
		}

		Log.d(tag, "gprs是否连接：" + String.valueOf(mobileConnected));

		// Either network is enough; only when both are down does the parameter download in
		// connectBTDevice get skipped.
		return wifiConnected || mobileConnected;
	}

	/**
	 * Connects a Bluetooth device by MAC, first making sure its parameter set is available. It
	 * looks up a part number for the MAC and uses stored parameters when they exist; otherwise it
	 * downloads them, but only when a network is up. Any null or empty MAC returns false at once.
	 */
	private boolean connectBTDevice(String mac) {
		boolean isConnected = false;
		if (mac == null || mac.length() == 0)
			return isConnected;

		BluetoothDevice device = null;
		// Resolves the MAC through the adapter held in BlueToothConfig, not the btAdapter field; a
		// null device ends the attempt with false.
		device = BlueToothConfig.mBluetoothAdapter
				.getRemoteDevice(mac);
		if (device == null) {
			Log.d(tag, "无法找到MAC对应的设备");
			return isConnected;
		}

		// Precondition: the transport was set up for Bluetooth, because its delegate is cast to
		// BlueToothManage here.
		BlueToothManage manage = (BlueToothManage) deviceApi
				.getDelegate();
		String pn = ADIPlugin.getBtPnFromMac(mac, mContext, null);
		Log.d(tag, "get pn from Mac:" + pn);

		// A null or blank part number skips the parameter step and goes straight to
		// deviceApi.connect below.
		if (pn != null && pn.trim().length() > 0) {

			// When the parameters for this part number are already stored, the part number is
			// registered on the transport at once and no network is used.
			if (manage.checkBTParamsExistingState(pn)) {

				Log.d(tag,
						"There are btparams on SD card. Connect btdevice immediately!");

				ADIPlugin.setAdiBtPN(deviceApi, pn);

			} else {

				Log.d(tag,
						"There are not btparams on SD card. Get them from net!");

				// Parameters are fetched only while Wi-Fi or mobile data is connected. Without a
				// network the connect below still runs, just without them.
				if (checkNetState()) {

					String sb = ADIPlugin.paramsDownload("2",
							"http://203.0.113.1:5001/DeviceConfigsServer/queryParam");
					Log.d(tag, "bt param from net: " + sb);

					// An empty download result means nothing was returned, so neither
					// downloadNetParams nor setAdiBtPN is called.
					if (!("".equals(sb))) {

						Log.d(tag, "There is bt param on net.");

						manage.downloadNetParams(sb);

						ADIPlugin.setAdiBtPN(deviceApi, pn);

					}
				} else {
					Log.d(tag, "no internet avaliable currently!");
				}

			}

		}
		// Connection is attempted in every case that passed the MAC and device checks, whether or
		// not parameters were found.
		isConnected = deviceApi.connect(device);

		if (isConnected)
			Log.d(tag, "蓝牙连接成功");
		else
			Log.d(tag, "蓝牙连接失败");

		return isConnected;
	}

	// 判断是否插入耳机
	private boolean isAudioWireHeadsetOn() {

		// Reports whether a wired headset with a microphone is plugged in by reading the sticky
		// ACTION_HEADSET_PLUG intent. registerReceiver with a null receiver returns the last such
		// broadcast without registering anything, so this is a one-shot query with nothing to
		// unregister.
		boolean isWireHeadsetOn = false;

		if (mContext != null) {
			// 这里只能用registerReceiver进行动态的注册，如果在配置文件中静态注册不会启用得，
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			Intent intent = mContext.registerReceiver(null, filter);

			// Both values default to 0, so with no sticky intent yet the method reports false.
			int state = 0;
			int microphone = 0;
			if (intent != null) {
				state = intent.getExtras().getInt("state");
				microphone = intent.getExtras().getInt("microphone");
			}

			// Both state and microphone must be 1; a plug event for a headset without a microphone
			// also yields false.
			if (microphone == 1 && state == 1) {
				isWireHeadsetOn = true;
			}
		}
		return isWireHeadsetOn;
	}

	/**
	 * Error channel shared by the command methods. It broadcasts action INTENT_ERROR with one
	 * extra whose key names the failing operation, such as ERROR_GETSN. Its value is the status
	 * word as four hex digits, "interaction timeout" or "execute error", so receivers must know
	 * the key in order to read it.
	 */
	private void sendBroadCast(String id, String value) {
		Intent intent = new Intent("INTENT_ERROR");
		intent.putExtra(id, value);
		mContext.sendBroadcast(intent);
	}

	/*
	 * 计算数据的mac
	 */
	@Override
	public HashMap<String, String> calculateMac(Object calculateData,
			byte type, Object... para) {
		// Computes a MAC on the device over calculateData, given as hex text or a byte array,
		// optionally preceded by a random value. On success it returns a map with resultMac, the
		// first 16 hex characters of the payload, and generalRandom, the rest. It returns null
		// when disconnected, on bad input, on a device error or on timeout.
		HashMap<String, String> rsMap = null;
		try {

			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to get mac");
				return null;
			}

			if (calculateData == null) {
				Log.e(tag, "Operation fail:input cann't be null");
				return null;
			} else {
				byte[] srcData = null;
				if (calculateData instanceof String) {

					String str = (String) calculateData;
					// Hex text must be non-blank and of even length to map onto whole bytes; for
					// example "0A1B" becomes two bytes 0A 1B.
					if (str.trim().length() != 0 && str.trim().length() % 2 == 0) {

						srcData = GPMethods.str2bytes(str);

					} else {
						Log.e(tag, "Operation fail:length error");
						srcData = null;
					}
				} else if (calculateData instanceof byte[])
					srcData = (byte[]) calculateData;
				else {
					Log.e(tag,
							"Operation Fail:only string or byte[] is supposed to be used to calculate mac");
					return null;
				}

				// When settings demand a random value of N bytes (getMacRandomLength() above 0),
				// para[0] must be 2N hex characters or an N-byte array. With N = 8,
				// "0011223344556677" is accepted, while a 14-character string or a 7-byte array
				// returns null. When N is 0, para is ignored.
				StringBuffer random = new StringBuffer();
				if (para != null && para.length > 0) {

					if (SettingsStore.getMacRandomLength() > 0) {

						if (para[0] instanceof java.lang.String) {

							String t = (String) para[0];
							// The odd-length check comes first so that half a byte is rejected
							// with its own log before the exact-length comparison.
							if ((t.trim().length()) % 2 == 0) {

								if (t.trim().length() == SettingsStore
										.getMacRandomLength() * 2) {

									random.append(t);

								} else {
									Log.d(tag,
											"input invalid:input random number length not consistent with cmd format");
									return null;
								}

							} else {
								Log.d(tag,
										"input invalid:input random number length error.");
								return null;
							}

						} else if (para[0] instanceof byte[]) {

							byte[] t = (byte[]) para[0];
							if ((t.length) == SettingsStore.getMacRandomLength()) {

								// A byte-array random value is converted to hex so that it can be
								// joined with the data as text below.
								random.append(GPMethods.bytesToHexString(t));

							} else {
								Log.d(tag,
										"input invalid:input random number length not consistent with cmd format");
								return null;
							}
						} else {

							Log.d(tag,
									"input random number formate error,only String and byte[] is permitted.");
							return null;

						}
						Log.d(tag, "detect valid random number input.");
					}

				} else {
					// No para was passed, but the settings require a random value, so the call
					// fails with null before anything is sent.
					if (SettingsStore.getMacRandomLength() > 0) {
						Log.d(tag, "no random number input detected.");
						return null;
					}
				}

				// The random value is placed in front of the data: random 0011 and data AABB give
				// the device 0011AABB, and the length fields below count both parts.
				if (random.length() > 0) {

					srcData = GPMethods.str2bytes(random.toString()
							+ GPMethods.bytesToHexString(srcData));

				}

				if (srcData != null)

				{
					Log.i(tag, "prepare to calculate mac");
					System.out.println("srcData:"
							+ GPMethods.bytesToHexString(srcData));
				}

				byte[] cmd;

				// Data under 256 bytes uses the 5-byte header with a single length byte. Longer
				// data adds two bytes for a 16-bit length, so 300 bytes give a 307-byte command.
				if (srcData.length < 256) {

					cmd = new byte[srcData.length + 5];

				} else {

					cmd = new byte[srcData.length + 7];
				}

				// The template supplies the first five header bytes; only index 3 and, for short
				// data, index 4 are overwritten.
				byte[] calculate = GPMethods.str2bytes(cmdProvider.getCommand("CALCULATEMAC"));

				// Only mode 0x00 or 0x80 is accepted, and it goes into header byte 3. Any other
				// value returns null before anything is sent.
				if (type == (byte) 00 || type == (byte) 0x80) {
					calculate[3] = type;

					if (srcData.length < 256) {

						// For long data this byte keeps the template's value, because the real
						// length goes into bytes 5 and 6 instead.
						calculate[4] = (byte) srcData.length;
					}

					System.arraycopy(calculate, 0, cmd, 0, 5);

					if (srcData.length < 256) {

						System.arraycopy(srcData, 0, cmd, 5, srcData.length);

					} else {

						// Big-endian 16-bit length: 300 bytes give 300 / 256 = 1 and 300 % 256 =
						// 44, so bytes 5 and 6 are 01 2C.
						cmd[5] = (byte) (srcData.length / 256);
						cmd[6] = (byte) (srcData.length % 256);

						System.arraycopy(srcData, 0, cmd, 7, srcData.length);

					}
				} else {
					Log.w(tag,
							"Operation fail:command P2 input error,the mode to calculate mac is not supported currently");
					return null;
				}

				byte[] result = null;
				// Responses land in a fixed 300-byte buffer. transCommand reports how many bytes
				// it wrote, and 0 or less means no answer within 3000 ms.
				byte[] macResult = new byte[300];
				int resultLen = 0;

				resultLen = deviceApi.transCommand(cmd, cmd.length, macResult,
						3000L);
				if (resultLen > 0) {
					result = new byte[resultLen];
					System.arraycopy(macResult, 0, result, 0, resultLen);

					// The last two response bytes are the status word; 90 00 is success, and
					// everything before them is the payload.
					if (result[resultLen - 2] == (byte) 0x90
							&& result[resultLen - 1] == (byte) 0) {
						int hexLen = resultLen - 2;

						// Converts only the payload, leaving out the two status bytes.
						String resultStr = Utils.bytesToHexString(result, hexLen);
						String mac = "";
						String provided = "";
						// Splits the payload hex at 16 characters. With 12 payload bytes (24 hex
						// characters), resultMac gets the first 16 characters and generalRandom
						// the other 8. With exactly 8 bytes, generalRandom is empty. With fewer
						// than 8 bytes, both values are empty strings, but the map is still
						// returned.
						if (resultStr.length() >= 16) {
							mac = resultStr.substring(0, 16);
							if (resultStr.length() > 16) {

								provided = resultStr.substring(16);
							}
						}

						rsMap = new HashMap<String, String>();
						rsMap.put("resultMac", mac);
						rsMap.put("generalRandom", provided);
						return rsMap;

					} else {
						// A non-success status word is broadcast under ERROR_CALCULATEMAC, and the
						// method falls through to return null.
						byte[] errorCode = new byte[2];
						errorCode[0] = result[resultLen - 2];
						errorCode[1] = result[resultLen - 1];
						sendBroadCast("ERROR_CALCULATEMAC",
								GPMethods.bytesToHexString(errorCode));
					}
				} else {

					// No response bytes within the timeout is reported as "interaction timeout",
					// and the method returns null.
					sendBroadCast("ERROR_CALCULATEMAC",
							"interaction timeout");
				}
			}
		} catch (Exception e) {
			// Any exception, including one raised by malformed input or a short response, is
			// logged, broadcast as "execute error" and ends with a null result.
			Log.e(tag, "error occurs trying to calculate mac");
			e.printStackTrace();
			sendBroadCast("ERROR_CALCULATEMAC", "execute error");

		}
		return rsMap;
	}

	/*
	 * 中断当前动作
	 */
	public boolean cancel() {

		// Delegates the abort to the transport; no connection or initialisation check is made
		// here.
		return deviceApi.cancel();
	}

	/*
	 * 连接设备
	 */
	public synchronized boolean connectDevice(String mac, boolean isReconnect) {
		// Connects the transport chosen by initDevice, and is synchronized so that two callers
		// cannot start connections at the same time. It returns false before initDevice, true at
		// once when already connected, and false for Bluetooth without a MAC or for any type other
		// than Bluetooth and audio, USB included.
		boolean isConnect = false;

		if (deviceType == null) {
			System.out.println("未成功初始化设备");
			return false;
		}

		// An existing connection short-circuits the call, so a fresh connection needs
		// disconnectDevice first.
		if (isDeviceConnected()) {
			return true;
		}

		if (deviceApi == null) {

			Log.e(tag, "SDK未初始化");
			return false;
		}

		try {

			if (deviceType == TYDeviceType.BT_DEVICE) {

				if (mac == null || mac.length() == 0) {

					Log.e(tag, "传入的参数设备MAC不正确");
					return false;
				}

				// The Bluetooth connection is delegated to the plugin helper, which receives the
				// transport, the MAC and the context.
				isConnect = ADIPlugin.connectBTDevice(deviceApi, mac, mContext);

			} else if (deviceType == TYDeviceType.AUDIO_DEVICE) {

				// The audio result is kept in audioConnected, because isDeviceConnected answers
				// for audio only from this flag combined with the headset check.
				isConnect = ADIPlugin.connectAudioDevice(deviceApi, mContext,
						true);
				audioConnected = isConnect;
			} else {
				Log.d(tag, "device type error.");
			}

		} catch (Exception e) {
			// Exceptions are logged and the result stays false, or keeps the value set before the
			// throw, so callers see a plain boolean.
			e.printStackTrace();
			if (deviceType == TYDeviceType.BT_DEVICE)
				Log.e(tag, "蓝牙连接出现异常");
		}

		return isConnect;
	}

	/*
	 * 断开设备连接
	 */
	public boolean disconnectDevice() {

		// Returns true without doing anything when nothing is connected. Otherwise it tears the
		// link down and returns the transport's disConnect result.
		boolean disCnn = false;

		// 判断设备的连接状态
		if (!isDeviceConnected()) {
			System.out.println("当前无设备连接，无需断开");
			return true;
		}

		int resultLen = 0;

		// For Bluetooth the device is first sent the DISCONN_DEVICE command. Its response length
		// and status are not examined, so the local disconnect below runs whatever the device
		// answers.
		if (deviceType == TYDeviceType.BT_DEVICE) {

			byte[] result = new byte[300];
			byte[] cmd;

			cmd = GPMethods.str2bytes(cmdProvider.getCommand("DISCONN_DEVICE"));

			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

		}

		disCnn = deviceApi.disConnect();
		// audioConnected is cleared only when disConnect succeeds, so a failed disconnect leaves
		// an audio session marked as connected.
		if (disCnn) {

			audioConnected = false;

		}

		return disCnn;
	}

	/**
	 * Returns a fixed version string built into the class; no device call is made.
	 */
	public String getAPIVersion() {
		String APIVersion = "V1.00.00.R4089";

		return APIVersion;
	}

	@Override
	public int getAmountOfUnprinted() {

		// Asks the device how many slips are still unprinted. It returns 0 when disconnected, on a
		// bad status, on timeout or on error, so a result of 0 cannot tell a failure from an empty
		// queue.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to get amount of unprinted sales slip records");
				return 0;
			}

			// The template is sent unchanged; this query has no data field.
			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("GET_AMOUNT_OF_UNPRINTED"));
			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to get amount of unprinted sales slip");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				// The copy has exactly the response length, so the status indexes below point at
				// the real last two bytes and not into the 300-byte buffer.
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					String hexStr;
					hexStr = Utils.bytesToHexString(buf, resultLen - 2);

					// The payload hex digits are read as a decimal number, so bytes 00 12 give 12.
					// A payload containing hex letters throws NumberFormatException, which the
					// catch turns into an "execute error" broadcast and a result of 0.
					return Integer.valueOf(hexStr);

				} else {
					byte[] temp = new byte[2];
					temp[0] = buf[resultLen - 2];
					temp[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_GET_AMOUNT_OF_UNPRINTED",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_GET_AMOUNT_OF_UNPRINTED",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag,
					"error occurs trying to get amount of unprinted sales slip");
			e.printStackTrace();
			sendBroadCast("ERROR_GET_AMOUNT_OF_UNPRINTED",
					"execute error");
		}

		return 0;
	}

	@Override
	public String getBatchFlowNum() {

		// Returns the QUERY_BATCHNUM_FLOWNUM payload as hex without the status word, or null on
		// any failure. The connection check sits outside the try, so only the device exchange is
		// guarded by the catch.
		String resultStr = null;
		if (!isDeviceConnected()) {
			Log.d(tag, "no connection detected，unable to get batch and flow number");
			return resultStr;
		}

		try {
			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_BATCHNUM_FLOWNUM"));
			byte[] result = null;
			Log.i(tag, "prepare to get batch and flow number");
			byte[] tempBuf = new byte[300];
			int tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);
			// Same handling as the other queries: copy the bytes actually received, check for 90
			// 00, and strip the status word.
			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {
					int hexLen = tempLen - 2;

					resultStr = Utils.bytesToHexString(result, hexLen);

					return resultStr;

				} else {
					// The two status bytes become a four-digit hex error value, such as "6A82", in
					// the broadcast.
					byte[] errorCode = new byte[2];
					errorCode[0] = result[tempLen - 2];
					errorCode[1] = result[tempLen - 1];
					sendBroadCast("ERROR_QUERYBATCHFLOWNUM",
							GPMethods.bytesToHexString(errorCode));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYBATCHFLOWNUM",
						"interaction timeout");
			}
		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get batch and flow number");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYBATCHFLOWNUM", "execute error");
		}

		return resultStr;

	}

	@Override
	public String getDeviceCSN() {
		// Queries the device CSN and returns its payload as hex, or null after an error broadcast
		// on failure.
		try {

			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to get device CSN");
				return null;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_DEVICECSN"));
			byte[] result = null;
			Log.i(tag, "prepare to get device CSN");
			byte[] tempBuf = new byte[300];
			int tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);
			// Unlike getDevicePN, no TLV parsing happens here; the whole payload is the result.
			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {
					int hexLen = tempLen - 2;

					String resultStr = Utils.bytesToHexString(result, hexLen);

					return resultStr;

				} else {
					byte[] errorCode = new byte[2];
					errorCode[0] = result[tempLen - 2];
					errorCode[1] = result[tempLen - 1];
					sendBroadCast("ERROR_GETCSN",
							GPMethods.bytesToHexString(errorCode));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_GETCSN",
						"interaction timeout");
			}
		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get device CSN");
			e.printStackTrace();
			sendBroadCast("ERROR_GETCSN", "execute error");
		}
		return null;
	}

	@Override
	public String getDevicePN() {
		// Returns the data of TLV tag 03 from the QUERY_DEVICEPN payload, hex-encoded; any other
		// tags in the payload are ignored.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to get device PN");
				return null;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_DEVICEPN"));
			byte[] result = null;
			byte[] tempBuf = new byte[300];
			int tempLen = 0;

			Log.i(tag, "prepare to get device PN");
			tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);

			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				tempLen = result.length;

				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {

					int hexLen = tempLen - 2;
					String hexStr = Utils.bytesToHexString(result, hexLen);

					// The parser is told the single tag it should recognise. hexStr is converted
					// back into bytes, so param holds exactly the payload without the status word.
					String[] tlvStrs = new String[] { "03" };
					TLVParser tlvPar = new TLVParser(tlvStrs);
					byte[] param = GPMethods.str2bytes(hexStr);
					TLV[] devPNTLV = tlvPar.getTLVs(param);

					// Takes the first TLV the parser found and returns its data bytes as hex; for
					// data 12 34 that is the text of those two bytes, "1234".
					return GPMethods.bytesToHexString(devPNTLV[0].getData());

				} else {
					byte[] temp = new byte[2];
					temp[0] = result[tempLen - 2];
					temp[1] = result[tempLen - 1];
					sendBroadCast("ERROR_QUERYDEVICEPN",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYDEVICEPN",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get device PN");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYDEVICEPN", "execute error");
		}
		return null;
	}

	@Override
	public String getDeviceSN() {
		// Same flow as getDevicePN, but it takes TLV tag 06 from the QUERY_DEVICESN payload.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to get device SN");
				return null;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_DEVICESN"));
			byte[] result = null;
			byte[] tempBuf = new byte[300];
			int tempLen = 0;

			Log.i(tag, "prepare to get device SN");
			tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);

			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				tempLen = result.length;

				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {

					int hexLen = tempLen - 2;
					String hexStr = Utils.bytesToHexString(result, hexLen);

					// Only tag 06 is recognised, so the returned value is that entry's data, not
					// the whole payload.
					String[] tlvStrs = new String[] { "06" };
					TLVParser tlvPar = new TLVParser(tlvStrs);
					byte[] param = GPMethods.str2bytes(hexStr);
					TLV[] devSNTLV = tlvPar.getTLVs(param);

					return GPMethods.bytesToHexString(devSNTLV[0].getData());

				} else {
					byte[] temp = new byte[2];
					temp[0] = result[tempLen - 2];
					temp[1] = result[tempLen - 1];
					sendBroadCast("ERROR_GETSN",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_GETSN",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get device SN");
			e.printStackTrace();
			sendBroadCast("ERROR_GETSN", "execute error");
		}
		return null;
	}

	@Override
	public String getDeviceSubApplicationParams() {
		// Returns the sub-application parameter payload as hex. A response with nothing but the
		// status word yields an empty string rather than null, so "" means success with no data
		// and null means failure.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to get device sub application params");
				return null;
			}

			String subParam = null;
			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_DEVICESUBAPPPARAMS"));
			byte[] result = null;
			byte[] tempBuf = new byte[300];
			int tempLen = 0;

			Log.i(tag, "prepare to get device sub application params");
			tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);

			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				tempLen = result.length;

				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {

					int hexLen = tempLen - 2;

					subParam = Utils.bytesToHexString(result, hexLen);

					// Normalises a null or blank conversion result to "" so that only the failure
					// paths return null.
					if (subParam == null || subParam.trim().length() == 0)
						subParam = "";

					return subParam;

				} else {
					byte[] temp = new byte[2];
					temp[0] = result[tempLen - 2];
					temp[1] = result[tempLen - 1];
					sendBroadCast("ERROR_QUERYSUBAPPPARAMS",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYSUBAPPPARAMS",
						"interaction timeout");
			}
		} catch (Exception e) {
			Log.e(tag,
					"error occurs trying to get device sub application params");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYSUBAPPPARAMS",
					"execute error");
		}
		return null;
	}

	/*
	 * 获取设备类型
	 */
	public TYDeviceType getDeviceType() {
		// Returns the kind recorded by the last successful initDevice, or null before that and
		// after unInitDevice.
		return this.deviceType;
	}

	@Override
	public String getDeviceVersion() {
		// Same flow as getDevicePN, but it takes TLV tag 04 from the QUERY_DEVICEVERSION payload
		// and returns that entry's data as hex.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to get device version");
				return null;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_DEVICEVERSION"));
			byte[] result = null;
			byte[] tempBuf = new byte[300];
			int tempLen = 0;

			Log.i(tag, "prepare to get device version");
			tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);

			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				tempLen = result.length;

				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {

					int hexLen = tempLen - 2;
					String hexStr = Utils.bytesToHexString(result, hexLen);

					String[] tlvStrs = new String[] { "04" };
					TLVParser tlvPar = new TLVParser(tlvStrs);
					byte[] param = GPMethods.str2bytes(hexStr);
					TLV[] devPNTLV = tlvPar.getTLVs(param);

					return GPMethods.bytesToHexString(devPNTLV[0].getData());

				} else {
					byte[] temp = new byte[2];
					temp[0] = result[tempLen - 2];
					temp[1] = result[tempLen - 1];
					sendBroadCast("ERROR_QUERYDEVICEVERSION",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYDEVICEVERSION",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get device version");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYDEVICEVERSION",
					"execute error");
		}
		return null;
	}

	@Override
	public String getHardwareVersion() {
		// Same flow as getDevicePN, but it takes TLV tag 05 from the QUERY_HARDWAREVERSION
		// payload.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to get hardware version");
				return null;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_HARDWAREVERSION"));
			byte[] result = null;
			byte[] tempBuf = new byte[300];
			int tempLen = 0;

			Log.i(tag, "prepare to get hardware version");
			tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);

			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				tempLen = result.length;

				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {

					int hexLen = tempLen - 2;
					String hexStr = Utils.bytesToHexString(result, hexLen);

					String[] tlvStrs = new String[] { "05" };
					TLVParser tlvPar = new TLVParser(tlvStrs);
					byte[] param = GPMethods.str2bytes(hexStr);
					TLV[] devHWTLV = tlvPar.getTLVs(param);

					return GPMethods.bytesToHexString(devHWTLV[0].getData());

				} else {
					byte[] temp = new byte[2];
					temp[0] = result[tempLen - 2];
					temp[1] = result[tempLen - 1];
					sendBroadCast("ERROR_QUERYHARDWAREVERSION",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYHARDWAREVERSION",
						"interaction timeout");
			}
		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get hardware version");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYHARDWAREVERSION",
					"execute error");
		}

		return null;
	}

	@Override
	public HashMap<String, String> getMerTerNum() {
		// Returns merchantNum and terminalNum read from the device. The payload is decoded from
		// hex into text and split at a fixed offset; any failure returns null after a broadcast.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected, unable to fetch merchant number and terminal number");
				return null;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_MERNUM_TERNUM"));
			byte[] result = null;
			byte[] tempBuf = new byte[300];
			int tempLen = 0;

			Log.i(tag, "prepare to get merchant number and terminal number");
			tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);

			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				tempLen = result.length;

				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {

					int hexLen = tempLen - 2;
					String hexStr = Utils.bytesToHexString(result, hexLen);

					// The payload is text, not packed digits, so the hex is turned back into
					// characters before it is split.
					String ascii = GPMethods.hexStr2Str(hexStr);
					// The first 15 characters are the merchant number and the rest are the
					// terminal number; a 23-character text, the length updateMerTerNum accepts,
					// splits into 15 and 8. Text shorter than 15 characters throws and is reported
					// as "execute error".
					String mernum = ascii.substring(0, 15);
					String ternum = ascii.substring(15);

					HashMap<String, String> rsMap = new HashMap<String, String>();
					rsMap.put("merchantNum", mernum);
					rsMap.put("terminalNum", ternum);
					return rsMap;

				} else {
					byte[] temp = new byte[2];
					temp[0] = result[tempLen - 2];
					temp[1] = result[tempLen - 1];
					sendBroadCast("ERROR_GETMERTERNUM",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_GETMERTERNUM",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag,
					"error occurs trying to get merchant number and terminal number");
			e.printStackTrace();
			sendBroadCast("ERROR_GETMERTERNUM", "execute error");
		}
		return null;
	}

	@Override
	public String getPrinterParams() {
		// Returns the printer parameter payload as hex. setPrinterParams(byte, String) reads
		// characters 0–4, 4–8 and 8–10 of this string, so that method depends on the layout
		// staying the same.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to get printer params");
				return null;
			}

			// The template is sent unchanged; the result is the full payload, not a single
			// parameter.
			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("GET_PRINTER_PARAMS"));
			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to get printer params");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					String hexStr;
					int hexLen = resultLen - 2;
					hexStr = Utils.bytesToHexString(buf, hexLen);
					return hexStr;

				} else {
					byte[] temp = new byte[2];
					temp[0] = buf[resultLen - 2];
					temp[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_GET_PRINTERPARAMS",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_GET_PRINTERPARAMS",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get printer params");
			e.printStackTrace();
			sendBroadCast("ERROR_GET_PRINTERPARAMS",
					"execute error");
		}

		return null;
	}

	@Override
	public String getUserDefinedInfo(byte infoIndex) {
		// Reads the user-defined record chosen by infoIndex and returns its payload as hex, or
		// null on failure.
		String resultStr = null;
		if (!isDeviceConnected()) {
			Log.d(tag,
					"no connection detected，unable to query user defined information");
			return resultStr;
		}

		try {
			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_USERDEFINEDINFO"));

			// Header byte 2 carries the record index; updateUserDefinedInfo writes the same byte
			// to choose which record to store.
			cmd[2] = infoIndex;

			byte[] result = null;
			Log.i(tag, "prepare to query user defined information");
			byte[] tempBuf = new byte[300];
			int tempLen = deviceApi.transCommand(cmd, cmd.length, tempBuf,
					3000L);
			if (tempLen > 0) {
				result = new byte[tempLen];
				System.arraycopy(tempBuf, 0, result, 0, tempLen);
				if (result[tempLen - 2] == (byte) 0x90
						&& result[tempLen - 1] == (byte) 0) {
					int hexLen = tempLen - 2;

					resultStr = Utils.bytesToHexString(result, hexLen);
					return resultStr;

				} else {
					byte[] errorCode = new byte[2];
					errorCode[0] = result[tempLen - 2];
					errorCode[1] = result[tempLen - 1];
					sendBroadCast("ERROR_QUERYUSERDEFINEDINFO",
							GPMethods.bytesToHexString(errorCode));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYUSERDEFINEDINFO",
						"interaction timeout");
			}
		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update user defined info");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYUSERDEFINEDINFO",
					"execute error");
		}

		return resultStr;
	}

	/*
	 * 初始化设备
	 */
	public boolean initDevice(TYDeviceType deviceType) {
		// Initialises the transport for the given kind and records it in deviceType only when that
		// succeeds. Audio and USB pass just a type name, while Bluetooth passes a name and fixed
		// extra arguments. Any other value, null included, leaves isInit false and deviceType as
		// it was.
		boolean isInit = false;
		if (deviceType == TYDeviceType.AUDIO_DEVICE) {
			System.out.println("准备初始化音频设备");

			// The transport's init receives the context and an argument array whose first entry
			// names the transport kind.
			isInit = deviceApi.init(mContext, new Object[] { "AudioDevice" });

		} else if (deviceType == TYDeviceType.BT_DEVICE) {

			System.out.println("准备初始化蓝牙设备");
			isInit = deviceApi
					.init(mContext, new Object[] { "BlueToothDevice", null,
							null, 0, 0, false });

			// For Bluetooth, any running discovery is cancelled first, and btReceiver is then
			// registered for ACTION_FOUND on the application context, which outlives an activity.
			// unInitDevice unregisters it.
			BlueToothConfig.cancelDiscovery();
			// Register the BroadcastReceiver
			IntentFilter filter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			btReceiver = new BtDeviceReceiver(this);
			mContext.getApplicationContext()
					.registerReceiver(btReceiver, filter);

		} else if (deviceType == TYDeviceType.USB_DEVICE) {
			System.out.println("准备初始化USB设备");
			isInit = deviceApi.init(mContext, new Object[] { "USBDevice" });

		}

		if (!isInit) {
			System.out.println("设备初始化失败");
		} else {

			System.out.println("设备初始化成功");
			// deviceType changes only here and in unInitDevice, which keeps it consistent with
			// what the transport was last set up for.
			this.deviceType = deviceType;

		}

		return isInit;

	}

	/*
	 * 查看设备连接状态
	 */
	public boolean isDeviceConnected() {

		// Answers from local state without a device round trip. Bluetooth needs two static
		// connection flags from the Bluetooth helper classes, audio needs audioConnected plus a
		// plugged headset with microphone, and any other kind, USB included, reports false.
		boolean isConn = false;

		if (this.deviceType == null) {
			return isConn;
		}

		if (deviceType == TYDeviceType.BT_DEVICE) {
			isConn = BlueToothConfig.BT_CONN_STATE
					&& BlueToothUtil.ACL_BT_CONN_STATE ? true : false;

		} else if (deviceType == TYDeviceType.AUDIO_DEVICE) {

			isConn = (audioConnected && isAudioWireHeadsetOn()) ? true : false;
		}
		return isConn;
	}

	@Override
	public boolean printCustomSalesSlip(byte type, Object customPrintInfo) {
		// Prints caller-defined content. Type 3 takes a Bitmap, converted to a monochrome BMP with
		// 01 in front; every other type takes a String encoded as GBK. The data gets a 2-byte
		// length prefix and is sent in sections of up to 254 bytes: types 2 and 3 may span several
		// sections, while other types must fit in one.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to print custom sales slip");
				return false;
			} else {

				if (customPrintInfo != null) {

					byte[] data = null;

					if (type == 3) {
						if (customPrintInfo instanceof Bitmap) {

							// The image bytes get a leading 01 byte before the length prefix is
							// added below.
							String temp = "01"
									+ GPMethods.bytesToHexString(ImageUtilFactory
											.getImageParser().imageToMonochromeBMP(
													(Bitmap) customPrintInfo));
							data = GPMethods.str2bytes(temp);

						} else {
							Log.e(tag, "Operation fail:input data type error");
							return false;
						}
					} else {
						if (customPrintInfo instanceof String) {

							// Text is encoded as GBK, so each Chinese character takes two bytes
							// and each ASCII character one.
							data = ((String) customPrintInfo).getBytes("GBK");

						} else {
							Log.e(tag, "Operation fail:input data type error");
							return false;
						}
					}

					int srcLen = data.length;

					// Builds a big-endian length prefix as hex text: 300 bytes of content give 01
					// 2C, and data grows by those 2 bytes before it is split.
					byte[] srcLenBuf = GPMethods.bytesToHexString(new byte[] {
							(byte) (srcLen >> 8), (byte) srcLen }).getBytes();
					data = GPMethods.str2bytes(new String(srcLenBuf)
							+ GPMethods.bytesToHexString(data));

					System.out.println("srcLen:" + data.length);

					byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("PRINT_CHARACTERIZED_SALES_SLIP"));
					// Header byte 3 carries the caller's type for every section.
					cmd[3] = type;

					// For types other than 2 and 3 the prefixed data must fit one 254-byte
					// section; longer data returns false without sending anything.
					if (data.length > 0xfe && type != 3 && type != 2) {

						Log.d(tag, "data length error");
						return false;

					} else {

						// sectionNum is the index of the last section. 600 bytes give 600 / 254 =
						// 2 with remainder 92, so sections 0, 1 and 2 hold 254, 254 and 92 bytes.
						// Exactly 254 bytes give 1, lowered to 0, so no empty trailing section is
						// sent.
						int sectionNum = data.length / 0xfe;
						if (data.length % 0xfe == 0) {
							sectionNum -= 1;
						}

						Log.i(tag, "prepare to print custom sales slip");

						int index = 0; // 每段的起始下标
						int index2 = 0; // 段索引
						while (true) {

							byte[] new_data = null;

							if (index2 > sectionNum)
								break;

							// Sections before the last set header byte 2 to 0x01 for types 2 and
							// 3, and the last section sets it to 0x00, which marks where the
							// content ends.
							if (index2 < sectionNum) {
								new_data = new byte[0xfe];

								if (type == 3 || type == 2) {
									cmd[2] = (byte) 0x01;
								}

							} else {

								new_data = new byte[data.length - index];

								cmd[2] = (byte) 0x00;
							}

							// Header byte 4 is this section's length, at most 254, so it always
							// fits in one byte.
							cmd[4] = (byte) new_data.length;
							System.arraycopy(data, index, new_data, 0,
									new_data.length);

							// cmd is reused across sections and only bytes 2 and 4 change; each
							// frame is the header followed by the current slice.
							byte[] temp = new byte[cmd.length + new_data.length];
							System.arraycopy(cmd, 0, temp, 0, cmd.length);
							System.arraycopy(new_data, 0, temp, cmd.length,
									new_data.length);

							byte[] tpRt = new byte[300];
							int len = deviceApi.transCommand(temp, temp.length,
									tpRt, 3000L);

							if (len > 0) {
								byte[] result = new byte[len];
								System.arraycopy(tpRt, 0, result, 0, len);

								if (result[len - 2] == (byte) 0x90
										&& result[len - 1] == (byte) 0x00) {

									Log.d(tag, "print section success");

								} else {
									Log.d(tag, "print section fail");
									byte[] errorCode = new byte[2];
									errorCode[0] = result[len - 2];
									errorCode[1] = result[len - 1];
									sendBroadCast(
											"ERROR_PRINT_CHARACTERIZEDSALESSLIP",
											GPMethods.bytesToHexString(errorCode));
									// A rejected section stops the loop, so later sections are
									// never sent and the caller gets false after an error
									// broadcast.
									return false;
								}

							} else {
								Log.d(tag, "command interaction timeout!");
								sendBroadCast(
										"ERROR_PRINT_CHARACTERIZEDSALESSLIP",
										"interaction timeout");
								return false;
							}
							// index moves past the slice just sent, so the next slice starts where
							// this one ended.
							index += new_data.length;
							index2++;

						}

						Log.i(tag, "print operation success");
						return true;

					}

				} else {
					Log.e(tag, "Operation fail:input cann't be null");
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(tag, "error occurs trying to print custom sales slip");
			e.printStackTrace();
			sendBroadCast("ERROR_PRINT_CHARACTERIZEDSALESSLIP",
					"execute error");
		}

		return false;
	}

	@Override
	public boolean printSalesSlip(SalesSlip salesSlipInfo, byte type) {
		// Converts SalesSlip fields into the forms the field-level overload checks, then delegates
		// to it. Null input, or any exception while preparing fields, returns false.
		if (salesSlipInfo == null) {
			return false;
		} else {
			try {
				String transAmnt = salesSlipInfo.getTradeAmount();
				// Left-pads the amount with zeros to 12 digits, so "1500" becomes "000000001500",
				// the exact length the overload requires for tag 04. A null amount throws here and
				// returns false.
				while (transAmnt.length() < 12) {
					transAmnt = "0" + transAmnt;
				}

				// The bank code and, below, the merchant code are right-padded with spaces to 11
				// characters and then hex-encoded. For ASCII that gives the 22 hex characters the
				// overload cuts for tags 44 and 9F01.
				String bNum = salesSlipInfo.getBankCode();
				while (bNum != null && bNum.length() < 11) {
					bNum = bNum + " ";
				}

				if (bNum != null) {
					bNum = GPMethods.bytesToHexString(bNum.getBytes());
				}

				String mCode = salesSlipInfo.getMerchantCode();
				while (mCode != null && mCode.length() < 11) {
					mCode = mCode + " ";
				}

				if (mCode != null) {
					mCode = GPMethods.bytesToHexString(mCode.getBytes());

				}

				// These fields are hex-encoded with the platform default charset, because the
				// overload checks hex lengths. For ASCII, a 15-character merchant number becomes
				// the 30 hex characters tag 42 needs, an 8-character terminal number the 16 of tag
				// 41, and a 2-character operator number the 4 of tag 40.
				String mNO = salesSlipInfo.getMerchantNo();
				mNO = GPMethods.bytesToHexString(mNO.getBytes());

				String tNO = salesSlipInfo.getTerminalNo();
				tNO = GPMethods.bytesToHexString(tNO.getBytes());

				String operNo = salesSlipInfo.getOperatorNo();
				operNo = GPMethods.bytesToHexString(operNo.getBytes());

				String payNo = salesSlipInfo.getCreditCompanyCode();
				payNo = GPMethods.bytesToHexString(payNo.getBytes());

				String authNo = salesSlipInfo.getAuthorizeNo();
				authNo = GPMethods.bytesToHexString(authNo.getBytes());

				String rr = salesSlipInfo.getReferenceNo();
				rr = GPMethods.bytesToHexString(rr.getBytes());

				// Merchant name, card number, dates, batch and voucher numbers, field 55 and the
				// codes are passed unchanged, so they must already be in the form the overload
				// expects.
				return this.printSalesSlip(salesSlipInfo.getMerchantName(),
						mNO, tNO, operNo, salesSlipInfo.getCardNo(), payNo,
						bNum, mCode, salesSlipInfo.getTransactionType(),
						salesSlipInfo.getCardValidThru(),
						salesSlipInfo.getBatchNo(),
						salesSlipInfo.getVoucherNo(), authNo,
						salesSlipInfo.getTradeTime(),
						salesSlipInfo.getTradeDate(), rr, transAmnt,
						salesSlipInfo.getIcData55(),
						salesSlipInfo.getBarCode(), salesSlipInfo.getQRCode(),
						salesSlipInfo.getCurrencyType(),
						salesSlipInfo.getAdditionalData(), type);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	@Override
	public boolean printSalesSlip(String salesSlipInfo) {

		// Sends an already built hex slip body to PRINT_SALES_SLIP in sections of up to 254 bytes,
		// each of which must be answered with 90 00 before the next goes out. Returns true only
		// when every section succeeded.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to print sales slip");

				return false;

			} else {

				if (salesSlipInfo != null) {

					// Odd-length hex cannot map onto whole bytes and is rejected before anything
					// is sent.
					if (salesSlipInfo.length() % 2 == 0) {
						byte[] data = GPMethods.str2bytes(salesSlipInfo);

						byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("PRINT_SALES_SLIP"));

						// Same section arithmetic as printCustomSalesSlip: 254 bytes give a single
						// section, while 255 bytes give two, of 254 bytes and 1 byte.
						int sectionNum = (data.length / 0xfe);

						if (data.length % 0xfe == 0) {
							sectionNum -= 1;
						}

						Log.i(tag, "prepare to print sales slip");

						int index = 0; // 每段的起始下标
						int index2 = 0; // 段索引
						while (true) {

							byte[] new_data = null;

							if (index2 > sectionNum)
								break;

							if (index2 < sectionNum) {
								new_data = new byte[0xfe];
								// Here every section before the last sets byte 2 to 0x01, whatever
								// the type, and the last sets 0x00.
								cmd[2] = (byte) 0x01;
							} else {

								new_data = new byte[data.length - index];

								cmd[2] = (byte) 0x00;
							}

							cmd[4] = (byte) new_data.length;
							System.arraycopy(data, index, new_data, 0,
									new_data.length);

							// Each frame is the template header with bytes 2 and 4 patched,
							// followed by the section bytes.
							byte[] temp = new byte[cmd.length + new_data.length];
							System.arraycopy(cmd, 0, temp, 0, cmd.length);
							System.arraycopy(new_data, 0, temp, cmd.length,
									new_data.length);

							byte[] tpRt = new byte[300];
							int len = deviceApi.transCommand(temp, temp.length,
									tpRt, 3000L);

							if (len > 0) {
								byte[] result = new byte[len];
								System.arraycopy(tpRt, 0, result, 0, len);

								if (result[len - 2] == (byte) 0x90
										&& result[len - 1] == (byte) 0x00) {

									Log.d(tag, "print section success");

								} else {
									Log.d(tag, "print section fail");
									byte[] errorCode = new byte[2];
									errorCode[0] = result[len - 2];
									errorCode[1] = result[len - 1];
									sendBroadCast("ERROR_PRINTSALESSLIP",
											GPMethods.bytesToHexString(errorCode));
									// The first rejected section ends the print with false;
									// sections already accepted are not undone.
									return false;
								}

							} else {
								Log.d(tag, "command interaction timeout!");
								sendBroadCast("ERROR_PRINTSALESSLIP",
										"interaction timeout");
								return false;
							}
							index += new_data.length;
							index2++;

						}

						Log.i(tag, "print operation success");
						return true;

					} else {
						Log.e(tag, "Operation fail:salesSlipInfo length error");
						return false;
					}

				} else {
					Log.e(tag, "Operation fail:salesSlipInfo cann't be null");
					return false;
				}
			}
		} catch (Exception e) {
			Log.e(tag, "error occurs trying to print sales slip");
			e.printStackTrace();
			sendBroadCast("ERROR_PRINTSALESSLIP", "execute error");
		}

		return false;
	}

	/**
	 * Builds a slip body from concatenated fields, each made of a tag, a one-byte length and a
	 * value, all in hex. It wraps the body with the voucher number, the type and a two-byte
	 * length, then sends it through printSalesSlip(String). A field that fails its length check is
	 * left out without any error, and a null voucherNo prints nothing and returns false.
	 */
	@Override
	public boolean printSalesSlip(String merchantName, String merchantNo,
			String terminalNo, String operatorNo, String cardNo,
			String creditCompanyCode, String issuerCode, String merchantCode,
			String transactionType, String cardValidThru, String batchNo,
			String voucherNo, String authorizeNo, String tradeTime,
			String tradeDate, String referenceNo, String tradeAmount,
			String icData55, String barCode, String QRCode,
			String currencyType, String additionalData, byte type) {

		try {
			// Body accumulates as hex text; its final length in characters, halved, becomes the
			// byte length in the frame.
			String salesSlipInfo = "";

			if (voucherNo != null)// 流水号
			{
				if (merchantName != null)
				{
					// The merchant name is encoded as GBK, and its length byte is the byte count:
					// a 4-character Chinese name gives 8 bytes and length 08.
					String merName = GPMethods.bytesToHexString(merchantName.getBytes("GBK"));
					String merNameTag = "9F4E"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (merName.length() / 2)})
							+ merName;

					LogManager.printLog("d", tag, "商户名：" + merName);

					salesSlipInfo += merNameTag;
				}

				// Numeric fields arrive already hex-encoded, so lengths are in hex characters: 30
				// for tag 42 is 15 bytes, 16 for tag 41 is 8 bytes, and 4 for tag 40 is 2 bytes.
				if (merchantNo != null && merchantNo.length() == 30)// 商户号
				{
					salesSlipInfo += "42"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (merchantNo.length() / 2)})
							+ merchantNo;

					LogManager.printLog("d", tag, "商户编号:" + merchantNo);
				}

				if (terminalNo != null && terminalNo.length() == 16)// 终端号
				{
					salesSlipInfo += "41"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (terminalNo.length() / 2)})
							+ terminalNo;

					LogManager.printLog("d", tag, "终端编号:" + terminalNo);
				}

				if (operatorNo != null && operatorNo.length() == 4)// 操作员号
				{
					salesSlipInfo += "40"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (operatorNo.length() / 2)})
							+ operatorNo;

					LogManager.printLog("d", tag, "操作员号:" + operatorNo);
				}

				// Card numbers of 16 digits or more are sent as packed digits; an odd count gets a
				// trailing F, so 19 digits become 20 and the length byte 0A.
				if (cardNo != null && cardNo.length() >= 16)// 卡号
				{
					if (cardNo.length() % 2 != 0) {
						cardNo = cardNo + "F";
					}

					salesSlipInfo += "02"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (cardNo.length() / 2)})
							+ cardNo;

					LogManager.printLog("d", tag, "卡号:" + cardNo);
				}

				// Any non-null code is included, so it must be even-length hex for the length byte
				// and the body to line up.
				if (creditCompanyCode != null)// 信用卡公司代码
				{
					salesSlipInfo += "63"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (creditCompanyCode.length() / 2)})
							+ creditCompanyCode;

					LogManager.printLog("d", tag, "信用卡公司代码:" + creditCompanyCode);
				}

				// Only the first 22 hex characters (11 bytes) are used, matching the padding done
				// in the SalesSlip overload; longer values are cut and shorter ones dropped.
				if (issuerCode != null && issuerCode.length() >= 22)// 发卡行代码
				{
					salesSlipInfo +="44" + GPMethods.bytesToHexString(new byte[]{(byte) (issuerCode.substring(0, 22).length() / 2)}) + issuerCode.substring(0, 22);

					LogManager.printLog("d", tag, "发卡行代码:" + issuerCode);
				}

				if (merchantCode != null && merchantCode.length() >= 22)// 商户代码
				{
					// Same rule as the issuer code: the first 22 hex characters under tag 9F01,
					// with length byte 0B.
					salesSlipInfo +="9F01"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (merchantCode.substring(0, 22).length() / 2)}) + merchantCode.substring(0, 22);

					LogManager.printLog("d", tag, "商户代码:" + merchantCode);
				}

				if (transactionType != null)// 交易类型
				{
					// The transaction type is plain text: its GBK bytes, their count as the length
					// byte and then the bytes in hex.
					salesSlipInfo += "01"
							+ GPMethods.bytesToHexString(new byte[]{(byte) transactionType.getBytes("GBK").length})
							+ GPMethods.bytesToHexString(transactionType.getBytes("GBK"));

					LogManager.printLog("d", tag, "交易类型:" + transactionType);
				}

				if (cardValidThru != null && cardValidThru.length() >= 4)// 有效期
				{
					// Expiry always takes the first 4 characters with a fixed length of 02, so
					// "2512xx" is written as 14 02 2512.
					salesSlipInfo += "1402" + cardValidThru.substring(0, 4);

					LogManager.printLog("d", tag, "有效期:" + cardValidThru);
				}

				// A batch number of at least 6 hex characters is included as is; 6 characters give
				// length 03.
				if (batchNo != null && batchNo.length() >= 6)// 批次号
				{
					salesSlipInfo += "60"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (batchNo.length() / 2)})
							+ batchNo;

					LogManager.printLog("d", tag, "批次号:" + batchNo);
				}

				// The voucher number goes into tag 11 only when it is exactly 6 hex characters (3
				// bytes), although any non-null value still heads the frame.
				if (voucherNo != null && voucherNo.length() == 6)// 凭证号
				{
					salesSlipInfo += "11"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (voucherNo.length() / 2)})
							+ voucherNo;
					LogManager.printLog("d", tag, "凭证号:" + voucherNo);
				}

				if (authorizeNo != null && authorizeNo.length() >= 12)// 授权码
				{
					salesSlipInfo += "38"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (authorizeNo.length() / 2)})
							+ authorizeNo;
					LogManager.printLog("d", tag, "授权码:" + authorizeNo);
				}

				// Time must be exactly 6 hex characters, giving length 03. The date below is
				// included at any length, so it must be even.
				if (tradeTime != null && tradeTime.length() == 6)// 交易时间
				{
					salesSlipInfo += "12"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (tradeTime.length() / 2)})
							+ tradeTime;
					LogManager.printLog("d", tag, "交易时间:" + tradeTime);
				}

				if (tradeDate != null)// 交易日期
				{
					salesSlipInfo += "13"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (tradeDate.length() / 2)})
							+ tradeDate;
					LogManager.printLog("d", tag, "交易日期:" + tradeDate);
				}

				// A reference number of at least 12 hex characters is taken whole; 12 characters
				// give length 06.
				if (referenceNo != null && referenceNo.length() >= 12)// 交易参考号
				{
					salesSlipInfo += "37"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (referenceNo.length() / 2)})
							+ referenceNo;
					LogManager.printLog("d", tag, "参考号:" + referenceNo);
				}

				// Amount must be exactly 12 digits, giving tag 04 with length 06; the SalesSlip
				// overload pads to this.
				if (tradeAmount != null && (tradeAmount.length() == 12))// 交易金额
				{
					salesSlipInfo += "04"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (tradeAmount.length() / 2)})
							+ tradeAmount;
					LogManager.printLog("d", tag, "交易金额:" + tradeAmount);
				}

				if (icData55 != null && icData55.length() > 0)// 55域
				{

					// Tags the parser should recognise in field 55; only 84, 95, 9F36 and 9F26
					// among them are copied onto the slip.
					String[] tlvStrs = new String[]{
						"9F26",	"9F27",
						"9F10",	"9F37",
						"9F36",	"95",
						"9A",	"9C",
						"9F02",	"5F2A",
						"82",	"9F1A",
						"9F03",	"9F33",
						"9F34",	"9F35",
						"9F1E",	"84",
						"9F09",	"9F41",
						"5F34",	"9F12",
						"9B",	"50"
					};
					TLVParser tlvPar = new TLVParser(tlvStrs);
					// Field 55 is upper-cased before conversion, so lowercase hex input is
					// accepted.
					TLV[] tlvs = tlvPar.getTLVs(GPMethods.str2bytes(icData55.toUpperCase(Locale
							.getDefault())));

					String tempAid = null;
					String tempTVR = null;
					String tempATC = null;
					String tempARQC = null;
					// If a tag appears more than once, the last occurrence wins, because each
					// match overwrites the held value.
					for (TLV tlv : tlvs) {
						if (tlv.getTag().equalsIgnoreCase("84")) {
							tempAid = GPMethods.bytesToHexString(tlv.getData());
						} else if (tlv.getTag().equalsIgnoreCase("95")) {
							tempTVR = GPMethods.bytesToHexString(tlv.getData());
						} else if (tlv.getTag().equalsIgnoreCase("9F36")) {
							tempATC = GPMethods.bytesToHexString(tlv.getData());
						} else if (tlv.getTag().equalsIgnoreCase("9F26")) {
							tempARQC = GPMethods.bytesToHexString(tlv.getData());
						}

					}

					// Captured values are written in a fixed order, AID, then 9F26, 95 and 9F36,
					// whatever their order in field 55; the value from tag 84 goes out under tag
					// 9F06.
					if (tempAid != null) {
						salesSlipInfo += "9F06"
								+ GPMethods.bytesToHexString(new byte[]{(byte) (tempAid.length() / 2)})
								+ tempAid.toUpperCase(Locale.getDefault());

						LogManager.printLog("d", tag, "AID:" + tempAid);
					}

					if (tempARQC != null) {
						salesSlipInfo += "9F26"
								+ GPMethods.bytesToHexString(new byte[]{(byte) (tempARQC.length() / 2)})
								+ tempARQC.toUpperCase(Locale.getDefault());

						LogManager.printLog("d", tag, "ARQC:" + tempARQC);
					}

					if (tempTVR != null) {
						salesSlipInfo += "95"
								+ GPMethods.bytesToHexString(new byte[]{(byte) (tempTVR.length() / 2)})
								+ tempTVR.toUpperCase(Locale.getDefault());

						LogManager.printLog("d", tag, "TVR:" + tempTVR);
					}

					if (tempATC != null) {
						salesSlipInfo += "9F36"
								+ GPMethods.bytesToHexString(new byte[]{(byte) (tempATC.length() / 2)})
								+ tempATC.toUpperCase(Locale.getDefault());

						LogManager.printLog("d", tag, "ATC:" + tempATC);
					}

				}

				// A bar code of up to 14 characters goes out as its default-charset bytes, with
				// the character count as the length; for ASCII, "12345" gives FF01 05 followed by
				// five bytes.
				if (barCode != null && barCode.length() <= 14)// 条码
				{
					salesSlipInfo += "FF01"
							+ GPMethods.bytesToHexString(new byte[]{(byte) (barCode.length())})
							+ GPMethods.bytesToHexString(barCode.getBytes());

					LogManager.printLog("d", tag, "条码:" + barCode);
				}

				// The QR text may be up to 128 GBK bytes. At exactly 128 the length byte would be
				// 0x80, so 81 is written before it, giving FF02 81 80.
				if (QRCode != null && QRCode.getBytes("GBK").length <= 128)// 二维码
				{
					boolean isLongLen = QRCode.getBytes("GBK").length >= 128;
					salesSlipInfo += "FF02"
							+ (isLongLen ? "81" : "")
							+ GPMethods.bytesToHexString(new byte[]{(byte) QRCode.getBytes("GBK").length})
							+ GPMethods.bytesToHexString(QRCode.getBytes("GBK"));

					LogManager.printLog("d", tag, "二维码:" + QRCode);
				}

				// The currency text may be up to 32 GBK bytes, with one plain length byte.
				if (currencyType != null && currencyType.getBytes("GBK").length <= 32)// 币种
				{
					salesSlipInfo += "FF03"
							+ GPMethods.bytesToHexString(new byte[]{(byte) currencyType.getBytes("GBK").length})
							+ GPMethods.bytesToHexString(currencyType.getBytes("GBK"));

					LogManager.printLog("d", tag, "币种:" + currencyType);
				}

				// Additional text is encoded as GBK and split into pieces of up to 254 bytes, each
				// with its own tag, so long notes span several fields.
				if (additionalData != null)// 附加信息
				{
					String addInfo = GPMethods.bytesToHexString(additionalData.getBytes("GBK"));

					// 按每段254字节切分
					int len = addInfo.length() / 2;
					// The piece count rounds up: 600 bytes give (600 + 253) / 254 = 3 pieces, of
					// 254, 254 and 92 bytes.
					int subSale = 254;
					int count = (len + subSale - 1) / subSale;
					int real_len = 0;
					for (int i = 1; i <= count; i++) {

						// The last piece takes the remainder, or a full 254 bytes when the length
						// divides evenly; 508 bytes give two full pieces.
						if (i == count) {
							real_len = (len % subSale);
							if (real_len == 0) {
								real_len = subSale;
							}
						} else {
							real_len = subSale;
						}

						// Offsets are in hex characters, twice the byte offset, so piece 2 of 600
						// bytes spans characters 508 to 1016.
						String addtemp = addInfo.substring((i - 1) * subSale * 2,
								real_len * 2 + (i - 1) * subSale * 2);
						// The first piece is tagged FF04 and later ones FFF followed by the piece
						// number minus one (FFF1, FFF2, …). Pieces of 128 bytes or more (256 hex
						// characters) get 81 before the length, so a 254-byte piece is written
						// with 81 FE.
						if (i == 1) {
							salesSlipInfo += "FF04"
									+ (addtemp.length() >= 256 ? "81" : "")
									+ GPMethods.bytesToHexString(new byte[]{(byte) (addtemp.length() / 2)})
									+ addtemp;
						} else {

							salesSlipInfo += "FFF"
									+ (i - 1)
									+ (addtemp.length() >= 256 ? "81" : "")
									+ GPMethods.bytesToHexString(new byte[]{(byte) (addtemp.length() / 2)})
									+ addtemp;
						}

					}

					LogManager.printLog("d", tag, "附加信息:" + addInfo);
				}

				// Final frame: the voucher number, the type byte, the body length in bytes as two
				// big-endian bytes, then the body; a 300-byte body gives 01 2C.
				String tag9F4D = voucherNo
						+ GPMethods.bytesToHexString(new byte[]{type,
								(byte) (((salesSlipInfo.length() / 2) / 256)),
								(byte) (((salesSlipInfo.length() / 2) % 256))})
						+ salesSlipInfo;

				return printSalesSlip(tag9F4D);

			} else {
				// Without a voucher number nothing is sent and the method returns false.
				LogManager.printLog("d", tag, "流水号不能为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;

	}

	@Override
	public boolean queryMainKeyUpdated() {

		// Returns true only when the call succeeds and the first payload byte is 00; every
		// failure, timeout or exception returns false.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to query key updated state");
				return false;
			}

			boolean isUpdated = false;

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_MAINKEY_UPDATED"));
			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to query main key updated state");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					// A length of at least 3 means there is a payload byte in front of the status
					// word; a bare 90 00 leaves the result false.
					if (buf.length >= 3) {
						if (buf[0] == (byte) 0x00) {
							Log.i(tag, "Main Key is updated.");
							isUpdated = true;
						} else
							Log.i(tag, "Main key hasn't been updated yet");
					}
				} else {
					byte[] temp = new byte[2];
					temp[0] = buf[resultLen - 2];
					temp[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_QUERYMKEYSTATUS",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYMKEYSTATUS",
						"interaction timeout");
			}

			return isUpdated;

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to query main key updated status");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYMKEYSTATUS", "execute error");
		}

		return false;
	}

	@Override
	public int queryPower() {
		// Returns the first response byte as the power level. It is a signed Java byte, so values
		// above 0x7F come back negative, and 0 is also what every failure returns.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to query device power left");
				return 0;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_POWER"));
			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to query device power");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					return buf[0];

				} else {
					byte[] temp = new byte[2];
					temp[0] = buf[resultLen - 2];
					temp[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_QUERYPOWER",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYPOWER",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to get device power");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYPOWER", "execute error");
		}
		return 0;
	}

	@Override
	public boolean[] queryWorkKeysUpdated() {

		// Reports the TDK, PIK and MAK states from payload bytes 0, 1 and 2, where 00 means
		// updated. Each flag is read only when the response is long enough to hold that byte plus
		// the status word, that is 3, 4 or 5 bytes.
		boolean isTDKUpdated = false;
		boolean isPIKUpdated = false;
		boolean isMAKUpdated = false;

		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to query key updated state");
				// Disconnected calls return three false flags instead of null, so callers can
				// always index 0 to 2.
				return new boolean[] { false, false, false };
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("QUERY_WORKKEYS_UPDATED"));
			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to query work keys updated state");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					if (buf.length >= 3) {
						if (buf[0] == (byte) 0x00) {
							Log.i(tag, "TDK is updated.");
							isTDKUpdated = true;
						} else
							Log.i(tag, "TDK hasn't been updated yet");
					}

					// A 4-byte response holds TDK and PIK but no MAK byte, so the MAK flag stays
					// false.
					if (buf.length >= 4) {
						if (buf[1] == (byte) 0x00) {
							Log.i(tag, "PIK is updated.");
							isPIKUpdated = true;
						} else
							Log.i(tag, "PIK hasn't been updated yet");
					}

					if (buf.length >= 5) {
						if (buf[2] == (byte) 0x00) {
							Log.i(tag, "MAK is updated.");
							isMAKUpdated = true;
						} else
							Log.i(tag, "MAK hasn't been updated yet");
					}
				} else {
					byte[] temp = new byte[2];
					temp[0] = buf[resultLen - 2];
					temp[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_QUERYWORKKEYSTATUS",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_QUERYWORKKEYSTATUS",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to query work keys updated status");
			e.printStackTrace();
			sendBroadCast("ERROR_QUERYWORKKEYSTATUS",
					"execute error");
		}

		return new boolean[] { isTDKUpdated, isPIKUpdated, isMAKUpdated };
	}

	@Override
	public boolean reprintSalesSlip() {
		// Asks the device to print the last slip again; true only on 90 00, and false after a
		// broadcast otherwise.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag, "no connection detected，unable to reprint sales slip");
				return false;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("REPRINT_SALES_SLIP"));
			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to reprint sales slip");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");
					return true;

				} else {
					byte[] temp = new byte[2];
					temp[0] = buf[resultLen - 2];
					temp[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_REPRINTSALESSLIP",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_REPRINTSALESSLIP",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to reprint sales slip");
			e.printStackTrace();
			sendBroadCast("ERROR_REPRINTSALESSLIP",
					"execute error");
		}

		return false;
	}

	@Override
	public boolean resetPrinterParams() {
		// Sends the RESET_PRINTER_PARAMS template unchanged and returns true only on 90 00.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to reset printer config params");
				return false;
			}

			byte[] cmd = GPMethods.str2bytes(cmdProvider.getCommand("RESET_PRINTER_PARAMS"));
			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to reset printer params");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");
					return true;

				} else {
					byte[] temp = new byte[2];
					temp[0] = buf[resultLen - 2];
					temp[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_RESET_PRINTERPARAMS",
							GPMethods.bytesToHexString(temp));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_RESET_PRINTERPARAMS",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to reset printer params");
			e.printStackTrace();
			sendBroadCast("ERROR_RESET_PRINTERPARAMS",
					"execute error");
		}

		return false;
	}

	/*
	 * 扫描蓝牙设备
	 */
	public ArrayList<BluetoothDevice> scanDevice(int waitTime) {

		// Runs Bluetooth discovery for waitTime milliseconds by looping on elapsedRealtime, which
		// blocks the calling thread for the whole period, then cancels discovery and returns
		// scanedDevices. A negative waitTime returns null without scanning.
		if (waitTime >= 0) {

			scanedDevices = new ArrayList<BluetoothDevice>();
			scanedDevices.clear();
			btAdapter.startDiscovery();

			long start = SystemClock.elapsedRealtime();
			while ((SystemClock.elapsedRealtime() - start) <= waitTime)
				;

			// Discovery is cancelled right after the wait so the radio stops scanning before the
			// list is handed back.
			btAdapter.cancelDiscovery();

			System.out.println("扫描时间结束，停止扫描");
			return scanedDevices;

		} else {

			System.out.println("蓝牙扫描的时间设置不对");
			return null;

		}

	}

	@Override
	public boolean setDeviceMAC(String mac) {

		// Colons are removed first, so "00:11:22:33:44:55" becomes 12 hex characters and 6 bytes;
		// any other length fails without sending.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to change device mac");
				return false;
			}

			if (mac != null) {

				mac = mac.replace(":", "");
				if (mac.trim().length() != 12) {

					Log.e(tag, "Failed:device mac length error.");
					return false;
				}

			} else {

				Log.e(tag, "Failed:device mac cann't be set to null");
				return false;
			}

			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("SET_DEVICEMAC"));
			byte[] macBuf = GPMethods.str2bytes(mac);

			byte[] result = new byte[300];
			// The command is the 5-byte template followed by the 6 MAC bytes; the template's own
			// length byte is used as given.
			byte[] cmd = new byte[11];
			System.arraycopy(temp, 0, cmd, 0, 5);
			System.arraycopy(macBuf, 0, cmd, 5, 6);

			int resultLen = 0;

			Log.i(tag, "prepare to set device mac");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_SETDEVICEMAC", GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_SETDEVICEMAC",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to set device mac");
			e.printStackTrace();
			sendBroadCast("ERROR_SETDEVICEMAC", "execute error");
		}

		return false;
	}

	@Override
	public boolean setDeviceName(String name) {

		// Rejects a null or blank name. Otherwise it sends the name's default-charset bytes, with
		// their count in header byte 4.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to change device name");
				return false;
			}

			if (name == null || name.trim().length() == 0) {

				Log.d(tag, "Failed:device name cann't be set to null");
				return false;
			}

			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("SET_DEVICENAME"));
			byte[] nameBuf = name.getBytes();

			// The length byte is patched in the template before copying, so cmd carries the name's
			// byte count.
			temp[4] = (byte) nameBuf.length;
			byte[] cmd = new byte[temp.length + nameBuf.length];
			System.arraycopy(temp, 0, cmd, 0, temp.length);
			System.arraycopy(nameBuf, 0, cmd, temp.length, nameBuf.length);

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to set device name");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_SETDEVICENAME", GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_SETDEVICENAME",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to set device name");
			e.printStackTrace();
			sendBroadCast("ERROR_SETDEVICENAME", "execute error");
		}

		return false;
	}

	@Override
	public boolean setPrinterParams(byte type, int paramValue) {
		// Sends one parameter byte, with a separate accepted range for each type: 1 takes 1–5, 2
		// takes 2–6, 3 takes 1–9 and 4 takes 1–10. Any other type returns false without sending.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to update printer params");
				return false;
			}

			if (type == (byte) 0x01) {
				if (paramValue <= 5 && paramValue >= 1) {

				} else {
					Log.e(tag,
							"Operation fail:param value error,only permitted value between 1 and 5");
					return false;
				}
			} else if (type == (byte) 0x02) {
				if (paramValue <= 6 && paramValue >= 2) {

				} else {
					Log.e(tag,
							"Operation fail:param value error,only permitted value between 2 and 6");
					return false;
				}
			} else if (type == (byte) 0x03) {

				if (paramValue <= 9 && paramValue >= 1) {

				} else {
					Log.e(tag,
							"Operation fail:param value error,only permitted value between 1 and 9");
					return false;
				}

			} else if (type == (byte) 0x04) {

				if (paramValue <= 10 && paramValue >= 1) {

				} else {
					Log.e(tag,
							"Operation fail:param value error,only permitted value between 2 and 6");
					return false;
				}

			} else {
				Log.e(tag,
						"Operation fail:param type error,only the heat time and gap time between two slips can be set");
				return false;
			}

			// paramValue goes out as one byte, with the type in header byte 3 and length 01 in
			// byte 4.
			byte[] value = new byte[] { (byte) paramValue };
			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("SET_PRINTER_PARAMS"));
			temp[3] = type;
			temp[4] = (byte) value.length;

			byte[] cmd = new byte[temp.length + value.length];
			System.arraycopy(temp, 0, cmd, 0, temp.length);
			System.arraycopy(value, 0, cmd, temp.length, value.length);

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to update printer params");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_SET_PRINTERPARAMS",
							GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_SET_PRINTERPARAMS",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update printer params");
			e.printStackTrace();
			sendBroadCast("ERROR_SET_PRINTERPARAMS",
					"execute error");
		}
		return false;

	}

	@Override
	public boolean setPrinterParams(byte type, String paramValue) {
		// Takes a 4-digit decimal string for type 0 (500–2500) or type 1 (2000–9999). It skips
		// sending when the device already holds that value; otherwise it sends the digits packed
		// two per byte, so "1200" goes out as 12 00.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to update printer params");
				return false;
			}

			if (paramValue != null) {
				int len = paramValue.length();

				if (len % 2 != 0) {
					Log.e(tag, "Operation fail:param data length error");
					return false;
				}

				if (type == (byte) 0x00) {
					// The trimmed text must be exactly 4 characters; the rejection returns false
					// without a log entry.
					if (paramValue.trim().length() != 4) {

						return false;
					}

					try {
						// Long.valueOf confirms the text is decimal; letters throw and are logged
						// as a format failure.
						long value = Long.valueOf(paramValue);
						if (value <= 2500 && value >= 500) {

						} else {
							Log.e(tag,
									"Operation fail:param value error,only permitted value between 500 and 2500");
							return false;
						}

					} catch (Exception e) {
						Log.e(tag,
								"Operation fail:param format error,only number is permitted");
						return false;
					}
				} else if (type == (byte) 0x01) {
					if (paramValue.trim().length() != 4) {

						return false;
					}

					try {
						long value = Long.valueOf(paramValue);
						if (value <= 9999 && value >= 2000) {

						} else {
							Log.e(tag,
									"Operation fail:param value error,only permitted value between 2000 and 9999");
							return false;
						}

					} catch (Exception e) {
						Log.e(tag,
								"Operation fail:param format error,only number is permitted");
						return false;
					}
				} else {
					Log.e(tag,
							"Operation fail:param type error,only the heat time and gap time between two slips can be set");
					return false;
				}

				// 检查当前设备的对应参数
				String currentParams = getPrinterParams();
				// Compares with the device's current parameters from getPrinterParams: characters
				// 0–4 hold the type 0 value and 4–8 the type 1 value. A failed read, null or under
				// 10 characters, only skips this shortcut, though getPrinterParams may already
				// have sent its own error broadcast.
				if (currentParams != null && currentParams.length() >= 10) {

					if (type == (byte) 0x00) {
						String heatTime = currentParams.substring(0, 4);
						if (paramValue.equals(heatTime)) {
							Log.i(tag, "printer param is up to date");
							return true;
						}
					} else if (type == (byte) 0x01) {
						String gapTime = currentParams.substring(4, 8);
						if (paramValue.equals(gapTime)) {
							Log.i(tag, "printer param is up to date");
							return true;
						}
					} else {
						String density = currentParams.substring(8, 10);
						if (paramValue.equals(density)) {
							Log.i(tag, "printer param is up to date");
							return true;
						}
					}
				}

			} else {
				Log.e(tag, "Operation fail:input cann't be null");
				return false;
			}

			// The decimal digits are read as hex pairs, so the device receives them digit for
			// digit; the length byte is 02.
			byte[] value = GPMethods.str2bytes(paramValue);
			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("SET_PRINTER_PARAMS"));
			temp[3] = type;
			temp[4] = (byte) value.length;
			byte[] cmd = new byte[temp.length + value.length];
			System.arraycopy(temp, 0, cmd, 0, temp.length);
			System.arraycopy(value, 0, cmd, temp.length, value.length);

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to update printer params");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_SET_PRINTERPARAMS",
							GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_SET_PRINTERPARAMS",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update printer params");
			e.printStackTrace();
			sendBroadCast("ERROR_SET_PRINTERPARAMS",
					"execute error");
		}
		return false;

	}

	@Override
	public String tradeResponse(String messageValue) {
		// Sends 14 bytes of response data, given as 28 hex characters, after the 5-byte template
		// and returns the payload as hex, or null on failure.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to get trade response result");
				return null;
			}

			if (messageValue != null) {
				int len = messageValue.trim().length();

				if (len == 28) {

					// The text from index 4 must start with "91", so the third data byte must be
					// 0x91.
					if (messageValue.substring(4).startsWith("91")) {

					} else {
						Log.e(tag,
								"Operation fail:authentication data is not started with 91.");
						return null;
					}
				} else {
					Log.e(tag, "Operation fail:input data length error.");
					return null;
				}

			} else {
				Log.e(tag, "Operation fail:input data is not supposed to be null");
				return null;
			}

			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("TRADE_RESPONSE"));
			byte[] value = GPMethods.str2bytes(messageValue);
			// cmd is 5 + 14 = 19 bytes; the template's own length byte is sent unchanged.
			byte[] cmd = new byte[19];
			System.arraycopy(temp, 0, cmd, 0, 5);
			System.arraycopy(value, 0, cmd, 5, 14);

			Log.i(tag, "prepare to get trade response result");
			byte[] result = new byte[300];
			int resultLen = 0;
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {
				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {
					int hexLen = resultLen - 2;

					String scriptResultStr = Utils.bytesToHexString(buf, hexLen);

					return scriptResultStr;

				} else {
					byte[] errorCode = new byte[2];
					errorCode[0] = buf[resultLen - 2];
					errorCode[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_TRADERESPONSE",
							GPMethods.bytesToHexString(errorCode));
				}
			} else {
				// 交易交互超时
				sendBroadCast("ERROR_TRADERESPONSE",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to involke tradeResponse");
			e.printStackTrace();
			sendBroadCast("ERROR_TRADERESPONSE", "execute error");
		}
		return null;
	}

	/**
	 * Raw pass-through to the transport for callers that build their own command: no connection
	 * check and no status parsing. The timeout is passed on exactly as given.
	 */
	public int transcommand(byte[] cmd, int cmdLen, byte[] result, int time) {
		int len = 0;

		len = deviceApi.transCommand(cmd, cmdLen, result, time);

		return len;
	}

	/*
	 * 反初始化
	 */
	public boolean unInitDevice() {

		// Undoes initDevice: it unregisters the Bluetooth receiver, disconnects and clears
		// deviceType, after which every guarded call fails until initDevice runs again. Returns
		// true in every case, including when nothing was initialised.
		boolean isUninit = false;

		if (this.deviceType == null) {
			System.out.println("SDK未初始化，无需释放资源");
			return true;
		}

		if (deviceType == TYDeviceType.BT_DEVICE && btReceiver != null) {
			mContext.getApplicationContext().unregisterReceiver(btReceiver);
			btReceiver = null;
		}

		// The disConnect result is not examined, so uninitialising goes ahead even when the link
		// could not be closed.
		deviceApi.disConnect();
		this.deviceType = null;
		isUninit = true;

		return isUninit;
	}

	@Override
	public boolean updateAID(Object aidValue) {

		// Sends an AID given as even-length hex text or as bytes. Data under 256 bytes uses header
		// byte 4 as its length; longer data is preceded by two length bytes, so 300 bytes put 01
		// 2C at bytes 5 and 6.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to update AID");
				return false;
			}

			byte[] data = null;

			if (aidValue == null) {

				data = null;
				Log.e(tag, "Operation AID cann't be null");

			} else if (aidValue instanceof String) {

				String str = (String) aidValue;
				if (str.trim().length() != 0 && str.trim().length() % 2 == 0) {

					data = GPMethods.str2bytes(str);

				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}
			} else if (aidValue instanceof byte[])
				data = (byte[]) aidValue;
			else {
				Log.e(tag, "Operation AID is limmited to string or byte[]");
				return false;

			}

			byte[] cmd;
			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_AID"));

			// Same short and long framing as calculateMac; in the long form, header byte 4 keeps
			// the template's value.
			if (data.length < 256) {
				cmd = new byte[5 + data.length];
				temp[4] = (byte) data.length;
				System.arraycopy(temp, 0, cmd, 0, 5);
				System.arraycopy(data, 0, cmd, 5, data.length);
			} else {
				cmd = new byte[7 + data.length];
				System.arraycopy(temp, 0, cmd, 0, 5);
				cmd[5] = (byte) (data.length / 256);
				cmd[6] = (byte) (data.length % 256);
				System.arraycopy(data, 0, cmd, 7, data.length);
			}

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to update AID");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_UPDATEAID", GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_UPDATEAID",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update AID");
			e.printStackTrace();
			sendBroadCast("ERROR_UPDATEAID", "execute error");
		}

		return false;
	}

	@Override
	public boolean updateBatchFlowNum(String batchFlowNum) {

		// Needs exactly 12 hex characters, sent as 6 bytes with length 06 in header byte 4; any
		// other length logs and returns false.
		if (!isDeviceConnected()) {
			Log.d(tag,
					"no connection detected，unable to update batch and flow number");
			return false;
		}

		if (batchFlowNum != null && batchFlowNum.trim().length() == 12) {
			try {
				byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_BATCHFLOWNUM"));
				byte[] data = GPMethods.str2bytes(batchFlowNum);

				temp[4] = (byte) data.length;

				byte[] cmd = new byte[temp.length + data.length];
				System.arraycopy(temp, 0, cmd, 0, temp.length);
				System.arraycopy(data, 0, cmd, temp.length, data.length);

				byte[] result = new byte[300];
				int resultLen = 0;

				Log.i(tag, "prepare to set batch and flow number");
				resultLen = deviceApi.transCommand(cmd, cmd.length, result,
						3000L);
				if (resultLen > 0) {
					byte[] buf = new byte[resultLen];
					System.arraycopy(result, 0, buf, 0, resultLen);
					resultLen = buf.length;

					if (buf[resultLen - 2] == (byte) 0x90
							&& buf[resultLen - 1] == (byte) 0) {
						Log.d(tag, "operation success");

						return true;

					} else {
						byte[] errorCode = new byte[2];
						errorCode[0] = buf[resultLen - 2];
						errorCode[1] = buf[resultLen - 1];
						sendBroadCast("ERROR_UPDATEBATCHFLOWNUM",
								GPMethods.bytesToHexString(errorCode));
					}
				} else {
					Log.d(tag, "command interaction timeout!");
					sendBroadCast("ERROR_UPDATEBATCHFLOWNUM",
							"interaction timeout");
				}
			} catch (Exception e) {
				Log.e(tag, "error occurs trying to update batch and flow number");
				e.printStackTrace();
				sendBroadCast("ERROR_UPDATEBATCHFLOWNUM",
						"execute error");
			}

		} else {
			Log.d(tag, "input param length error");
		}

		return false;
	}

	@Override
	public boolean updateDeviceSubApplicationParams(Object params) {
		// Accepts exactly 114 bytes, as 228 hex characters or a byte array, and header byte 4
		// becomes 0x72.
		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to update device subapplication parameters");
				return false;
			}

			byte[] data = null;
			if (params == null) {
				Log.e(tag, "Operation fail:input cann't be null");
				data = null;

			} else if (params instanceof String) {

				String str = (String) params;

				if (str.trim().length() == 228) {
					data = GPMethods.str2bytes(str);
				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}

			} else if (params instanceof byte[]) {

				if (((byte[]) params).length == 114) {
					data = (byte[]) params;
				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}
			} else {
				Log.e(tag,
						"Operation Fail:input is limmited to string or byte[]");
				return false;
			}

			Log.i(tag, "prepare to update subapplication parameters");
			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_DEVICESUBAPPPARAMS"));
			temp[4] = (byte) data.length;
			byte[] cmd = new byte[temp.length + data.length];
			System.arraycopy(temp, 0, cmd, 0, temp.length);
			System.arraycopy(data, 0, cmd, temp.length, data.length);

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to update subapplication parameters");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_UPDATESUBAPPPARAMS",
							GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_UPDATESUBAPPPARAMS",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update subapplication parameters");
			e.printStackTrace();
			sendBroadCast("ERROR_UPDATESUBAPPPARAMS",
					"execute error");
		}

		return false;
	}

	@Override
	public boolean updateMainKey(Object keyValue) {

		// The key must be 20 bytes, as 40 hex characters or a byte array, and header byte 4
		// becomes 0x14.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to update device main key");
				return false;
			}

			byte[] data = null;

			if (keyValue == null) {
				Log.e(tag, "Operation fail:input cann't be null");
				data = null;

			} else if (keyValue instanceof String) {

				String str = (String) keyValue;
				if (str.trim().length() == 40) {
					data = GPMethods.str2bytes(str);
				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}

			} else if (keyValue instanceof byte[]) {

				if (((byte[]) keyValue).length == 20) {
					data = (byte[]) keyValue;
				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}
			} else {
				Log.e(tag,
						"Operation Fail:input is limmited to string or byte[]");
				return false;
			}

			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_MAINKEY"));
			temp[4] = (byte) data.length;

			byte[] cmd = new byte[temp.length + data.length];
			System.arraycopy(temp, 0, cmd, 0, temp.length);
			System.arraycopy(data, 0, cmd, temp.length, data.length);

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to update main key");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_UPDATEMAINKEY",
							GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_UPDATEMAINKEY",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update main key");
			e.printStackTrace();
			sendBroadCast("ERROR_UPDATEMAINKEY", "execute error");
		}

		return false;
	}

	@Override
	public boolean updateMerTerNum(String merAndTerminalNum) {

		// Takes 23 characters of text, not hex, and sends their default-charset bytes; for ASCII
		// that is 23 bytes with length 0x17.
		if (!isDeviceConnected()) {
			Log.d(tag,
					"no connection detected，unable to update merchant and terminal number");
			return false;
		}

		if (merAndTerminalNum != null && merAndTerminalNum.length() == 23) {
			try {
				byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_TERMERNUM"));
				// Encoded as text, matching getMerTerNum, which decodes the payload into
				// characters before splitting.
				byte[] data = merAndTerminalNum.getBytes();

				temp[4] = (byte) data.length;

				byte[] cmd = new byte[temp.length + data.length];
				System.arraycopy(temp, 0, cmd, 0, temp.length);
				System.arraycopy(data, 0, cmd, temp.length, data.length);

				byte[] result = new byte[300];
				int resultLen = 0;

				Log.i(tag, "prepare to set merchant and terminal number");
				resultLen = deviceApi.transCommand(cmd, cmd.length, result,
						3000L);
				if (resultLen > 0) {
					byte[] buf = new byte[resultLen];
					System.arraycopy(result, 0, buf, 0, resultLen);
					resultLen = buf.length;

					if (buf[resultLen - 2] == (byte) 0x90
							&& buf[resultLen - 1] == (byte) 0) {
						Log.d(tag, "operation success");

						return true;

					} else {
						byte[] errorCode = new byte[2];
						errorCode[0] = buf[resultLen - 2];
						errorCode[1] = buf[resultLen - 1];
						sendBroadCast("ERROR_UPDATEMERTERNUM",
								GPMethods.bytesToHexString(errorCode));
					}
				} else {
					Log.d(tag, "command interaction timeout!");
					sendBroadCast("ERROR_UPDATEMERTERNUM",
							"interaction timeout");
				}
			} catch (Exception e) {
				Log.e(tag,
						"error occurs trying to update merchant and terminal number");
				e.printStackTrace();
				sendBroadCast("ERROR_UPDATEMERTERNUM",
						"execute error");
			}

		} else {
			Log.d(tag, "input param length error");
		}

		return false;
	}

	@Override
	public boolean updateRID(Object ridValue) {

		// Same rules and framing as updateAID, sent with the UPDATE_RID template: even-length hex
		// or bytes, and two length bytes from 256 bytes up.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to update RID");
				return false;
			}

			byte[] data = null;

			if (ridValue == null) {

				data = null;
				Log.e(tag, "Operation RID cann't be null");

			} else if (ridValue instanceof String) {

				String str = (String) ridValue;
				if (str.trim().length() != 0 && str.trim().length() % 2 == 0) {

					data = GPMethods.str2bytes(str);

				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}
			} else if (ridValue instanceof byte[])
				data = (byte[]) ridValue;
			else {
				Log.e(tag, "Operation RID is limmited to string or byte[]");
				return false;

			}

			byte[] cmd;
			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_RID"));

			if (data.length < 256) {
				cmd = new byte[5 + data.length];
				temp[4] = (byte) data.length;
				System.arraycopy(temp, 0, cmd, 0, 5);
				System.arraycopy(data, 0, cmd, 5, data.length);
			} else {
				cmd = new byte[7 + data.length];
				System.arraycopy(temp, 0, cmd, 0, 5);
				cmd[5] = (byte) (data.length / 256);
				cmd[6] = (byte) (data.length % 256);
				System.arraycopy(data, 0, cmd, 7, data.length);
			}

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to update RID");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_UPDATERID", GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_UPDATERID",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update RID");
			e.printStackTrace();
			sendBroadCast("ERROR_UPDATERID", "execute error");
		}

		return false;
	}

	@Override
	public boolean updateTransKey(Object keyValue) {

		// The key must be 16 bytes, as 32 hex characters or a byte array, and header byte 4
		// becomes 0x10.
		try {
			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected，unable to update transport key");
				return false;
			}

			byte[] data = null;

			if (keyValue == null) {
				Log.e(tag, "Operation fail:input cann't be null");
				data = null;

			} else if (keyValue instanceof String) {

				String str = (String) keyValue;
				if (str.trim().length() == 32) {
					data = GPMethods.str2bytes(str);
				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}

			} else if (keyValue instanceof byte[]) {

				if (((byte[]) keyValue).length == 16) {
					data = (byte[]) keyValue;
				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}
			} else {
				Log.e(tag,
						"Operation Fail:input is limmited to string or byte[]");
				return false;
			}

			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_TRANSKEY"));
			temp[4] = (byte) data.length;

			byte[] cmd = new byte[temp.length + data.length];
			System.arraycopy(temp, 0, cmd, 0, temp.length);
			System.arraycopy(data, 0, cmd, temp.length, data.length);

			byte[] result = new byte[300];
			int resultLen = 0;

			Log.i(tag, "prepare to update transKey");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_UPDATETRANSKEY",
							GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_UPDATETRANSKEY",
						"interaction timeout");
			}

		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update transKey");
			e.printStackTrace();
			sendBroadCast("ERROR_UPDATETRANSKEY", "execute error");
		}

		return false;
	}

	@Override
	public boolean updateUserDefinedInfo(Object userDefinedInfo, byte infoIndex) {
		// Writes record infoIndex, which goes into header byte 2, with data given as even-length
		// hex or bytes. The data length goes into byte 4.
		if (!isDeviceConnected()) {
			Log.d(tag,
					"no connection detected，unable to update user defined information");
			return false;
		}

		try {
			byte[] data = null;
			if (userDefinedInfo == null) {
				Log.e(tag, "Operation fail:input cann't be null");
				data = null;

			} else if (userDefinedInfo instanceof String) {

				String str = (String) userDefinedInfo;

				if (str.trim().length() != 0 && str.trim().length() % 2 == 0) {
					data = GPMethods.str2bytes(str);
				} else {
					Log.e(tag, "Operation fail:length error");
					return false;
				}

			} else if (userDefinedInfo instanceof byte[]) {

				data = (byte[]) userDefinedInfo;

			} else {
				Log.e(tag,
						"Operation Fail:input is limmited to string or byte[]");
				return false;
			}

			Log.i(tag, "prepare to update user defined information");
			byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_USERDEFINEDINFO"));
			// Same record index byte that getUserDefinedInfo uses to choose which record to read.
			temp[2] = infoIndex;
			temp[4] = (byte) data.length;

			byte[] cmd = new byte[temp.length + data.length];
			System.arraycopy(temp, 0, cmd, 0, temp.length);
			System.arraycopy(data, 0, cmd, temp.length, data.length);

			byte[] result = new byte[300];
			int resultLen = 0;
			Log.i(tag, "prepare to update user defined");
			resultLen = deviceApi.transCommand(cmd, cmd.length, result,
					3000L);

			if (resultLen > 0) {

				byte[] buf = new byte[resultLen];
				System.arraycopy(result, 0, buf, 0, resultLen);
				resultLen = buf.length;

				if (buf[resultLen - 2] == (byte) 0x90
						&& buf[resultLen - 1] == (byte) 0) {

					Log.d(tag, "operation success");

					return true;

				} else {
					byte[] t = new byte[2];
					t[0] = buf[resultLen - 2];
					t[1] = buf[resultLen - 1];
					sendBroadCast("ERROR_UPDATEUSERDEFINEDINFO",
							GPMethods.bytesToHexString(t));
				}
			} else {
				Log.d(tag, "command interaction timeout!");
				sendBroadCast("ERROR_UPDATEUSERDEFINEDINFO",
						"interaction timeout");
			}
		} catch (Exception e) {
			Log.e(tag, "error occurs trying to update user defined info");
			e.printStackTrace();
			sendBroadCast("ERROR_UPDATEUSERDEFINEDINFO",
					"execute error");
		}

		return false;
	}

	@Override
	public boolean[] updateWorkKeys(String tdk, String pik, String mak) {

		// Updates each non-blank key on its own and sets its own flag. A bad length, rejection or
		// timeout for one key does not stop the others, but an exception ends the call with the
		// flags set so far.
		boolean tdkUpdated = false, pikUpdated = false, makUpdated = false;

		try {

			// 判断设备的连接状态
			if (!isDeviceConnected()) {
				Log.e(tag,
						"no connection detected, unable to update work keys");
				return new boolean[] { false, false, false };
			}

			if (tdk != null && tdk.trim().length() != 0) {

				// Only 24 or 40 hex characters are accepted. Any other length is logged, the key
				// is skipped and its flag stays false.
				if (!(tdk.trim().length() == 24 || tdk.trim().length() == 40)) {
					Log.i(tag, "Failed updating tdk:length error.");
				} else {

					Log.i(tag, "prepare to update TDK");
					// 24 hex characters (12 bytes) go out with header byte 3 = 0x01 in a 17-byte
					// command. The 40-character form below uses byte 3 = 0x00 in a 25-byte
					// command.
					if (tdk.trim().length() == 24) {

						byte[] cmd = new byte[17];
						byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_TDK"));
						temp[3] = 0x01;
						temp[4] = (byte) 12;
						System.arraycopy(temp, 0, cmd, 0, 5);
						System.arraycopy(GPMethods.str2bytes(tdk), 0, cmd, 5, 12);

						byte[] mkrt = new byte[300];
						int mkRLen = deviceApi.transCommand(cmd, cmd.length,
								mkrt, 3000L);

						if (mkRLen > 0) {
							byte[] result = new byte[mkRLen];

							System.arraycopy(mkrt, 0, result, 0, mkRLen);

							// Only 90 00 sets the flag; any other status is broadcast under
							// ERROR_UPDATEWORKKEY, the key shared by all three keys.
							if (result[mkRLen - 2] == (byte) 0x90
									&& result[mkRLen - 1] == (byte) 0x00) {

								Log.d(tag, "succeed updating TDK");
								tdkUpdated = true;

							} else {
								Log.d(tag, "更新TDK失败");
								byte[] errorCode = new byte[2];
								errorCode[0] = result[mkRLen - 2];
								errorCode[1] = result[mkRLen - 1];

								sendBroadCast("ERROR_UPDATEWORKKEY",
										GPMethods.bytesToHexString(errorCode));
							}

						} else {

							Log.d(tag, "指令交互超时");
							sendBroadCast("ERROR_UPDATEWORKKEY",
									"interaction timeout");
						}
					} else {

						// Long form: 5 header bytes plus 20 key bytes make 25.
						byte[] cmd = new byte[25];
						byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_TDK"));
						temp[3] = 0x00;
						temp[4] = (byte) 20;
						System.arraycopy(temp, 0, cmd, 0, 5);
						System.arraycopy(GPMethods.str2bytes(tdk), 0, cmd, 5, 20);

						byte[] mkrt = new byte[300];
						int mkRLen = deviceApi.transCommand(cmd, cmd.length,
								mkrt, 3000L);

						if (mkRLen > 0) {
							byte[] result = new byte[mkRLen];

							System.arraycopy(mkrt, 0, result, 0, mkRLen);

							if (result[mkRLen - 2] == (byte) 0x90
									&& result[mkRLen - 1] == (byte) 0x00) {

								Log.d(tag, "succeed updating TDK");
								tdkUpdated = true;

							} else {
								Log.d(tag, "更新TDK失败");
								byte[] errorCode = new byte[2];
								errorCode[0] = result[mkRLen - 2];
								errorCode[1] = result[mkRLen - 1];

								sendBroadCast("ERROR_UPDATEWORKKEY",
										GPMethods.bytesToHexString(errorCode));
							}

						} else {

							Log.d(tag, "指令交互超时");
							sendBroadCast("ERROR_UPDATEWORKKEY",
									"interaction timeout");
						}

					}

				}

			} else {
				Log.i(tag, "tdk will not be updated.");
			}

			// PIK uses the same two lengths and header values as TDK, sent with UPDATE_PIK.
			if (pik != null && pik.trim().length() != 0) {

				if (!(pik.trim().length() == 24 || pik.trim().length() == 40)) {

					Log.i(tag, "Failed updating pik:length error.");

				} else {

					Log.i(tag, "prepare to update PIK");
					if (pik.trim().length() == 24) {

						byte[] cmd = new byte[17];
						byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_PIK"));
						temp[3] = 0x01;
						temp[4] = (byte) 12;
						System.arraycopy(temp, 0, cmd, 0, 5);
						System.arraycopy(GPMethods.str2bytes(pik), 0, cmd, 5, 12);

						byte[] mkrt = new byte[300];
						int mkRLen = deviceApi.transCommand(cmd, cmd.length,
								mkrt, 3000L);

						if (mkRLen > 0) {
							byte[] result = new byte[mkRLen];

							System.arraycopy(mkrt, 0, result, 0, mkRLen);

							if (result[mkRLen - 2] == (byte) 0x90
									&& result[mkRLen - 1] == (byte) 0x00) {

								Log.d(tag, "succeed updating PIK");
								pikUpdated = true;

							} else {
								Log.d(tag, "更新PIK失败");
								byte[] errorCode = new byte[2];
								errorCode[0] = result[mkRLen - 2];
								errorCode[1] = result[mkRLen - 1];

								sendBroadCast("ERROR_UPDATEWORKKEY",
										GPMethods.bytesToHexString(errorCode));
							}

						} else {

							Log.d(tag, "指令交互超时");
							sendBroadCast("ERROR_UPDATEWORKKEY",
									"interaction timeout");
						}
					} else {

						byte[] cmd = new byte[25];
						byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_PIK"));
						temp[3] = 0x00;
						temp[4] = (byte) 20;
						System.arraycopy(temp, 0, cmd, 0, 5);
						System.arraycopy(GPMethods.str2bytes(pik), 0, cmd, 5, 20);

						byte[] mkrt = new byte[300];
						int mkRLen = deviceApi.transCommand(cmd, cmd.length,
								mkrt, 3000L);

						if (mkRLen > 0) {
							byte[] result = new byte[mkRLen];

							System.arraycopy(mkrt, 0, result, 0, mkRLen);

							if (result[mkRLen - 2] == (byte) 0x90
									&& result[mkRLen - 1] == (byte) 0x00) {

								Log.d(tag, "succeed updating PIK");
								pikUpdated = true;

							} else {
								Log.d(tag, "更新PIK失败");
								byte[] errorCode = new byte[2];
								errorCode[0] = result[mkRLen - 2];
								errorCode[1] = result[mkRLen - 1];

								sendBroadCast("ERROR_UPDATEWORKKEY",
										GPMethods.bytesToHexString(errorCode));
							}

						} else {

							Log.d(tag, "指令交互超时");
							sendBroadCast("ERROR_UPDATEWORKKEY",
									"interaction timeout");
						}

					}

				}

			} else {
				Log.i(tag, "pik will not be updated.");
			}

			// MAK uses the same two lengths and header values again, sent with UPDATE_MAK.
			if (mak != null && mak.trim().length() != 0) {

				if (!(mak.trim().length() == 24 || mak.trim().length() == 40)) {

					Log.i(tag, "Failed updating mak:length error.");

				} else {

					Log.i(tag, "prepare to update MAK");
					if (mak.trim().length() == 24) {

						byte[] cmd = new byte[17];
						byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_MAK"));
						temp[3] = 0x01;
						temp[4] = (byte) 12;
						System.arraycopy(temp, 0, cmd, 0, 5);
						System.arraycopy(GPMethods.str2bytes(mak), 0, cmd, 5, 12);

						byte[] mkrt = new byte[300];
						int mkRLen = deviceApi.transCommand(cmd, cmd.length,
								mkrt, 3000L);

						if (mkRLen > 0) {
							byte[] result = new byte[mkRLen];

							System.arraycopy(mkrt, 0, result, 0, mkRLen);

							if (result[mkRLen - 2] == (byte) 0x90
									&& result[mkRLen - 1] == (byte) 0x00) {

								Log.d(tag, "succeed updating MAK");
								makUpdated = true;

							} else {
								Log.d(tag, "更新MAK失败");
								byte[] errorCode = new byte[2];
								errorCode[0] = result[mkRLen - 2];
								errorCode[1] = result[mkRLen - 1];

								sendBroadCast("ERROR_UPDATEWORKKEY",
										GPMethods.bytesToHexString(errorCode));
							}

						} else {

							Log.d(tag, "指令交互超时");
							sendBroadCast("ERROR_UPDATEWORKKEY",
									"interaction timeout");
						}
					} else {

						byte[] cmd = new byte[25];
						byte[] temp = GPMethods.str2bytes(cmdProvider.getCommand("UPDATE_MAK"));
						temp[3] = 0x00;
						temp[4] = (byte) 20;
						System.arraycopy(temp, 0, cmd, 0, 5);
						System.arraycopy(GPMethods.str2bytes(mak), 0, cmd, 5, 20);

						byte[] mkrt = new byte[300];
						int mkRLen = deviceApi.transCommand(cmd, cmd.length,
								mkrt, 3000L);

						if (mkRLen > 0) {
							byte[] result = new byte[mkRLen];

							System.arraycopy(mkrt, 0, result, 0, mkRLen);

							if (result[mkRLen - 2] == (byte) 0x90
									&& result[mkRLen - 1] == (byte) 0x00) {

								Log.d(tag, "succeed updating MAK");
								makUpdated = true;

							} else {
								Log.d(tag, "更新MAK失败");
								byte[] errorCode = new byte[2];
								errorCode[0] = result[mkRLen - 2];
								errorCode[1] = result[mkRLen - 1];

								sendBroadCast("ERROR_UPDATEWORKKEY",
										GPMethods.bytesToHexString(errorCode));
							}

						} else {

							Log.d(tag, "指令交互超时");
							sendBroadCast("ERROR_UPDATEWORKKEY",
									"interaction timeout");
						}

					}

				}

			} else {
				Log.i(tag, "mak will not be updated.");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, "error occurs trying to update work keys");
			sendBroadCast("ERROR_UPDATEWORKKEY", "execute error");

		}

		// Flags come in the order TDK, PIK, MAK. A key passed blank or null stays false, so false
		// alone does not mean the device rejected it.
		return new boolean[] { tdkUpdated, pikUpdated, makUpdated };
	}

}
