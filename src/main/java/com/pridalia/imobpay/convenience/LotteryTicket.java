/*
 * Reuses BussinessInstruction's page, replacing its title and text ids in a constructor that runs
 * after the parent's field initializers.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;

/**
 * 彩票: 功能开发中 (菜单只显示开发中的提示), 带标题的说明页
 */
public class LotteryTicket extends BussinessInstruction {
	public LotteryTicket() {
		title = R.string.lottery_ticket;
		text = R.string.in_development;
	}
}
