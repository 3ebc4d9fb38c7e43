/*
 * Binds each BankCardInfo to a bankcard_item row: a bank icon and short name looked up by bank id,
 * and the account number passed through StringUnit.cardJiaMi.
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
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;

/**
 * 银行卡列表: 银行图标, 简称, 打码卡号
 */
public class ImPayBankCardsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BankCardInfo> cards;

	public ImPayBankCardsAdapter(Context context, ArrayList<BankCardInfo> cards) {
		this.context = context;
		// The list is kept by reference and not copied, so changes the caller makes show once the
		// adapter is refreshed.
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
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled one is passed in, so every field is set again on
		// each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bankcard_item, parent, false);
		}
		BankCardInfo card = cards.get(position);
		((ImageView) convertView.findViewById(R.id.iv_banklogo)).setImageResource(BanksUtils.selectIcoid(card.getBankId()));
		((TextView) convertView.findViewById(R.id.tv_bankname)).setText(BanksUtils.selectshortname(card.getBankId(), card.getBankName()));
		((TextView) convertView.findViewById(R.id.tv_bankaccount)).setText(StringUnit.cardJiaMi(card.getAccountNo()));
		return convertView;
	}
}
