/*
 * Passes BaseRecharge its string resource, code "GY", Order.GY_RECHARGE and the ACCOUNT constant;
 * adds nothing else.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 光宇游戏 */
public class GYRecharge extends BaseRecharge {
	public GYRecharge() {
		super(R.string.title_gy_recharge, "GY", Order.GY_RECHARGE, ACCOUNT);
	}
}
