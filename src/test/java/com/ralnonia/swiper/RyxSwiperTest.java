/*
 * Runs each reader type through RyxSwiper against simulated readers. The card is set through
 * sim.card.* system properties, which the tests read as the simulated reader's input, and every
 * listener callback lands in one queue that await scans by event code. connected builds, connects
 * and reads the KSN, and session then runs a magnetic read, a chip read and a write-back. The
 * @After hook clears the card properties and resets the shared CryptoUtils flag, so tests don't
 * see each other's state.
 */
package com.ralnonia.swiper;

import static com.ralnonia.swiper.RyxSwiperCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.cylalix.SimReader;
import com.cylalix.sim.TyReaderSimulator;
import com.ralnonia.swiper.beans.DeviceInfo;
import com.ralnonia.swiper.devs.whty.WhtyBlueToothAdapter;
import com.ralnonia.swiper.utils.CryptoUtils;
import com.ralnonia.swiper.utils.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each reader type through RyxSwiper against the simulated readers, with the card given as a setting. */
@RunWith(RobolectricTestRunner.class)
public class RyxSwiperTest {

	static final String MAC = "00:11:22:33:44:55";
	/**
	 * Track 2 with the card number before "=", as session's card_no check shows.
	 */
	static final String MAG = "6222021234567890=25121011234";
	static final String CHIP = "6217001234567890123=25122201234";
	static final String CHIP_DATA = "9F2608A1B2C3D4E5F607089F270180";
	static final String ISSUER = "910A01020304050607083030";

	/**
	 * Filled from the listener on whatever thread the reader answers on; a blocking queue lets
	 * await wait across threads.
	 */
	final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
	/**
	 * Swipe, download and write-back results all go to the same queue, so one await serves every
	 * kind of event.
	 */
	final IRyxSwiperListener rec = new IRyxSwiperListener() {
		public void onswiperResult(int code, Map<String, Object> data) {
			events.add(new Object[] { code, data });
		}

		public void ondownloadResult(int code, Map<String, Object> data) {
			events.add(new Object[] { code, data });
		}

		public void onWriteResult(int code, Map<String, Object> data) {
			events.add(new Object[] { code, data });
		}
	};

	@After
	public void noCard() {
		for (String k : new String[] { "track2", "track3", "insert", "seq", "icdata" })
			System.clearProperty("sim.card." + k);
		// CryptoUtils is a shared singleton, so its log number update flag is reset for the next
		// test.
		CryptoUtils.getInstance().setTransLogUpdate(true);
	}

	/** Waits for the event with this code, passing over the others; its data. */
	@SuppressWarnings("unchecked")
	Map<String, Object> await(int code) throws InterruptedException {
		// Each poll waits up to ten seconds; events with other codes are dropped, so an event
		// passed over here can't be awaited later.
		for (;;) {
			Object[] e = events.poll(10, TimeUnit.SECONDS);
			if (e == null) throw new AssertionError("no event " + code);
			if ((Integer) e[0] == code) return (Map<String, Object>) e[1];
		}
	}

	static void card(String track2, boolean insert) {
		System.setProperty("sim.card.track2", track2);
		System.setProperty("sim.card.insert", String.valueOf(insert));
		// A sequence number of "1" comes back in the read as icsernum "001".
		System.setProperty("sim.card.seq", "1");
		System.setProperty("sim.card.icdata", CHIP_DATA);
	}

	static Map<String, Object> trade(String amount) {
		Map<String, Object> m = new HashMap<>();
		m.put("buss_type", "Trade");
		m.put("order_id", "1234567890123456");
		m.put("amount", amount);
		return m;
	}

	/**
	 * Connect, KSN, a magnetic card, a chip card and write-back on one reader type, which answers
	 * the connect with this code and reports this dev_type.
	 */
	RyxSwiper session(int type, int connected, int devType) throws Exception {
		RyxSwiper swiper = connected(type, connected);

		card(MAG, false);
		swiper.swiperCard(trade("000000001234"));
		// The card number is track 2 up to the "=": "6222021234567890".
		assertEquals("6222021234567890", await(ACTION_GETCARDNO_SUCCESS).get("card_no"));
		Map<String, Object> mag = await(ACTION_SWIPER_SUCCESS);
		// card_type is "10" for a magnetic read and "11" for a chip read, with no ic_data on the
		// magnetic one.
		assertEquals("10", mag.get("card_type"));
		assertEquals(devType, mag.get("dev_type"));
		assertEquals("", mag.get("ic_data"));

		card(CHIP, true);
		swiper.swiperCard(trade("000000001234"));
		// The event between the chip insert and the read result depends on the reader type; see
		// chipEvent.
		await(chipEvent(type));
		Map<String, Object> chip = await(ACTION_SWIPER_SUCCESS);
		assertEquals("11", chip.get("card_type"));
		String ic = (String) chip.get("ic_data");
		// The trade amount "000000001234" must appear in tag 9F02 as six bytes, next to the card's
		// own data.
		assertTrue(ic, ic.contains("9F2608A1B2C3D4E5F60708") && ic.contains("9F0206000000001234"));
		// ic_data must end with tag 9F41 and eight hex digits.
		assertTrue(ic, ic.matches(".*9F4104[0-9A-F]{8}"));
		assertEquals("001", chip.get("icsernum"));
		assertNotEquals(mag.get("card_info"), chip.get("card_info"));

		swiper.icWriteBack("00", ISSUER);
		assertEquals(1, await(ACTION_SWIPE_IC_WRITEBACK).get("result"));
		return swiper;
	}

	static int chipEvent(int type) {
		// The two LanDi types report ACTION_CARDDATA_READER during a chip read; all the others
		// report ACTION_SWIPE_IC_READING.
		return type == DEVICE_LANDI_AUDIO || type == DEVICE_LANDI_BULETOOTH ? ACTION_CARDDATA_READER
				: ACTION_SWIPE_IC_READING;
	}

	@Test
	public void dynamicBluetooth() throws Exception {
		session(DEVICE_DYNAMIC_BULETOOTH, ACTION_BLUETOOTH_CONNECT_SUCCESS, 1792);
	}

	/** The card numbers and card_info of a magnetic and a chip read stay out of the reader log. */
	@Test
	public void cardDataStaysOutOfLog() throws Exception {
		// Debug logging is turned on so that any card data written to the log would show up in
		// ShadowLog.
		LogUtil.setLogdebug(true);
		for (int type : new int[] { DEVICE_DYNAMIC_BULETOOTH, DEVICE_NEWLAND_BULETOOTH }) {
			RyxSwiper swiper = connected(type);
			card(MAG, false);
			swiper.swiperCard(trade("000000001234"));
			String magInfo = (String) await(ACTION_SWIPER_SUCCESS).get("card_info");
			card(CHIP, true);
			swiper.swiperCard(trade("000000001234"));
			String chipInfo = (String) await(ACTION_SWIPER_SUCCESS).get("card_info");
			// Beyond the two card numbers, each card_info is checked from its fifth character on.
			for (ShadowLog.LogItem item : ShadowLog.getLogs())
				for (String secret : new String[] { "6222021234567890", "6217001234567890123", magInfo.substring(4),
						chipInfo.substring(4) })
					assertFalse(item.msg, String.valueOf(item.msg).contains(secret));
		}
	}

	@Test
	public void itronBluetooth() throws Exception {
		RyxSwiper swiper = session(DEVICE_AC_BULETOOTH, ACTION_BLUETOOTH_CONNECT_SUCCESS, 258);
		swiper.updateTerminalParams(1, 3, "319F0607A0000003330101");
		// The download result echoes the index passed to updateTerminalParams.
		assertEquals(3, await(ACTION_DOWNLOADRESULT_SUCCESS).get("index"));
	}

	/** The big-Bluetooth command set: its own card_info layout, with a PIN. */
	@Test
	public void itronBigBluetooth() throws Exception {
		// This property selects the simulator's big-Bluetooth command set; clearing it in finally
		// keeps other tests on the default set.
		System.setProperty("sim.itron.type", "1");
		try {
			RyxSwiper swiper = connected(DEVICE_AC_BULETOOTH);
			card(MAG, false);
			swiper.swiperCard(trade("000000000100"));
			Map<String, Object> read = await(ACTION_SWIPER_SUCCESS_WITHPIN);
			assertTrue(((String) read.get("card_info")).startsWith("FE00"));
			assertEquals(257, read.get("dev_type"));
		} finally {
			System.clearProperty("sim.itron.type");
		}
	}

	@Test
	public void itronAudioIc() throws Exception {
		session(DEVICE_AC_AUDIO_IC, ACTION_AUDIO_READY_SUCCESS, 4097);
	}

	@Test
	public void landiAudio() throws Exception {
		session(DEVICE_LANDI_AUDIO, ACTION_AUDIO_READY_SUCCESS, 512);
	}

	@Test
	public void landiBluetooth() throws Exception {
		session(DEVICE_LANDI_BULETOOTH, ACTION_BLUETOOTH_CONNECT_SUCCESS, 513);
	}

	@Test
	public void newlandBluetooth() throws Exception {
		RyxSwiper swiper = session(DEVICE_NEWLAND_BULETOOTH, ACTION_BLUETOOTH_CONNECT_SUCCESS, 768);
		swiper.disconnectSwiper();
		// Leftover events from the session are dropped so the following awaits see only events
		// from after the disconnect.
		events.clear();
		swiper.swiperCard(trade("000000001234"));
		// Once disconnected, a swipe fails at once instead of waiting for a card.
		assertEquals("设备未连接", await(ACTION_SWIPER_FAIL).get("errmessage"));
		// Reconnecting to the same MAC brings the reader back for a normal magnetic read.
		swiper.connectSwiper(MAC);
		await(ACTION_BLUETOOTH_CONNECT_SUCCESS);
		card(MAG, false);
		swiper.swiperCard(trade("000000001234"));
		assertEquals("10", await(ACTION_SWIPER_SUCCESS).get("card_type"));
	}

	/** A card whose track 2 carries no expiry date: the failed read is reported, swiped or inserted. */
	@Test
	public void newlandReadFailsReported() throws Exception {
		RyxSwiper swiper = connected(DEVICE_NEWLAND_BULETOOTH);
		// Track 2 ends at "=", so there is no expiry; the swiped and the inserted read fail with
		// different error texts.
		card("6222021234567890=", false);
		swiper.swiperCard(trade("000000001234"));
		assertTrue(String.valueOf(await(ACTION_SWIPER_FAIL).get("errmessage")).startsWith("消费处理异常"));
		card("6217001234567890123=", true);
		swiper.swiperCard(trade("000000001234"));
		assertTrue(String.valueOf(await(ACTION_SWIPER_FAIL).get("errmessage")).startsWith("emv交易失败"));
	}

	/** The mini audio reader has no chip slot: a chip card gets the demotion answer. */
	@Test
	public void itronAudioMini() throws Exception {
		RyxSwiper swiper = new RyxSwiper(RuntimeEnvironment.getApplication(), DEVICE_AC_AUDIO_MINI, rec);
		// The audio reader is connected with no address.
		swiper.connectSwiper(null);
		await(ACTION_AUDIO_READY_SUCCESS);
		card(MAG, false);
		swiper.swiperCard(trade("000000000100"));
		assertEquals("10", await(ACTION_SWIPER_SUCCESS).get("card_type"));
		card(CHIP, true);
		swiper.swiperCard(trade("000000000100"));
		assertEquals("IC卡请插卡!", await(ACION_SWIPER_DEMOTIONTRADE).get("demotionTrade"));
	}

	/** The TY reader through the com.cylalix stack and its simulated reader; it masks the PAN. */
	@Test
	public void tyBluetooth() throws Exception {
		// The Properties object stays shared with the attached simulator, so later setProperty
		// calls change the card it presents; closing it in finally frees it even if an assertion
		// fails.
		Properties input = SimReader.input();
		TyReaderSimulator reader = SimReader.attach(input);
		try {
			RyxSwiper swiper = new RyxSwiper(RuntimeEnvironment.getApplication(), DEVICE_TY_BULETOOTH, rec);
			swiper.connectSwiper(SimReader.MAC);
			await(ACTION_BLUETOOTH_CONNECT_SUCCESS);
			swiper.getKsn();
			assertFalse(String.valueOf(await(ACTION_GETKSN_SUCCESS).get("dev_ksn")).isEmpty());
			input.setProperty("card.type", "mag");
			input.setProperty("card.track2", MAG);
			swiper.swiperCard(trade("000000001234"));
			Map<String, Object> mag = await(ACTION_SWIPER_SUCCESS);
			assertEquals("10", mag.get("card_type"));
			assertEquals(1280, mag.get("dev_type"));
			assertTrue(((String) mag.get("card_info")).startsWith("FF00"));
			input.setProperty("card.type", "ic");
			input.setProperty("card.track2", CHIP);
			input.setProperty("card.icdata", CHIP_DATA);
			swiper.swiperCard(trade("000000001234"));
			Map<String, Object> chip = await(ACTION_SWIPER_SUCCESS);
			assertEquals("11", chip.get("card_type"));
			assertTrue(((String) chip.get("ic_data")).contains("9F0206000000001234"));
			swiper.icWriteBack("00", ISSUER);
			assertEquals(1, await(ACTION_SWIPE_IC_WRITEBACK).get("result"));
		} finally {
			reader.close();
		}
	}

	/** TY code 35 is the device's timeout: reported as such, not a restarted read. */
	@Test
	public void tyDeviceTimeout() throws Exception {
		RyxSwiper swiper = new RyxSwiper(RuntimeEnvironment.getApplication(), DEVICE_TY_BULETOOTH, rec);
		// The adapter callback is called directly with code 35; events.poll() does not wait, so
		// the timeout event must be queued before the call returns.
		new WhtyBlueToothAdapter(RuntimeEnvironment.getApplication(), swiper).OnReadCardErr(35);
		assertEquals(ACTION_SWIPER_TIMEOUT, events.poll()[0]);
	}

	/** A TY reader that holds no MAC key cannot compute the MAC: each read then fails instead of going silent. */
	@Test
	public void tyMacFailureFailsTheRead() throws Exception {
		Properties input = SimReader.input();
		// Without key.mak the simulated reader holds no MAC key; each read still reports its card
		// number before it fails.
		input.remove("key.mak");
		TyReaderSimulator reader = SimReader.attach(input);
		try {
			RyxSwiper swiper = new RyxSwiper(RuntimeEnvironment.getApplication(), DEVICE_TY_BULETOOTH, rec);
			swiper.connectSwiper(SimReader.MAC);
			await(ACTION_BLUETOOTH_CONNECT_SUCCESS);
			swiper.getKsn();
			await(ACTION_GETKSN_SUCCESS);
			input.setProperty("card.type", "mag");
			input.setProperty("card.track2", MAG);
			swiper.swiperCard(trade("000000001234"));
			await(ACTION_GETCARDNO_SUCCESS);
			await(ACTION_SWIPER_FAIL);
			input.setProperty("card.type", "ic");
			input.setProperty("card.track2", CHIP);
			input.setProperty("card.icdata", CHIP_DATA);
			swiper.swiperCard(trade("000000001234"));
			await(ACTION_GETCARDNO_SUCCESS);
			await(ACTION_SWIPER_FAIL);
		} finally {
			reader.close();
		}
	}

	/** NewLand searches by classic discovery and reports each device found once. */
	@Test
	public void newlandSearch() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		RyxSwiper swiper = new RyxSwiper(RuntimeEnvironment.getApplication(), DEVICE_NEWLAND_BULETOOTH, rec);
		final List<DeviceInfo> found = new ArrayList<>();
		swiper.searchBlueDevs(new IRyxDevSearchListener() {
			public void discoverOneDevice(DeviceInfo dev) {
				found.add(dev);
			}

			public void discoverComplete() {
			}

			public void disConnected() {
			}
		});
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(device).setName("C-ME15");
		Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		// The same found-device broadcast is sent twice, yet only one device may be reported.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Broadcasts reach their receivers only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, found.size());
		assertEquals("C-ME15", found.get(0).name);
		assertEquals(MAC, found.get(0).identifier);
	}

	/** A device found while no search runs (another app scanning) is passed over. */
	@Test
	public void newlandFoundBeforeSearch() {
		// No search is started, so the found-device broadcast must produce no event.
		new RyxSwiper(RuntimeEnvironment.getApplication(), DEVICE_NEWLAND_BULETOOTH, rec);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		RuntimeEnvironment.getApplication()
				.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
	}

	RyxSwiper connected(int type) throws InterruptedException {
		return connected(type, ACTION_BLUETOOTH_CONNECT_SUCCESS);
	}

	/** A reader of this type connected (it answers with this code) and its KSN read. */
	RyxSwiper connected(int type, int code) throws InterruptedException {
		RyxSwiper swiper = new RyxSwiper(RuntimeEnvironment.getApplication(), type, rec);
		// Every reader type here is connected to the same fixed MAC.
		swiper.connectSwiper(MAC);
		await(code);
		swiper.getKsn();
		assertFalse(String.valueOf(await(ACTION_GETKSN_SUCCESS).get("dev_ksn")).isEmpty());
		return swiper;
	}

	/**
	 * The Bluetooth types with the same connect and no-card behaviour; TY and XGD are not among
	 * them.
	 */
	static final int[] BLUETOOTH = { DEVICE_DYNAMIC_BULETOOTH, DEVICE_AC_BULETOOTH, DEVICE_LANDI_BULETOOTH,
			DEVICE_NEWLAND_BULETOOTH };

	/** A chip card swiped gets the demotion answer from each reader, not a magnetic read. */
	@Test
	public void chipCardSwipedIsDemoted() throws Exception {
		// insert is false, so the chip card is swiped rather than inserted.
		card(CHIP, false);
		for (int type : BLUETOOTH) {
			connected(type).swiperCard(trade("000000000100"));
			assertEquals("IC卡请插卡!", await(ACION_SWIPER_DEMOTIONTRADE).get("demotionTrade"));
		}
	}

	/** No card in time: a timeout, or LanDi's reader error. */
	@Test
	public void noCardTimesOut() throws Exception {
		// No card is set here, because the @After hook cleared it, so each read runs out of time.
		for (int type : BLUETOOTH) {
			connected(type).swiperCard(trade("000000000100"));
			if (type == DEVICE_LANDI_BULETOOTH)
				assertEquals("等待刷卡超时", await(ACION_SWIPER_COMMON_ERROR).get("msg"));
			else
				await(ACTION_SWIPER_TIMEOUT);
		}
	}

	/**
	 * The amount reaches the chip's 9F02 in cents; a balance query sends none; LanDi's chip read
	 * takes only the 12-digit form.
	 */
	@Test
	public void amountFormats() throws Exception {
		card(CHIP, true);
		RyxSwiper dynamic = connected(DEVICE_DYNAMIC_BULETOOTH);
		Map<String, Object> query = trade("000000001234");
		query.put("buss_type", "BankCardBalance");
		dynamic.swiperCard(query);
		// A balance query carries no amount, so 9F02 holds all zeros.
		assertTrue(((String) await(ACTION_SWIPER_SUCCESS).get("ic_data")).contains("9F0206000000000000"));
		RyxSwiper newland = connected(DEVICE_NEWLAND_BULETOOTH);
		// NewLand pads a short amount to twelve digits: "1234" becomes 000000001234 in 9F02.
		newland.swiperCard(trade("1234"));
		assertTrue(((String) await(ACTION_SWIPER_SUCCESS).get("ic_data")).contains("9F0206000000001234"));
		RyxSwiper landi = connected(DEVICE_LANDI_BULETOOTH);
		landi.swiperCard(trade("1234"));
		// LanDi accepts only the twelve-digit form and fails the read on "1234".
		assertEquals("金额格式错误", await(ACTION_SWIPER_FAIL).get("errmessage"));
	}

	/** The swipe freezes the transaction log number for the trade request; disconnecting runs it on. */
	@Test
	public void logNumberRunsOnAfterDisconnect() throws Exception {
		card(MAG, false);
		RyxSwiper swiper = connected(DEVICE_LANDI_BULETOOTH);
		swiper.swiperCard(trade("000000000100"));
		await(ACTION_SWIPER_SUCCESS);
		String logNo = CryptoUtils.getInstance().getTransLogNo();
		// After the swipe the log number stays the same from one call to the next.
		assertEquals(logNo, CryptoUtils.getInstance().getTransLogNo());
		swiper.disconnectSwiper();
		// Disconnecting lets the log number change again.
		assertNotEquals(logNo, CryptoUtils.getInstance().getTransLogNo());
	}
}
