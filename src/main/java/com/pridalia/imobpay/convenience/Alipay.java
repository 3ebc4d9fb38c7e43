/*
 * Configures BaseRecharge with gameId ALIPAY, Order.ALIPAY_RECHARGE and the eleven-digit phone
 * rule of MOBILE.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 支付宝充值 */
public class Alipay extends BaseRecharge {
	public Alipay() {
		super(R.string.alipay_recharge, "ALIPAY", Order.ALIPAY_RECHARGE, MOBILE);
	}
}
