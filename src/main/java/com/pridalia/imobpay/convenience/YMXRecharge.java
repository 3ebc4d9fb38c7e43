/*
 * Sets up the shared recharge screen with its title, code "YMX", the matching order type and
 * MOBILE input.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 亚马逊礼品卡 */
public class YMXRecharge extends BaseRecharge {
	public YMXRecharge() {
		super(R.string.title_ymx_recharge, "YMX", Order.YMX_RECHARGE, MOBILE);
	}
}
