/*
 * Passes BaseRecharge its string resource, code "FLOW", Order.FLOW_RECHARGE and the MOBILE
 * constant; adds nothing else.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 流量充值 */
public class Flow extends BaseRecharge {
	public Flow() {
		super(R.string.flow_recharge, "FLOW", Order.FLOW_RECHARGE, MOBILE);
	}
}
