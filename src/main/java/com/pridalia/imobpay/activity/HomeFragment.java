/*
 * Shows the logged-in user's balance, today's trade amount and card lists, and sends taps on its
 * entries to payment, withdrawal and card screens. Requests go out through the hosting activity's
 * FragmentListener.doDataRequest, and replies come back through send with a result code. Balance
 * and trade amount share code 11, so the field action records which request is pending and decides
 * how a reply is read. Each handled reply sends the next request, so one onResume drives the whole
 * chain, and the parsed debit cards stay in bankcardlist for the receive button.
 */
package com.pridalia.imobpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.authentication.SeniorCreditList;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.convenience.ImPayActivity;
import com.pridalia.imobpay.inteface.FragmentListener;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.usercenter.Login;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;
import com.ralnonia.swiper.utils.MoneyEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页：余额、今日交易额、储蓄卡与信用卡列表，收款（含 大额、超额、我要收款）、提现、高级认证 入口
 * 请求 依次 发出（余额→今日交易额→储蓄卡→信用卡），上一个 返回 后 再发 下一个
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Result codes that send switches on; they must match the codes passed to send for these
	 * replies.
	 */
	final int CARDBALANCE_SUCCESS = 11;
	final int CAN_WITHDRAW = 14;
	final int SHOW_CARD_LIST = 10001, SHOW_CreditCARD_LIST = 10002;
	View view;
	TextView tv_balance, tv_daytradeamt, tv_debitcards, tv_creditcards;
	/** 正在 等待 返回 的 请求 */
	String action;
	/**
	 * Debit cards from the last card list reply, refilled on each reply; its first card is the
	 * default account for receiving.
	 */
	ArrayList<BankCardInfo> bankcardlist = new ArrayList<BankCardInfo>();

	/**
	 * Returns this same fragment; no new instance is made.
	 */
	public HomeFragment getInstance() {
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment, container, false);
		tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		tv_daytradeamt = (TextView) view.findViewById(R.id.tv_daytradeamt);
		tv_debitcards = (TextView) view.findViewById(R.id.tv_debitcards);
		tv_creditcards = (TextView) view.findViewById(R.id.tv_creditcards);
		view.findViewById(R.id.tv_receive).setOnClickListener(this);
		view.findViewById(R.id.tv_immuch).setOnClickListener(this);
		view.findViewById(R.id.tv_imsuper).setOnClickListener(this);
		view.findViewById(R.id.tv_imfree).setOnClickListener(this);
		view.findViewById(R.id.tv_withdraw).setOnClickListener(this);
		view.findViewById(R.id.tv_senior).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The chain starts only when a user is logged in, and it starts again on every resume.
		if (PridaliaAppData.getInstance(getActivity()).isLogin()) {
			request("Balance");
		}
	}

	void request(String data) {
		// Set before sending so that the reply handled in send is matched to this request; a later
		// request overwrites it.
		action = data;
		((FragmentListener) getActivity()).doDataRequest(data);
	}

	@Override
	public void onClick(View v) {
		// Any button tapped while logged out opens Login instead of its own action.
		if (!PridaliaAppData.getInstance(getActivity()).isLogin()) {
			startActivity(new Intent(getActivity(), Login.class));
			return;
		}
		switch (v.getId()) {
		case R.id.tv_receive: // 收款：有 储蓄卡 时 闪付 到 该卡
			Intent intent = new Intent(getActivity(), ImPayActivity.class);
			// With no cards loaded, for example before the card reply has arrived, the screen
			// opens as imlittle with no account.
			if (bankcardlist.size() > 0) {
				intent.putExtra("ImPayType", "shanfu");
				intent.putExtra("accountNo", bankcardlist.get(0).getAccountNo());
				intent.putExtra("bankcardlist", bankcardlist);
			} else {
				intent.putExtra("ImPayType", "imlittle");
			}
			startActivity(intent);
			break;
		case R.id.tv_immuch: // 大额、超额、我要收款：类型 在 布局 的 tag 里
		case R.id.tv_imsuper:
		case R.id.tv_imfree:
			// The pay type is the view's tag, so each of these three views needs a String tag in
			// the layout; a tag of another type throws ClassCastException here.
			startActivity(new Intent(getActivity(), ImPayActivity.class).putExtra("ImPayType", (String) v.getTag()));
			break;
		case R.id.tv_withdraw:
			// The reply comes back to send as CAN_WITHDRAW, which opens the withdraw list.
			request("Withdraw");
			break;
		case R.id.tv_senior:
			startActivity(new Intent(getActivity(), SeniorCreditList.class));
			break;
		}
	}

	/** MainFragmentActivity 把 请求 结果 交给 首页 */
	public void send(int what, PridaLiaResult result) {
		// A parse error is only logged: views keep their old text and the next request in the
		// chain is not sent.
		try {
			switch (what) {
			case CARDBALANCE_SUCCESS: // 余额 与 今日交易额 共用 11
				// Any pending action other than Balance, such as dayTradeAmt, is read as the trade
				// amount reply.
				if ("Balance".equals(action)) {
					tv_balance.setText(MoneyEncoder.decodeFormat(result.getAvailableAmt()));
					request("dayTradeAmt");
				} else {
					tv_daytradeamt.setText(MoneyEncoder.decodeFormat(new JSONObject(result.getData()).getString("tradeAmt")));
					request("GetBankCardList");
				}
				break;
			case SHOW_CARD_LIST:
				// Cleared first so that repeated resumes do not append the same cards twice.
				bankcardlist.clear();
				JSONArray cards = new JSONObject(result.getData()).getJSONArray("resultBean");
				for (int i = 0; i < cards.length(); i++) {
					JSONObject card = cards.getJSONObject(i);
					BankCardInfo info = new BankCardInfo();
					// optString gives an empty string for a missing key, so a partial card entry
					// is still added.
					info.setAccountNo(card.optString("accountNo"));
					info.setBankName(card.optString("bankName"));
					info.setBankId(card.optString("bankId"));
					info.setCardIdx(card.optString("cardIdx"));
					info.setName(card.optString("name"));
					bankcardlist.add(info);
				}
				tv_debitcards.setText(cardsText(cards, "accountNo"));
				request("GetAdvancedVipList");
				break;
			case SHOW_CreditCARD_LIST:
				// Credit card entries carry the number under account, not accountNo.
				tv_creditcards.setText(cardsText(new JSONObject(result.getData()).getJSONArray("resultBean"), "account"));
				break;
			case CAN_WITHDRAW:
				startActivity(new Intent(getActivity(), WithdrawListActivity.class));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 每张卡 一行：银行名 尾号xxxx */
	static String cardsText(JSONArray cards, String accountKey) throws Exception {
		// Builds one line per card: the bank name, then the last four characters of the number, or
		// the whole number when it has four characters or fewer. For example 62220212345678 gives
		// the tail 5678, while 123 stays 123.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cards.length(); i++) {
			String account = cards.getJSONObject(i).optString(accountKey);
			sb.append(cards.getJSONObject(i).optString("bankName")).append(" 尾号")
					.append(account.length() > 4 ? account.substring(account.length() - 4) : account).append("\n");
		}
		// An empty array shows 暂无; otherwise trim drops the final newline.
		return sb.length() == 0 ? "暂无" : sb.toString().trim();
	}
}
