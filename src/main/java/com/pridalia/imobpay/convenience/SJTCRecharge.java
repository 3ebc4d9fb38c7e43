/*
 * Passes BaseRecharge its string resource, code "SJTC", Order.SJTC_RECHARGE and the ACCOUNT
 * constant; no other behaviour is added.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 盛际天成 */
public class SJTCRecharge extends BaseRecharge {
	public SJTCRecharge() {
		super(R.string.title_sjtc_recharge, "SJTC", Order.SJTC_RECHARGE, ACCOUNT);
	}
}
