/*
 * Passes BaseRecharge its string resource, code "SUNING", Order.SUNING_RECHARGE and the MOBILE
 * constant; no other behaviour is added.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 苏宁礼品卡 */
public class SUNINGRecharge extends BaseRecharge {
	public SUNINGRecharge() {
		super(R.string.title_suning_recharge, "SUNING", Order.SUNING_RECHARGE, MOBILE);
	}
}
