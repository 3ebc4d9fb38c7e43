/*
 * Passes BaseRecharge its string resource, code "REFUEL", Order.REFUEL_RECHARGE and the CARD
 * constant; no other behaviour is added.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 油卡充值 */
public class RefuelRecharge extends BaseRecharge {
	public RefuelRecharge() {
		super(R.string.title_refuel_recharge, "REFUEL", Order.REFUEL_RECHARGE, CARD);
	}
}
