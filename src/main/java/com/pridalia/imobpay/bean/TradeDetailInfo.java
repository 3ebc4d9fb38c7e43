/*
 * Serializable transaction row with five string fields read and written through plain getters and
 * setters. Nothing here splits the "|"-joined fields, so a getter returns both parts together, for
 * example "a|b".
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 交易明细 一条。localDate/localLogNo/orderId 形如 "显示值|请求值"
 */
public class TradeDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String localDate, localLogNo, orderId, amount, desc;

	public String getLocalDate() {
		return localDate;
	}

	public void setLocalDate(String localDate) {
		this.localDate = localDate;
	}

	public String getLocalLogNo() {
		return localLogNo;
	}

	public void setLocalLogNo(String localLogNo) {
		this.localLogNo = localLogNo;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
