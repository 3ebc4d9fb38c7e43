/*
 * Pays and queries through the simulated card reader and checks balances and order records in the
 * stub backend. Before each test a reader address and type are saved; after each test the card
 * properties are cleared, so a run presents a card only while its properties are set. `impay`
 * opens the receive-money screen and `pay` confirms the order and waits for `Swiper` to move on.
 * The tests cover a swiped card, a chip card, a refused amount, Q coin orders and a balance query
 * that first has to find a reader.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.AppTest;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.ralnonia.swiper.RyxSwiperCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

public class ConvenienceTest extends AppTest {

	private static final String PAN = "6222021234567890";

	@Before
	public void rememberReader() {
		PreferenceUtil prefs = PreferenceUtil.getInstance(Robolectric.setupActivity(android.app.Activity.class));
		prefs.saveString("swiper_mac", "00:11:22:33:44:55");
		prefs.saveInt("swiper_type", RyxSwiperCode.DEVICE_DYNAMIC_BULETOOTH);
	}

	@After
	public void removeCard() {
		System.clearProperty("sim.card.track2");
		System.clearProperty("sim.card.insert");
	}

	private ImPayActivity impay(String amount) {
		ImPayActivity impay = Robolectric.buildActivity(ImPayActivity.class,
				new Intent().putExtra("ImPayType", "immuch")).setup().get();
		// A filled username shows the payee lookup reply has arrived before the amount is typed.
		await(() -> ((TextView) impay.findViewById(R.id.username)).length() > 0);
		// Only a shanfu start lists the user's cards; here the one reply is the payee lookup.
		assertEquals(View.GONE, impay.findViewById(R.id.pay_banklist).getVisibility());
		((EditText) impay.findViewById(R.id.money)).setText(amount);
		impay.findViewById(R.id.bt_next).performClick();
		return impay;
	}

	/** Confirms the order and pays it with the card the run presents; returns the next screen's extras. */
	private Swiper pay(CreateOrder order) {
		await(() -> order.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		ViewGroup view = (ViewGroup) order.findViewById(R.id.createorder);
		// The last child of the order view confirms the order and starts `Swiper`.
		view.getChildAt(view.getChildCount() - 1).performClick();
		Swiper swiper = next(order, Swiper.class);
		await(() -> shadowOf(swiper).peekNextStartedActivity() != null);
		return swiper;
	}

	@Test
	public void receiveMoneyFromACard() {
		System.setProperty("sim.card.track2", PAN + "=30121011234");
		CreateOrder order = next(impay("100"), CreateOrder.class);
		Swiper swiper = pay(order);
		PaymentSuccessful done = next(swiper, PaymentSuccessful.class);
		assertNull(done.getIntent().getStringExtra("showunplugin"));
		State.Order paid = server.state.orders.values().iterator().next();
		assertTrue(paid.paid);
		// Receiving "100" charges the card 10100 while the user's balance rises by 10000, and the
		// card's fall, from a start of 1000000, equals the charged amount.
		assertEquals(10100, paid.realAmount);
		assertEquals(10000, user.balance);
		assertEquals(1000000 - 10100, (long) server.state.cardBalances.get(PAN));
		done.findViewById(R.id.bt_next).performClick();
		// The success screen's result is fed back to `Swiper` by hand, and the test checks the
		// code it then sets.
		shadowOf(swiper).receiveResult(done.getIntent(), 8885, null);
		assertEquals(8886, shadowOf(swiper).getResultCode());
	}

	@Test
	public void chipCardGetsTheIssuerDataWrittenBack() {
		System.setProperty("sim.card.track2", PAN + "=30122011234");
		// With the insert property set the reader treats the card as a chip card, and the success
		// screen gets "show" for `showunplugin`; a swipe leaves it absent.
		System.setProperty("sim.card.insert", "true");
		Swiper swiper = pay(next(impay("50"), CreateOrder.class));
		PaymentSuccessful done = next(swiper, PaymentSuccessful.class);
		assertEquals("show", done.getIntent().getStringExtra("showunplugin"));
	}

	@Test
	public void zeroAmountIsRefused() {
		ImPayActivity impay = impay("0");
		assertEquals("付款金额必须大于零", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(impay).getNextStartedActivity());
	}

	@Test
	public void qCoinOrder() {
		QCoinRecharge qcoin = Robolectric.setupActivity(QCoinRecharge.class);
		await(() -> ((TextView) qcoin.findViewById(R.id.tv_money)).length() > 0);
		// The first denomination, ￥10.00, becomes a `realAmount` of 1000, and the order
		// description starts with that amount and the typed account.
		assertEquals("￥10.00", ((TextView) qcoin.findViewById(R.id.tv_money)).getText().toString());
		((EditText) qcoin.findViewById(R.id.input1)).setText("123456");
		qcoin.findViewById(R.id.bt_next).performClick();
		CreateOrder order = next(qcoin, CreateOrder.class);
		await(() -> order.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		OrderInfo info = (OrderInfo) order.getIntent().getSerializableExtra("orderinfo");
		assertEquals(18, info.getId());
		State.Order placed = server.state.orders.get(info.getOrderId());
		assertEquals(1000, placed.realAmount);
		assertTrue(placed.desc.startsWith("GAME4980|1000|123456|"));
	}

	@Test
	public void qCoinListWithoutEntriesTakesNoOrder() {
		// The list request is answered with an empty object; once `qcoinlistJson` is set the
		// screen has handled it, and pressing next then starts nothing.
		server.on("GetGameMoney.Req", true, (req, reply) -> reply.put("data", "{}"));
		QCoinRecharge qcoin = Robolectric.setupActivity(QCoinRecharge.class);
		await(() -> qcoin.qcoinlistJson != null);
		((EditText) qcoin.findViewById(R.id.input1)).setText("123456");
		qcoin.findViewById(R.id.bt_next).performClick();
		assertNull(shadowOf(qcoin).getNextStartedActivity());
	}

	@Test
	public void balanceQueryWithAReaderFoundBySearch() {
		System.setProperty("sim.card.track2", PAN + "=30121011234");
		server.state.cardBalances.put(PAN, 123456L);
		// An empty saved address forces `Swiper` to search for a reader.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).saveString("swiper_mac", "");
		ConvenienceServices menu = Robolectric.setupActivity(ConvenienceServices.class);
		GridView grid = (GridView) menu.findViewById(R.id.menus);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Swiper swiper = next(menu, Swiper.class);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setName("P27-0001");
		// Announcing a found device stands in for discovery. The balance 123456 is then shown as
		// "￥1,234.56", and the found device's address replaces the saved one.
		swiper.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		await(() -> "卡内余额：￥1,234.56".equals(((TextView) swiper.findViewById(R.id.tv_status)).getText().toString()));
		assertEquals("00:11:22:33:44:66", PreferenceUtil.getInstance(swiper).getString("swiper_mac", ""));
	}
}
