/*
 * Sets up the shared recharge screen with its title, code "WM", the matching order type and
 * ACCOUNT input.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 完美游戏 */
public class WMRecharge extends BaseRecharge {
	public WMRecharge() {
		super(R.string.title_wm_recharge, "WM", Order.WM_RECHARGE, ACCOUNT);
	}
}
