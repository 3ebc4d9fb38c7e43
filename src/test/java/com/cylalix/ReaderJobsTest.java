/*
 * Robolectric tests that drive a simulated reader through both CommandController and the
 * BLECommandController singleton, covering reads, keys, printing, device data and scans. Each test
 * builds Properties from SimReader.input(), adjusts them, and calls connect. connect attaches the
 * simulator, creates a controller wired to the inner Listener and opens the link to SimReader.MAC.
 * The Listener records the last read in read and error codes in codes; swipe clears both before
 * each read, and off closes the simulator after every test.
 */
package com.cylalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cylalix.device.facade.SalesSlip;
import com.cylalix.device.facade.SettingsStore;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.ryxposapi.CommandController;
import com.cylalix.ryxposapi.CommandReturn;
import com.cylalix.ryxposapi.CommandStateChangedListener;
import com.cylalix.ryxposapi.ability.DeviceAbility;
import com.cylalix.ryxposapi.bluetooth.BLECommandController;
import com.cylalix.ryxposapi.bluetooth.DeviceInfo;
import com.cylalix.ryxposapi.bluetooth.DeviceSearchListener;
import com.cylalix.sim.TyReaderSimulator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The TY reader jobs through CommandController / BLECommandController and a simulated reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Codes from OnReadCardErr in arrival order. Tests compare its text, so "[30]" means exactly
	 * one code, 30, was reported.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	/**
	 * Last card from OnReadCard, or null after swipe clears it.
	 */
	private CommandReturn read;
	private TyReaderSimulator reader;
	private BLECommandController ble;
	private CommandController controller;

	private CommandController connect(Properties input) throws Exception {
		// The Properties stay live after attaching: later setProperty or remove calls change what
		// the simulator answers, as the result-code and printer tests rely on.
		reader = SimReader.attach(input);
		controller = new CommandController(context, new Listener());
		// The BLE controller is fetched with a null listener; card results are observed through
		// the Listener given to controller.
		ble = BLECommandController.GetInstance(context, null);
		// openDevice returns 0 on success and -1 for an address that is not a MAC, as the first
		// test checks.
		assertEquals(0, ble.openDevice(SimReader.MAC));
		return controller;
	}

	@After
	public void off() {
		// reader stays null when a test fails before connect attaches it.
		if (reader != null) {
			reader.close();
		}
	}

	@Test
	public void connectAppliesCommandFormatAndCloseDropsTheLink() throws Exception {
		Properties input = SimReader.input();
		// sub-application params: app id, key id 02 found three times in the key mask (-> 3-byte
		// MAC random), key id 05, key version 01, algorithm 02
		StringBuilder subApp = new StringBuilder("00000000E7E8A6EB000200" + "020202" + "00000000000000000000000000"
				+ "05000100" + "02");
		// Pads the block with '0' to 228 hex characters; the device-data test writes a block of
		// the same length.
		while (subApp.length() < 228) {
			subApp.append('0');
		}
		input.setProperty("subapp", subApp.toString());
		connect(input);
		assertTrue(ble.isConnected());
		// These values are already in SettingsStore when connect returns, before the test sends
		// any command.
		assertEquals(3, SettingsStore.getMacRandomLength());
		assertEquals(5, SettingsStore.getKeyIndex());
		assertEquals(2, SettingsStore.getAlgorithm());
		ble.closeDevice();
		assertFalse(ble.isConnected());
		// After closeDevice, a fresh GetInstance still rejects a malformed address with -1 rather
		// than throwing.
		assertEquals(-1, BLECommandController.GetInstance(context, null).openDevice("not a mac"));
	}

	@Test
	public void ksnIsSerialPlusCsnAndMacIsComputedByTheReader() throws Exception {
		connect(SimReader.input());
		assertEquals("54590100000123450A1B2C3D", GPMethods.bytesToHexString(controller.Get_PsamNo().Return_PSAMNo));
		byte[] data = "6222021234567890123D4912".getBytes();
		// The expected MAC is computed locally with the simulator's own routine under this fixed
		// key. Only its first 8 hex digits, i.e. 4 bytes, are compared with the reader's answer.
		byte[] mac = TyReaderSimulator.mac(GPMethods.str2bytes("77777777777777778888888888888888"), data);
		CommandReturn r = controller.Get_MAC(0, 0, new byte[] { 0, 0, 1 }, data);
		assertEquals(0, r.Return_Result);
		assertEquals(GPMethods.bytesToHexString(mac).substring(0, 8), GPMethods.bytesToHexString(r.Return_PSAMMAC));
		// Random bytes cannot be predicted, so only the requested length is checked.
		assertEquals(8, controller.Get_PsamRandom(8).Return_PSAMRandom.length);
	}

	/**
	 * Clears the recorded results, then starts a read in which only the amount string and the
	 * timeout vary; every other argument is fixed.
	 */
	private CommandReturn swipe(String amount, int timeout) {
		codes.clear();
		read = null;
		return controller.statEmvSwiper(0, 0, 0, 0, 0, new byte[] { 0, 0, 0x42 }, amount, null, timeout, null);
	}

	@Test
	public void magneticCardReadGivesMaskedPanEncryptedTracksAndExpiry() throws Exception {
		Properties input = SimReader.input();
		input.setProperty("card.type", "mag");
		input.setProperty("card.track2", "6222021234567890123=49121010000012345");
		connect(input);
		// A successful read reports code 30 through OnReadCardErr as well as the card through
		// OnReadCard.
		assertEquals(0, swipe("100", 60 * 1000).Return_Result);
		assertEquals("[30]", codes.toString());
		assertEquals(0, read.CardType);
		// The masked PAN keeps the first six and last four digits: 19 digits become 6 + 9 stars +
		// 4.
		assertEquals("622202*********0123", read.Return_CardNo);
		// Expiry is the four digits after '=', packed two per byte.
		assertEquals("4912", GPMethods.bytesToHexString(read.cardexpiryDate));
		byte[] tdk = GPMethods.str2bytes(input.getProperty("key.tdk"));
		// Decrypting under the TDK gives track 2 with '=' written as hex D. Its 37 digits are
		// padded with eleven F to 48, i.e. three 8-byte DES blocks.
		assertEquals("6222021234567890123D49121010000012345FFFFFFFFFFF", GPMethods.bytesToHexString(
				TyReaderSimulator.des(tdk, read.Return_Track2, javax.crypto.Cipher.DECRYPT_MODE)));
		// The PSAM track and a later swipeCardTracks call return the same encrypted track 2 bytes.
		assertArrayEquals(read.Return_Track2, read.Return_PSAMTrack);
		assertArrayEquals(read.Return_Track2, controller.swipeCardTracks(0, 0, new byte[] { 1, 2, 3 }, 30).Return_Track2);
		// PIN entered on the reader: ISO format 0 block (PIN field xor PAN field) under the PIK
		input.setProperty("card.pin", "123456");
		byte[] pinBlock = TyReaderSimulator.des(GPMethods.str2bytes(input.getProperty("key.pik")),
				GPMethods.str2bytes(ble.ability.getEncPinblock(null, (byte) 0, null)), javax.crypto.Cipher.DECRYPT_MODE);
		// PIN field 06123456FFFFFFFF xor PAN field 0000123456789012 gives 06122662A9876FED. The
		// PAN field takes the twelve digits that come before the final check digit 3.
		assertEquals("06122662A9876FED", GPMethods.bytesToHexString(pinBlock));
	}

	@Test
	public void icCardReadThenIssuerResponseIsWrittenBackOnce() throws Exception {
		Properties input = SimReader.input();
		input.setProperty("card.type", "ic");
		input.setProperty("card.track2", "6217001234567890=30122200000000000");
		input.setProperty("card.icdata", "8407A000000333010195050000000000");
		connect(input);
		// The amount is passed already as 12 digits and shows up in the EMV data under tag 9F02 as
		// 000000001234.
		swipe("000000001234", 60 * 1000);
		assertEquals("[30]", codes.toString());
		assertEquals(1, read.CardType);
		assertEquals("01", GPMethods.bytesToHexString(read.CardSerial));
		String ic = GPMethods.bytesToHexString(read.EmvDataInfo);
		// The EMV data keeps the simulator's leading 84 tag and adds the amount tag and a 9F26
		// entry of length 08.
		assertTrue(ic, ic.startsWith("8407A0000003330101") && ic.contains("9F0206000000001234") && ic.contains("9F2608"));
		// The first issuer response for the read is accepted with 0, and a second one is refused
		// with -1, so a response is written back only once.
		assertEquals(0, controller.ICTradeResponse("3030", "910A11223344556677883030"));
		assertEquals(-1, controller.ICTradeResponse("3030", "910A11223344556677883030"));
	}

	@Test
	public void readResultCodesFollowTheReadersAnswer() throws Exception {
		Properties input = SimReader.input();
		input.setProperty("card.type", "mag");
		input.setProperty("card.track2", "6222021234567890123=49122010000012345");
		connect(input);
		// Each case changes one input and checks the return value with the single code reported:
		// 31 comes with a null result, 32 for a track without '=', 33 for a non-numeric amount, 35
		// with no card type and a zero timeout, and 34 once the simulator is closed.
		assertNull(swipe("100", 30));
		assertEquals("[31]", codes.toString());
		input.setProperty("card.track2", "6222021234567890123");
		assertEquals(2, swipe("100", 30).Return_Result);
		assertEquals("[32]", codes.toString());
		assertEquals(3, swipe("1A", 30).Return_Result);
		assertEquals("[33]", codes.toString());
		input.remove("card.type");
		assertEquals(5, swipe("100", 0).Return_Result);
		assertEquals("[35]", codes.toString());
		reader.close();
		assertEquals(4, swipe("100", 30).Return_Result);
		assertEquals("[34]", codes.toString());
		// A 13-digit amount, one digit longer than the 12-digit amount used in the IC test, makes
		// the call return null.
		assertNull(swipe("1234567890123", 30));
	}

	@Test
	public void resetCancelsAWaitingRead() throws Exception {
		final Properties input = SimReader.input();
		connect(input);
		// The read runs on its own thread because swipe blocks until the reader answers. The test
		// thread yields until the simulator reports it is waiting, and only then resets.
		Thread read = new Thread() {
			public void run() {
				swipe("100", 60);
			}
		};
		read.start();
		while (!reader.isWaiting()) {
			Thread.yield();
		}
		// comm_reset ends the pending read, which reports code 32.
		controller.comm_reset();
		read.join();
		assertEquals("[32]", codes.toString());
	}

	/**
	 * Encrypts the clear key under its parent with DES and appends the clear key's check value,
	 * giving ciphertext hex followed by KCV hex.
	 */
	private static String under(byte[] parent, String clearKey) {
		byte[] key = GPMethods.str2bytes(clearKey);
		return GPMethods.bytesToHexString(TyReaderSimulator.des(parent, key, javax.crypto.Cipher.ENCRYPT_MODE))
				+ GPMethods.bytesToHexString(TyReaderSimulator.kcv(key));
	}

	@Test
	public void keysAreInjectedUnderTheirParentKeyAndCheckedByKcv() throws Exception {
		Properties input = SimReader.input();
		for (String k : new String[] { "main", "tdk", "pik", "mak" }) {
			input.remove("key." + k);
		}
		connect(input);
		DeviceAbility ability = ble.ability;
		// With the keys removed from the input there is no main key yet, so all three work keys
		// are rejected.
		assertFalse(ability.queryMainKeyUpdated());
		assertArrayEquals(new boolean[] { false, false, false }, ability.updateWorkKeys(null, "", under(new byte[16], "0123456789ABCDEF0123456789ABCDEF")));
		byte[] trans = GPMethods.str2bytes("0F0E0D0C0B0A09080706050403020100");
		// The transport key is loaded in clear and becomes the parent of the main key.
		assertTrue(ability.updateTransKey("0F0E0D0C0B0A09080706050403020100"));
		byte[] main = GPMethods.str2bytes("A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8");
		// Keeps only the 32-digit ciphertext of a key that differs in its last byte and replaces
		// its check value with 00000000, so the KCV check fails.
		assertFalse(ability.updateMainKey(under(trans, "A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B9").substring(0, 32) + "00000000"));
		assertTrue(ability.updateMainKey(under(trans, "A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8")));
		assertTrue(ability.queryMainKeyUpdated());
		String mak = "C1C2C3C4C5C6C7C8D1D2D3D4D5D6D7D8";
		// Work keys are wrapped under the main key; the second one is a single 8-byte key, and all
		// three are accepted.
		assertArrayEquals(new boolean[] { true, true, true }, ability.updateWorkKeys(
				under(main, "0102030405060708090A0B0C0D0E0F10"), under(main, "1112131415161718"), under(main, mak)));
		assertArrayEquals(new boolean[] { true, true, true }, ability.queryWorkKeysUpdated());
		byte[] data = GPMethods.str2bytes("0102030405");
		// The reader's MAC must equal the simulator's MAC under the clear MAK, which shows the MAK
		// was stored.
		assertEquals(GPMethods.bytesToHexString(TyReaderSimulator.mac(GPMethods.str2bytes(mak), data)),
				ability.calculateMac(data, (byte) 0).get("resultMac"));
		assertEquals(0, controller.updateWorkKeys(0, GPMethods.str2bytes(under(main, "2122232425262728")),
				GPMethods.str2bytes(under(main, mak)), null).Return_Result);
	}

	@Test
	public void aidAndRidUpdatesNeedTheirTags() throws Exception {
		connect(SimReader.input());
		// The third record has no 9F22 tag and is refused with -1, while the two complete records
		// return 0.
		assertEquals(0, controller.updateAIDorRID(0, "9F0608A000000333010101DF0101009F08020020"));
		assertEquals(0, controller.updateAIDorRID(1, "9F0605A0000003339F220101DF05083230323931323331"));
		assertEquals(-1, controller.updateAIDorRID(1, "9F0605A000000333DF0101"));
		// Only accepted records are stored, and the RID key is the 9F06 value A000000333 followed
		// by the 9F22 value 01.
		assertEquals("[A000000333010101]", reader.getAids().keySet().toString());
		assertEquals("[A00000033301]", reader.getRids().keySet().toString());
	}

	@Test
	public void slipsArePrintedInPartsAndReprinted() throws Exception {
		Properties input = SimReader.input();
		connect(input);
		DeviceAbility ability = ble.ability;
		SalesSlip slip = new SalesSlip();
		slip.setMerchantName("测试商户");
		slip.setMerchantNo("898310048990001");
		slip.setTerminalNo("12345678");
		slip.setOperatorNo("01");
		slip.setCardNo("6222021234567890123");
		slip.setCreditCompanyCode("CUP");
		slip.setAuthorizeNo("123456");
		slip.setReferenceNo("123456789012");
		slip.setBatchNo("000001");
		slip.setVoucherNo("000123");
		slip.setTradeAmount("1234");
		slip.setTransactionType("消费");
		assertTrue(ability.printSalesSlip(slip, (byte) 1));
		String printed = GPMethods.bytesToHexString(reader.getLastSlip());
		// The record starts with voucher number 000123 and then 01, the byte passed to
		// printSalesSlip. It holds the amount as tag 04 with six BCD bytes and the merchant number
		// as tag 42 with 15 ASCII bytes.
		assertTrue(printed, printed.startsWith("00012301") && printed.contains("0406000000001234")
				&& printed.contains("420F383938333130303438393930303031"));
		StringBuilder text = new StringBuilder();
		// 75 repeats of four characters give exactly 300 characters; 602 is two bytes per
		// character plus two more.
		while (text.length() < 300) {
			text.append("收银小票");
		}
		assertTrue(ability.printCustomSalesSlip((byte) 2, text.toString()));
		assertEquals(602, reader.getLastSlip().length);
		// A 40x2 white bitmap with one black pixel at the top-left.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 2, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.WHITE);
		bitmap.setPixel(0, 0, android.graphics.Color.BLACK);
		assertTrue(ability.printCustomSalesSlip((byte) 3, bitmap));
		// length 79, then 01 and a 78-byte BMP whose last row (the top one) starts with the black pixel
		String bmp = GPMethods.bytesToHexString(reader.getLastSlip());
		// 004F is the length 79, then 01, then the BMP header: BM, file size 4E = 78 and pixel
		// offset 3E = 62.
		assertEquals("004F" + "01" + "424D4E00000000000000" + "3E000000", bmp.substring(0, 34));
		// Each row is 5 bytes padded to 8, and the last stored row starts at BMP offset 70, i.e.
		// record offset 3 + 70 = 73. Its 7F byte has a single 0 bit, which is the black pixel.
		assertEquals("7FFF", bmp.substring(2 * 73, 2 * 75));
		assertTrue(ability.reprintSalesSlip());
		// Three print jobs plus one reprint give four.
		assertEquals(4, reader.getPrinted());
		assertEquals(0, ability.getAmountOfUnprinted());
		// With the paper out, a job is accepted but stays unprinted, and the second, shorter
		// record is refused.
		input.setProperty("printer.paper", "out");
		assertTrue(ability.printSalesSlip("0001240100021102"));
		assertEquals(1, ability.getAmountOfUnprinted());
		assertFalse(ability.printSalesSlip("00012401000511"));
		// Field 0 set to 1500 replaces the first four digits, and field 1 set to 4 makes the last
		// two digits 04. Value 9 for field 1 is refused, and a reset restores 1000300003.
		assertEquals("1000300003", ability.getPrinterParams());
		assertTrue(ability.setPrinterParams((byte) 0, "1500") && ability.setPrinterParams((byte) 1, 4));
		assertFalse(ability.setPrinterParams((byte) 1, 9));
		assertEquals("1500300004", ability.getPrinterParams());
		assertTrue(ability.resetPrinterParams());
		assertEquals("1000300003", ability.getPrinterParams());
	}

	@Test
	public void deviceDataIsReadAndUpdatedAndErrorsAreBroadcast() throws Exception {
		connect(SimReader.input());
		DeviceAbility ability = ble.ability;
		// Versions come back as the hex of their ASCII text.
		assertEquals(GPMethods.bytesToHexString("V1.0.3".getBytes()), ability.getDeviceVersion());
		assertEquals(GPMethods.bytesToHexString("H2.1".getBytes()), ability.getHardwareVersion());
		assertEquals("7114200001", ability.getDevicePN());
		assertEquals(85, ability.queryPower());
		// The TreeMap sorts the keys, so the map's text has a fixed order.
		assertEquals("{merchantNum=898310048990001, terminalNum=12345678}", new java.util.TreeMap<String, String>(ability.getMerTerNum()).toString());
		// 15 digits of merchant number followed by 8 characters of terminal number; the terminal
		// part reads back as ABCDEFGH.
		assertTrue(ability.updateMerTerNum("123456789012345ABCDEFGH"));
		assertEquals("ABCDEFGH", new String(controller.getMerchantTerminal().Return_TerID));
		assertTrue(ability.updateBatchFlowNum("000002000001"));
		assertEquals("000002000001", ability.getBatchFlowNum());
		// Reading an empty slot returns null and broadcasts an intent carrying the reader's status
		// 6A83.
		assertNull(ability.getUserDefinedInfo((byte) 1));
		android.content.Intent error = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("6A83", error.getStringExtra("ERROR_QUERYUSERDEFINEDINFO"));
		assertTrue(ability.updateUserDefinedInfo("CAFE", (byte) 1));
		assertEquals("CAFE", ability.getUserDefinedInfo((byte) 1));
		StringBuilder params = new StringBuilder("00000000E7E8A6EB");
		while (params.length() < 228) {
			params.append("0");
		}
		// A parameter block written in full reads back unchanged.
		assertTrue(ability.updateDeviceSubApplicationParams(params.toString()));
		assertEquals(params.toString(), ability.getDeviceSubApplicationParams());
		assertTrue(ability.setDeviceName("TY-71142") && ability.setDeviceMAC("00:11:22:AA:BB:CC"));
		// The MAC is stored without its colons.
		assertEquals("TY-71142 001122AABBCC", reader.getDeviceName() + " " + reader.getDeviceMac());
	}

	@Test
	public void userDefinedInfoIsSentWithItsLength() throws Exception {
		connect(SimReader.input());
		DeviceAbility ability = ble.ability;
		// Raw bytes are accepted as well as hex text and read back as hex.
		assertTrue(ability.updateUserDefinedInfo(new byte[] { 1, 2, 3 }, (byte) 2));
		assertEquals("010203", ability.getUserDefinedInfo((byte) 2));
	}

	@Test
	public void unInitReleasesTheReaderAndMayBeCalledAgain() throws Exception {
		connect(SimReader.input());
		DeviceAbility ability = ble.ability;
		// unInitDevice succeeds again when repeated; after the first call the device type is null
		// and the link is down.
		assertTrue(ability.unInitDevice());
		assertNull(ability.getDeviceType());
		assertFalse(ability.isDeviceConnected());
		assertTrue(ability.unInitDevice());
	}

	/** Runs a scan on its own thread, reports one reader found and lets the scan time pass. */
	private void discover(Runnable scan) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Thread thread = new Thread(scan);
		thread.start();
		// Waits for the scan under test to start discovery before faking the ACTION_FOUND
		// broadcast for the simulated reader.
		while (!adapter.isDiscovering()) {
			Thread.yield();
		}
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(SimReader.MAC)));
		// Advancing the main looper six seconds lets the 5000 ms of scanDevice run out, so the
		// scanning thread can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		thread.join();
	}

	@Test
	public void scansListTheReadersFound() throws Exception {
		connect(SimReader.input());
		final List<Object> found = new ArrayList<Object>();
		discover(new Runnable() {
			public void run() {
				for (BluetoothDevice device : ble.ability.scanDevice(5000)) {
					found.add(device.getAddress());
				}
			}
		});
		discover(new Runnable() {
			public void run() {
				ble.searchDevices(new DeviceSearchListener() {
					public void discoverOneDevice(DeviceInfo info) {
						found.add(info.identifier);
					}

					public void discoverComplete() {
						found.add("complete");
					}
				});
			}
		});
		// Both scan styles report the simulated reader once, and only searchDevices adds the
		// completion marker.
		assertEquals("[" + SimReader.MAC + ", " + SimReader.MAC + ", complete]", found.toString());
	}

	/**
	 * Only OnReadCard and OnReadCardErr record anything; these tests ignore every other callback.
	 */
	private class Listener implements CommandStateChangedListener {
		public void OnReadCard(CommandReturn info) {
			read = info;
		}

		public void OnReadCardErr(int code) {
			codes.add(code);
		}

		public void OnWaitingcard() {
		}

		public void OnWaitingPIN() {
		}

		public void OnWaitingOper() {
		}

		public void OnConnectErr() {
		}

		public void OnGetKsn(String ksn) {
		}

		public void OnGetCardNo(String cardNo) {
		}

		public void OnDevicePlug() {
		}

		public void OnDeviceUnPlug() {
		}

		public void OnDevicePresent() {
		}

		public void onDeviceUnPresent() {
		}

		public void OnNoAck() {
		}

		public void OnTimeout() {
		}

		public void OnCheckCRCErr() {
		}

		public void OnKeyError() {
		}

		public void OnPrinting() {
		}
	}
}
