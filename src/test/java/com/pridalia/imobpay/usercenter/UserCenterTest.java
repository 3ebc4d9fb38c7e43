/*
 * Exercises the user-center screens against the stub backend: binding a bank card, a trade's fund
 * flow and payout card change, withdrawing and paying an order from the account balance. Each test
 * signs in through AppTest.signIn, seeds or edits server.state directly, then drives the screens
 * and checks the state the backend left. Screens that open other screens are followed by building
 * the started intent with pickOnScreen and feeding its result back through receiveResult. Dialog
 * lists are found in the view tree by list and clicked by pickInDialog.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.AppTest;
import com.pridalia.imobpay.BackendTest;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.TradeDetailInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

public class UserCenterTest extends BackendTest {

	/** The list shown by the latest dialog, or by a list screen once its reply is in. */
	public static ListView list(View root) {
		// Depth-first search in child order, returning the first ListView found, or null when the
		// tree holds none; a leaf view ends the loop at once because the instanceof check fails.
		if (root instanceof ListView) {
			return (ListView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView lv = list(((ViewGroup) root).getChildAt(i));
			if (lv != null) {
				return lv;
			}
		}
		return null;
	}

	/**
	 * Assumes a dialog is showing and holds a list; otherwise d or lv is null and the call throws.
	 */
	public static void pickInDialog(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = list(d.getWindow().getDecorView());
		// The rows are populated from the adapter first, so performItemClick has a row at this
		// position to act on.
		shadowOf(lv).populateItems();
		shadowOf(lv).performItemClick(position);
	}

	/** Opens a list screen from its starting intent, waits for its reply and picks a row; returns its result. */
	Intent pickOnScreen(Intent started, int position) throws Exception {
		// The class is looked up from the intent's component, so the started intent must name its
		// activity explicitly; passing the intent itself hands its extras to the new screen.
		Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				started).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.lv_list);
		// The list gets its adapter only once the backend reply has arrived.
		await(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(position);
		// The caller passes this result intent to the opener through receiveResult.
		return shadowOf(screen).getResultIntent();
	}

	@Test
	public void bindACardAndSeeItListed() throws Exception {
		State.User u = AppTest.signIn(server);
		BankCardInfo card = new BankCardInfo();
		card.setAccountNo("6228 4800 1234 5678 9");
		WithdrawBankInfoAdd add = Robolectric.buildActivity(WithdrawBankInfoAdd.class,
				new Intent().putExtra("bankCardInfo", card).putExtra("usertype", "00")).setup().get();
		add.findViewById(R.id.tv_bank).performClick();
		Intent bank = pickOnScreen(shadowOf(add).getNextStartedActivity(), 1); // 中国农业银行
		// The intent names SelectBank so the result matches the screen the add form started.
		shadowOf(add).receiveResult(new Intent(add, SelectBank.class), Activity.RESULT_OK, bank);
		add.findViewById(R.id.tv_province).performClick();
		// Picking a province opens the city dialog, so the next pickInDialog works on that newer
		// dialog.
		pickInDialog(2); // 广东省，随后 城市
		pickInDialog(1); // 深圳市
		assertEquals("深圳市", ((TextView) add.findViewById(R.id.tv_city)).getText().toString());
		add.findViewById(R.id.tv_branch).performClick();
		Intent branch = pickOnScreen(shadowOf(add).getNextStartedActivity(), 0);
		shadowOf(add).receiveResult(new Intent(add, SelectSubBranch.class), Activity.RESULT_OK, branch);
		add.findViewById(R.id.bt_next).performClick();
		await(add::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The signed-in user already holds a card at index 0, so the new card is appended at index
		// 1.
		assertEquals("中国农业银行", u.bankCards.get(1).bankName);
		WithdrawListActivity cards = Robolectric.buildActivity(WithdrawListActivity.class).setup().get();
		ListView lv = (ListView) cards.findViewById(R.id.lv_list);
		await(() -> lv.getAdapter() != null);
		// The row shows the bank name and the last four digits of the account: "6228 4800 1234
		// 5678 9" ends in 6789.
		assertEquals("中国农业银行 尾号6789", lv.getAdapter().getItem(1));
	}

	@Test
	public void fundFlowAndPayoutToAnotherCard() {
		State.User u = AppTest.signIn(server);
		// A second card for the payout to move to.
		State.Card other = new State.Card();
		other.id = "02";
		other.account = "6217000011112222333";
		other.bankId = "105";
		other.bankName = "中国建设银行";
		u.bankCards.add(other);
		// A paid order whose payout to the user's first card has status "23", which the row
		// comment marks as returned.
		State.Order o = new State.Order();
		o.orderId = "0000000000000001";
		o.transLogNo = "000123";
		o.amount = o.realAmount = 5000;
		o.paid = true;
		o.user = u;
		o.outAccount = u.bankCards.get(0).account;
		o.outStatus = "23"; // 出款 被 退回
		server.state.orders.put(o.orderId, o);

		BMIncomeAndExpenditureDetails2 trades = Robolectric.buildActivity(BMIncomeAndExpenditureDetails2.class).setup().get();
		ListView lv = (ListView) trades.findViewById(R.id.lv_list);
		await(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(0);
		// The trade row click starts FundActivity; building it from that intent carries the
		// trade's extras.
		FundActivity fund = Robolectric.buildActivity(FundActivity.class, shadowOf(trades).getNextStartedActivity()).setup().get();
		View change = fund.findViewById(R.id.btn_fund_changecard);
		// The change-card button becomes visible only after the backend's answer is in.
		await(() -> change.getVisibility() == View.VISIBLE);

		change.performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && list(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
		pickInDialog(0); // 原卡：提交 前 就 被 拒
		fund.findViewById(R.id.btn_fund_submit).performClick();
		// The original card is refused at once on the device, so the toast is read without
		// waiting.
		assertEquals("请更换银行卡!", ShadowToast.getTextOfLatestToast());
		fund.findViewById(R.id.fund_banklist).performClick();
		pickInDialog(1);
		fund.findViewById(R.id.btn_fund_submit).performClick();
		await(fund::isFinishing);
		// After the second submit the backend moved the payout to the other card and set the
		// status to "00".
		assertEquals(other.account, o.outAccount);
		assertEquals("00", o.outStatus);
	}

	/** The fund flow of a trade whose steps the backend answers as the given resultBean. */
	FundActivity fundFlow(String resultBean) {
		AppTest.signIn(server);
		// The stub answers every step query with the given JSON wrapped as {"resultBean": ...} in
		// the data field; an empty TradeDetailInfo is enough to start the screen.
		server.on("GetBalanceStep.Req", true, (req, reply) -> reply.put("data", "{\"resultBean\":" + resultBean + "}"));
		return Robolectric.buildActivity(FundActivity.class, new Intent().putExtra("detailInfo", new TradeDetailInfo())).setup().get();
	}

	@Test
	public void acceptedFundsGoOnToThePayout() {
		FundActivity fund = fundFlow("[{\"step\":\"consume\",\"status\":\"00\",\"desc\":\"交易成功\"},"
				+ "{\"step\":\"accept\",\"status\":\"9\",\"desc\":\"资金已受理\"},"
				+ "{\"step\":\"out\",\"status\":\"00\",\"desc\":\"已出款至 尾号4455\"}]");
		TextView out = (TextView) fund.findViewById(R.id.fund_outcontentid);
		await(() -> "已出款至 尾号4455".equals(out.getText().toString()));
	}

	@Test
	public void tradeWithoutStepsIsReported() {
		// A resultBean of null leaves the screen without steps, which it reports by toast.
		fundFlow("null");
		await(() -> "订单存在问题!!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withdrawWithThePassword() {
		State.User u = AppTest.signIn(server);
		u.balance = 10000;
		BankCardInfo card = new BankCardInfo();
		card.setAccountNo(u.bankCards.get(0).account);
		card.setCardIdx("01");
		WithdrawEnterPassword w = Robolectric.buildActivity(WithdrawEnterPassword.class,
				new Intent().putExtra("bankCardInfo", card)).setup().get();
		((EditText) w.findViewById(R.id.et_amount)).setText("30.50");
		((EditText) w.findViewById(R.id.et_password)).setText("000000");
		w.findViewById(R.id.bt_next).performClick();
		await(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) w.findViewById(R.id.et_password)).setText("123456");
		w.findViewById(R.id.bt_next).performClick();
		await(w::isFinishing);
		// The amount "30.50" is 3050 in cents, so 10000 - 3050 leaves 6950; the first, wrong
		// password moved nothing.
		assertEquals(6950, u.balance);
	}

	@Test
	public void payAnOrderFromTheAccount() {
		State.User u = AppTest.signIn(server);
		u.balance = 10000;
		State.User payee = server.state.addUser("13900001111", "x");
		State.Order o = new State.Order();
		o.orderId = "0000000000000001";
		o.amount = 2000;
		// realAmount is what the payer is charged and amount what the payee receives.
		o.realAmount = 2010;
		o.user = u;
		// The order's desc holds the payee's mobile number, which names the receiving account.
		o.desc = payee.mobileNo;
		server.state.orders.put(o.orderId, o);
		OrderInfo info = new OrderInfo(8, "账户转账", "0001", "0008");
		info.setOrderId(o.orderId);
		info.setRealAmt("2010");
		WithdrawEnterPassword w = Robolectric.buildActivity(WithdrawEnterPassword.class,
				new Intent().putExtra("PassType", "pay").putExtra("orderinfo", info)).setup().get();
		// The screen shows realAmt 2010 in cents as yuan: ￥20.10.
		assertEquals("￥20.10", ((EditText) w.findViewById(R.id.et_amount)).getText().toString());
		((EditText) w.findViewById(R.id.et_password)).setText("123456");
		w.findViewById(R.id.bt_next).performClick();
		await(w::isFinishing);
		assertEquals(8886, shadowOf(w).getResultCode());
		// The payer loses realAmount (10000 - 2010 = 7990), while the payee gains amount, 2000.
		assertEquals(7990, u.balance);
		assertEquals(2000, payee.balance);
		assertTrue(o.paid);
	}
}
