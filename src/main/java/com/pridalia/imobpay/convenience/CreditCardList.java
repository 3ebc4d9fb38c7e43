/*
 * Configures BaseCardList with its title, the shared Order.CREDIT_CARD_REPAY entry and the
 * bindType its card query sends.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 信用卡还款: 以前还过的信用卡 (bindType 02) */
public class CreditCardList extends BaseCardList {
	public CreditCardList() {
		super(R.string.credit_card_payments, "02", Order.CREDIT_CARD_REPAY);
	}
}
