/*
 * Places payment orders from several convenience screens and checks the order each one creates.
 * These are mobile and card top-ups, bank transfer, credit-card repayment and red envelopes. Each
 * case fills a screen and taps its button, then waits until `CreateOrder` shows `createorder`. It
 * then reads the order id from the `orderinfo` extra and flattens every shown text with `texts` to
 * compare against an expected sequence. The refusal cases check that a toast appears and no
 * screen, or no visible order, follows.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.AppTest;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_HomePage;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_Pay;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.ralnonia.swiper.RyxSwiperCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConvenienceOrdersTest extends AppTest {

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A null intent is replaced by an empty one, so screens that read extras still get an
		// Intent.
		return Robolectric.buildActivity(screen, intent == null ? new Intent() : intent).setup().get();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Every text the view shows, one after another. */
	private static String texts(View v) {
		// Any TextView, including buttons and edit fields, adds its text and a "|" separator.
		// Groups recurse over their children in order, and any other view adds nothing; a label
		// "收款人" followed by "李四" yields "收款人|李四|".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Taps the screen's button, opens the order it starts and waits for the server's order. */
	private CreateOrder order(Activity a, int button) {
		a.findViewById(button).performClick();
		CreateOrder order = next(a, CreateOrder.class);
		await(() -> order.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		return order;
	}

	private static int id(Activity order) {
		// The order id travels in the `orderinfo` extra of the confirming screen's intent.
		return ((OrderInfo) order.getIntent().getExtras().get("orderinfo")).getId();
	}

	private String shown(CreateOrder order) {
		return texts(order.findViewById(R.id.createorder));
	}

	/** A recharge screen once its denominations have come. */
	private <T extends BaseRecharge> T recharge(Class<T> screen, String no) {
		T a = open(screen, null);
		// The denomination text being non-empty shows the screen's list reply has been applied;
		// typing earlier could act on an empty screen.
		await(() -> ((TextView) a.findViewById(R.id.tv_money)).length() > 0);
		type(a, R.id.input1, no);
		return a;
	}

	@Test
	public void mobileTopUpShowsTheNumber() {
		MobileRecharge a = recharge(MobileRecharge.class, "13900139000");
		assertEquals("30元", ((TextView) a.findViewById(R.id.num)).getText().toString());
		CreateOrder order = order(a, R.id.bt_next);
		assertEquals(1, id(order));
		// The pattern fixes the amount, labels and phone number but accepts any digits as the
		// order number and any text after the paying account.
		assertTrue(shown(order), shown(order).matches("￥30.00\\|订单号\\|\\d+\\|支付说明\\|手机充值\\|充值手机号\\|13900139000\\|支付账户\\|" + PHONE + "\\|.*"));
	}

	@Test
	public void cardRechargeShowsTheCardNumber() {
		CreateOrder order = order(recharge(RefuelRecharge.class, "1000113200001234"), R.id.bt_next);
		assertEquals(34, id(order));
		assertTrue(shown(order), shown(order).contains("充值卡号|1000113200001234|"));
	}

	@Test
	public void shortNumbersAreRefusedBeforeAnyOrder() {
		// Ten digits, one short of the number above, is refused with a toast and no screen starts.
		MobileRecharge a = recharge(MobileRecharge.class, "1390013900");
		a.findViewById(R.id.bt_next).performClick();
		assertEquals("请输入要充值的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private TransferCardList transfer(String card, String name, String amount) {
		TransferCardList a = open(TransferCardList.class, null);
		type(a, R.id.et_cardno, card);
		type(a, R.id.et_name, name);
		type(a, R.id.money, amount);
		return a;
	}

	@Test
	public void paidTransferReachesThePayeeCard() {
		PreferenceUtil prefs = PreferenceUtil.getInstance(Robolectric.setupActivity(Activity.class));
		// A stored reader address and type are saved here so the payment step can use that reader,
		// and the property supplies the card data the simulated swipe reads.
		prefs.saveString("swiper_mac", "00:11:22:33:44:55");
		prefs.saveInt("swiper_type", RyxSwiperCode.DEVICE_DYNAMIC_BULETOOTH);
		System.setProperty("sim.card.track2", "6222021234567890=30121011234");
		try {
			CreateOrder order = order(transfer("6222600260001072444", "李四", "100"), R.id.bt_next);
			assertEquals(10, id(order));
			assertTrue(shown(order), shown(order).contains("收款人|李四|收款卡号|6222600260001072444|支付账户|" + PHONE));
			assertTrue(shown(order), shown(order).startsWith("￥100.00|"));
			ViewGroup view = (ViewGroup) order.findViewById(R.id.createorder);
			// The last child of the order view is the confirm control that starts `Swiper`.
			view.getChildAt(view.getChildCount() - 1).performClick();
			Swiper swiper = next(order, Swiper.class);
			await(() -> shadowOf(swiper).peekNextStartedActivity() != null);
			next(swiper, PaymentSuccessful.class);
		} finally {
			// The property is cleared even if an assertion fails, so later tests see no card
			// present.
			System.clearProperty("sim.card.track2");
		}
		// The sums assume each card began at 1000000, in hundredths of a yuan. Transferring "100"
		// moves 10000 from the swiped card to the payee card and leaves the user balance at 0.
		assertEquals(1000000 - 10000, (long) server.state.cardBalances.get("6222021234567890"));
		assertEquals(1000000 + 10000, (long) server.state.cardBalances.get("6222600260001072444"));
		assertEquals(0, user.balance);
		TransferCardList again = open(TransferCardList.class, null);
		ListView list = (ListView) again.findViewById(R.id.cardlist);
		await(() -> list.getAdapter().getCount() == 1);
		// A second visit lists the one saved payee, and picking it fills both card number and
		// name.
		list.performItemClick(null, 0, 0);
		assertEquals("6222600260001072444", ((EditText) again.findViewById(R.id.et_cardno)).getText().toString());
		assertEquals("李四", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
	}

	@Test
	public void amountsAreCheckedAsWhenReceivingMoney() {
		// Each pair is an input and its expected toast: empty, zero, three decimal places and an
		// eight-digit amount. The input doubles as the assertion message to name the failing case.
		String[][] cases = { { "", "金额不能为空" }, { "0", "金额必须大于零" }, { "1.234", "金额单位过小" }, { "12345678", "金额超限" } };
		for (String[] c : cases) {
			TransferCardList a = transfer("6222600260001072444", "李四", c[0]);
			a.findViewById(R.id.bt_next).performClick();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void creditCardRepaymentCarriesTheCard() {
		CreditCardList a = open(CreditCardList.class, null);
		type(a, R.id.et_cardno, "4367480012345678");
		type(a, R.id.et_name, "张三");
		type(a, R.id.money, "1000");
		CreateOrder order = order(a, R.id.bt_next);
		assertEquals(3, id(order));
		assertTrue(shown(order), shown(order).contains("还款信用卡卡号|4367480012345678|"));
		// An amount of "1000" is shown with a thousands separator as "￥1,000.00".
		assertTrue(shown(order), shown(order).startsWith("￥1,000.00|"));
	}

	private RedEnvelope_Scene_HomePage envelope(String mobile, String count, String amount) {
		RedEnvelope_Scene_HomePage a = open(RedEnvelope_Scene_HomePage.class, null);
		type(a, R.id.et_mobile, mobile);
		type(a, R.id.et_count, count);
		type(a, R.id.money, amount);
		return a;
	}

	@Test
	public void redEnvelopesGoToThePayScene() {
		// The payee must be a registered user for the single envelope to go through.
		server.state.addUser("13900139000", "x");
		CreateOrder order = order(envelope("13900139000", "", "8.88"), R.id.bt_next);
		assertEquals(41, id(order));
		assertTrue(shown(order), shown(order).contains("收款人|13900139000|"));
		// Leaving the phone empty and using the group button with a count places a different order
		// that shows the count.
		CreateOrder group = order(envelope("", "5", "20"), R.id.bt_group);
		assertEquals(42, id(group));
		assertTrue(shown(group), shown(group).contains("红包数量|5|"));

		// The group order keeps an intent aimed at the pay scene. Opening it with that intent
		// shows the greeting, the amount and "5 个红包".
		assertEquals(RedEnvelope_Scene_Pay.class.getName(), group.intent.getComponent().getClassName());
		RedEnvelope_Scene_Pay scene = open(RedEnvelope_Scene_Pay.class, group.intent);
		assertTrue(texts(scene.getWindow().getDecorView()).contains("恭喜发财，大吉大利|￥20.00|5 个红包|"));
	}

	@Test
	public void redEnvelopeToAStrangerIsRefused() {
		RedEnvelope_Scene_HomePage a = envelope("13700137000", "", "1");
		a.findViewById(R.id.bt_next).performClick();
		CreateOrder order = next(a, CreateOrder.class);
		// An unregistered number still opens the order screen, but it shows the toast and keeps
		// `createorder` hidden.
		await(() -> "收款人未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, order.findViewById(R.id.createorder).getVisibility());
	}
}
