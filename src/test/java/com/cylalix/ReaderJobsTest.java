package com.cylalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cylalix.device.facade.SettingsStore;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.ryxposapi.CommandController;
import com.cylalix.ryxposapi.CommandReturn;
import com.cylalix.ryxposapi.CommandStateChangedListener;
import com.cylalix.ryxposapi.bluetooth.BLECommandController;
import com.cylalix.sim.TyReaderSimulator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The TY reader jobs through CommandController / BLECommandController and a simulated reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> codes = new ArrayList<Integer>();
	private CommandReturn read;
	private TyReaderSimulator reader;
	private BLECommandController ble;
	private CommandController controller;

	private CommandController connect(Properties input) throws Exception {
		reader = SimReader.attach(input);
		controller = new CommandController(context, new Listener());
		ble = BLECommandController.GetInstance(context, null);
		assertEquals(0, ble.openDevice(SimReader.MAC));
		return controller;
	}

	@After
	public void off() {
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
		while (subApp.length() < 228) {
			subApp.append('0');
		}
		input.setProperty("subapp", subApp.toString());
		connect(input);
		assertTrue(ble.isConnected());
		assertEquals(3, SettingsStore.getMacRandomLength());
		assertEquals(5, SettingsStore.getSlot3());
		assertEquals(2, SettingsStore.getSlot8());
		ble.closeDevice();
		assertFalse(ble.isConnected());
		assertEquals(-1, BLECommandController.GetInstance(context, null).openDevice("not a mac"));
	}

	@Test
	public void ksnIsSerialPlusCsnAndMacIsComputedByTheReader() throws Exception {
		connect(SimReader.input());
		assertEquals("54590100000123450A1B2C3D", GPMethods.bytesToHexString(controller.Get_PsamNo().Return_PSAMNo));
		byte[] data = "6222021234567890123D4912".getBytes();
		byte[] mac = TyReaderSimulator.mac(TyReaderSimulator.hex("77777777777777778888888888888888"), data);
		CommandReturn r = controller.Get_MAC(0, 0, new byte[] { 0, 0, 1 }, data);
		assertEquals(0, r.Return_Result);
		assertEquals(GPMethods.bytesToHexString(mac).substring(0, 8), GPMethods.bytesToHexString(r.Return_PSAMMAC));
		assertEquals(8, controller.Get_PsamRandom(8).Return_PSAMRandom.length);
	}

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
