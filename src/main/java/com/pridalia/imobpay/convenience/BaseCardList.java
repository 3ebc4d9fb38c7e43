/*
 * Collects a payment to a card, offering as shortcuts the cards that GetBankCardList2.Req returns.
 * onCreate builds that request. doAfterRequestSuccess appends each returned card to cards and
 * refreshes the list, and tapping a row copies its number and name into the inputs. onClick checks
 * number, name and amount in that order and stops at the first failure. When all pass, it writes
 * the order fields onto the subclass's shared OrderInfo. It then opens CreateOrder with that order
 * and a card holding only the typed number and name.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.ImPayBankCardsAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.ralnonia.swiper.utils.MoneyEncoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账汇款, 信用卡还款: 列出以前付过款的卡 (GetBankCardList2.Req), 点一张或输入卡号, 户名和金额,
 * 下单 (CreateOrder) 后刷卡支付. 订单说明是卡号, 备注是户名.
 */
public class BaseCardList extends BaseActivity implements View.OnClickListener {

	int title;
	String bindType;
	OrderInfo orderinfo;

	EditText et_cardno;
	EditText et_name;
	EditText money;
	/**
	 * The adapter is built over this same list, so adding to it and then calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	ArrayList<BankCardInfo> cards = new ArrayList<BankCardInfo>();
	ImPayBankCardsAdapter adapter;

	/**
	 * Package-private constructor for subclasses, which pass a title resource, the bindType sent
	 * in the card query and the order kind.
	 */
	BaseCardList(int title, String bindType, OrderInfo orderinfo) {
		this.title = title;
		this.bindType = bindType;
		this.orderinfo = orderinfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_card_list);
		setTitleLeftImage();
		setTitleName(getResources().getString(title));
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		et_name = (EditText) findViewById(R.id.et_name);
		money = (EditText) findViewById(R.id.money);
		findViewById(R.id.bt_next).setOnClickListener(this);
		adapter = new ImPayBankCardsAdapter(this, cards);
		ListView cardlist = (ListView) findViewById(R.id.cardlist);
		cardlist.setAdapter(adapter);
		cardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				et_cardno.setText(cards.get(position).getAccountNo());
				et_name.setText(cards.get(position).getName());
			}
		});

		initQtPatParams();
		pridaliaApplication = new Param("application", "GetBankCardList2.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("bindType", bindType));
		pridaliaParameterList.add(new Param("cardIdx", "00"));
		pridaliaParameterList.add(new Param("cardNum", "05"));
		doRequestAfterSuccess();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		try {
			JSONArray resultBean = new JSONObject(pridaliaResult.getData()).getJSONArray("resultBean");
			// Each entry fills only accountNo, name, bankId and bankName. A JSONException stops
			// the loop, but the cards added before it stay and the list is still refreshed.
			for (int i = 0; i < resultBean.length(); i++) {
				JSONObject o = resultBean.getJSONObject(i);
				BankCardInfo card = new BankCardInfo();
				card.setAccountNo(JsonUtils.getValueFromJSONObject(o, "accountNo"));
				card.setName(JsonUtils.getValueFromJSONObject(o, "name"));
				card.setBankId(JsonUtils.getValueFromJSONObject(o, "bankId"));
				card.setBankName(JsonUtils.getValueFromJSONObject(o, "bankName"));
				cards.add(card);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		String cardno = et_cardno.getText().toString();
		String name = et_name.getText().toString().trim();
		String amount;
		// The card number is not trimmed, so a trailing space fails the 13 to 19 digit check; the
		// name is trimmed, so input of only spaces fails as empty.
		if (!cardno.matches("\\d{13,19}")) {
			LOG.showToast(this, "请输入正确的卡号");
		} else if (name.length() == 0) {
			LOG.showToast(this, "请输入户名");
		} else if ((amount = checkAmount(this, money)) != null) {
			BankCardInfo card = new BankCardInfo();
			card.setAccountNo(cardno);
			card.setName(name);
			orderinfo.setOrderDesc(cardno);
			orderinfo.setOrderRemark(name);
			orderinfo.setOrderAmt(amount);
			Intent intent = new Intent(this, CreateOrder.class);
			intent.putExtra("orderinfo", orderinfo);
			intent.putExtra("bankCardInfo", card);
			startActivityForResult(intent, 8888);
		}
	}

	/** 输入的金额转成显示形式, 检查同收款 (ImPayActivity); 不合格时提示并返回 null */
	public static String checkAmount(Activity activity, EditText money) {
		// The checks below run in order, and the first hit wins. The decimal test works on the
		// plain digits: for 12.345, length 6 minus dot index 2 is 4, which is more than 3, so it
		// fails; 12.34 gives 3 and passes. A plain value longer than nine characters, such as
		// 1234567.89, is over the limit, while 123456.78 passes.
		String amount = MoneyEncoder.EncodeFormat(money.getText().toString());
		String plain = amount.replace(",", "").replace("￥", "");
		// money.length() is the raw input length, so an empty field reports that it is empty
		// rather than that it is zero.
		String error = money.length() == 0 ? "金额不能为空"
				: amount.equals("￥0.00") ? "金额必须大于零"
				: plain.length() - plain.indexOf(".") > 3 ? "金额单位过小"
				: plain.length() > 9 ? "金额超限" : null;
		if (error != null) {
			LOG.showToast(activity, error);
			return null;
		}
		return amount;
	}
}
