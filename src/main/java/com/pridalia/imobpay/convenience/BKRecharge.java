/*
 * Configures BaseRecharge with gameId BK, Order.BK_RECHARGE and the four-character account rule of
 * ACCOUNT.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 搏客 */
public class BKRecharge extends BaseRecharge {
	public BKRecharge() {
		super(R.string.title_bk_recharge, "BK", Order.BK_RECHARGE, ACCOUNT);
	}
}
