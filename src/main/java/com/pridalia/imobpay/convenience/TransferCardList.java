/*
 * Sets up the shared card-list screen with the transfer title, bind type "03" and the transfer
 * order type.
 */
package com.pridalia.imobpay.convenience;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Order;

/** 转账汇款: 以前转过账的收款卡 (bindType 03) */
public class TransferCardList extends BaseCardList {
	public TransferCardList() {
		super(R.string.transfer_remittance, "03", Order.TRANSFER);
	}
}
