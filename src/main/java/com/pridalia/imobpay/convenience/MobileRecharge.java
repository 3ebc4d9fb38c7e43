/*
 * Phone recharge that reuses BaseRecharge but swaps the order description and remark after
 * fillOrder.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 手机充值 */
public class MobileRecharge extends BaseRecharge {
	public MobileRecharge() {
		super(R.string.mobile_recharge, "MOBILE", Order.MOBILE_RECHARGE, MOBILE);
	}

	/** 确认订单页 (订单 1) 显示订单说明, 所以说明是手机号, 商品编号|面值|号码|IP 放在备注 */
	@Override
	void fillOrder(String no) {
		// super must run first because the swap reads what it builds. The description is first
		// MOBILE|face value|number|IP; that moves to the remark, and the number becomes the
		// description.
		super.fillOrder(no);
		orderinfo.setOrderRemark(orderinfo.getOrderDesc());
		orderinfo.setOrderDesc(no);
	}
}
