/*
 * Binds credit cards to senior_card_item rows with icon, bank and holder name, the number passed
 * through StringUnit.cardJiaMi and the status text. Each row's delete button hands the card back
 * to the owning SeniorCreditList.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.authentication.SeniorCreditList;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;

/**
 * 精英信用卡列表: 银行, 持卡人, 打码卡号, 审核状态; 删除按钮交给列表界面确认后删除
 */
public class SeniorCardsAdapter extends BaseAdapter {

	private SeniorCreditList context;
	private ArrayList<BankCardInfo> cards;

	public SeniorCardsAdapter(Context context, ArrayList<BankCardInfo> cards) {
		// The context must be a SeniorCreditList; any other context throws ClassCastException
		// here.
		this.context = (SeniorCreditList) context;
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.senior_card_item, parent, false);
		}
		final BankCardInfo card = cards.get(position);
		((ImageView) convertView.findViewById(R.id.iv_banklogo)).setImageResource(BanksUtils.selectIcoid(card.getBankId()));
		((TextView) convertView.findViewById(R.id.tv_bankname)).setText(card.getBankName() + "  " + card.getName());
		((TextView) convertView.findViewById(R.id.tv_bankaccount)).setText(StringUnit.cardJiaMi(card.getAccountNo()));
		((TextView) convertView.findViewById(R.id.tv_status)).setText(card.getStatusDesc());
		// The listener is set again on every bind, so a recycled row always deletes the card it
		// now shows; the card is stored in deletebankcardinfo before showdialog so the dialog
		// works on it.
		convertView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.deletebankcardinfo = card;
				context.showdialog("delete");
			}
		});
		return convertView;
	}
}
