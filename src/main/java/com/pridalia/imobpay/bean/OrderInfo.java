/*
 * Serializable order record. The input screens pass it as the "orderinfo" extra to CreateOrder,
 * and Swiper reads it back under the same key. The four-argument constructor fixes the identity
 * fields that Order declares. Input screens then set amount, description and remark, and Swiper
 * reads orderId, realAmt and transLogNo for the card payment.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 订单信息: id 即 CreateOrder 按它选择显示内容和下一步的订单类型
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every String field null and id and paytype zero.
	 */
	public OrderInfo() {
	}

	public OrderInfo(int id, String ordertype, String merchantId, String productId) {
		this.id = id;
		this.ordertype = ordertype;
		this.merchantId = merchantId;
		this.productId = productId;
	}

	private int id;
	private int paytype;
	private String ordertype;
	private String merchantId;
	private String productId;
	/**
	 * orderAmt is what the input screens set. realAmt is what Swiper displays, encodes for the
	 * card reader and sends as orderAmt in JFPalCardPaySett.Req.
	 */
	private String orderAmt;
	private String realAmt;
	private String orderId;
	/**
	 * Serial number of the order request, which Swiper reuses for the payment request.
	 */
	private String transLogNo;
	private String orderDesc;
	private String orderRemark;
	private String account2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPaytype() {
		return paytype;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getProductId() {
		return productId;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public void setOrderAmt(String orderAmt) {
		this.orderAmt = orderAmt;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTransLogNo() {
		return transLogNo;
	}

	public void setTransLogNo(String transLogNo) {
		this.transLogNo = transLogNo;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public String getAccount2() {
		return account2;
	}

	public void setAccount2(String account2) {
		this.account2 = account2;
	}
}
