/*
 * Passes BaseRecharge its string resource, code "NO1", Order.NO1_RECHARGE and the MOBILE constant;
 * no other behaviour is added.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 1号店礼品卡 */
public class NO1Recharge extends BaseRecharge {
	public NO1Recharge() {
		super(R.string.title_no1_recharge, "NO1", Order.NO1_RECHARGE, MOBILE);
	}
}
