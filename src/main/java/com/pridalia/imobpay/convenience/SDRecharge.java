/*
 * Passes BaseRecharge its string resource, code "SD", Order.SD_RECHARGE and the ACCOUNT constant;
 * adds nothing else.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 盛大游戏 */
public class SDRecharge extends BaseRecharge {
	public SDRecharge() {
		super(R.string.title_sd_recharge, "SD", Order.SD_RECHARGE, ACCOUNT);
	}
}
