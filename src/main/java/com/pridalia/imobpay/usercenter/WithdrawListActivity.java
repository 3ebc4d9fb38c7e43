/*
 * Activity that reloads the bound card list on every resume, shows each card as its bank name and
 * last four digits, and opens the password screen for a tapped card. The add button sends a typed
 * card number of at least 12 characters to WithdrawBankInfoAdd inside a new bankCardInfo.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 提现 银行卡：列出 已绑 储蓄卡（点 一张 去 提现），输入 卡号 添加 新卡
 */
public class WithdrawListActivity extends BaseActivity implements View.OnClickListener {
	ListView lv_list;
	EditText et_cardno;
	/**
	 * Cleared and refilled on each reply in the same order as the adapter rows, so a row position
	 * indexes it.
	 */
	ArrayList<BankCardInfo> bankcardlist = new ArrayList<BankCardInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_list);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.bank_cards));
		lv_list = (ListView) findViewById(R.id.lv_list);
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		findViewById(R.id.bt_add).setOnClickListener(this);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(WithdrawListActivity.this, WithdrawEnterPassword.class).putExtra("bankCardInfo",
						bankcardlist.get(position)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request is rebuilt and sent on every resume rather than once in onCreate, so coming
		// back from adding a card or withdrawing reloads the list.
		initQtPatParams();
		pridaliaApplication = new Param("application", "GetBankCardList2.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		// These three values are sent as fixed strings on every load.
		pridaliaParameterList.add(new Param("bindType", "01"));
		pridaliaParameterList.add(new Param("cardIdx", "00"));
		pridaliaParameterList.add(new Param("cardNum", "05"));
		doRequestAfterSuccess();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		try {
			JSONArray cards = new JSONObject(pridaliaResult.getData()).getJSONArray("resultBean");
			bankcardlist.clear();
			ArrayList<String> rows = new ArrayList<String>();
			for (int i = 0; i < cards.length(); i++) {
				JSONObject card = cards.getJSONObject(i);
				BankCardInfo info = new BankCardInfo();
				// accountNo, bankName and cardIdx are required, and a missing one ends parsing in
				// the catch. branchBankName is optional and becomes an empty string.
				info.setAccountNo(card.getString("accountNo"));
				info.setBankName(card.getString("bankName"));
				info.setCardIdx(card.getString("cardIdx"));
				info.setBranchBankName(card.optString("branchBankName"));
				bankcardlist.add(info);
				String account = info.getAccountNo();
				// Shows the last four characters; Math.max keeps substring in range, so a short
				// number such as "123" is shown whole.
				rows.add(info.getBankName() + " 尾号" + account.substring(Math.max(0, account.length() - 4)));
			}
			lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		String cardNo = et_cardno.getText().toString().trim();
		// Only a minimum length is checked. For example, an 11-digit entry shows the hint and
		// nothing opens.
		if (cardNo.length() < 12) {
			LOG.showToast(this, getResources().getString(R.string.withdraw_cardno_hint));
			return;
		}
		BankCardInfo info = new BankCardInfo();
		info.setAccountNo(cardNo);
		// The new card carries only the typed account number, and usertype "00" goes along as an
		// extra.
		startActivity(new Intent(this, WithdrawBankInfoAdd.class).putExtra("bankCardInfo", info).putExtra("usertype", "00"));
	}
}
