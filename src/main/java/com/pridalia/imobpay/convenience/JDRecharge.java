/*
 * Passes BaseRecharge its string resource, code "JD", Order.JD_RECHARGE and the MOBILE constant;
 * no other behaviour is added.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 京东E卡 */
public class JDRecharge extends BaseRecharge {
	public JDRecharge() {
		super(R.string.jd_currency_recharge, "JD", Order.JD_RECHARGE, MOBILE);
	}
}
