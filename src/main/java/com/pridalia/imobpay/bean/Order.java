package com.pridalia.imobpay.bean;

/**
 * 各类订单: id 对应 CreateOrder 的显示和下一步, merchantId/productId 随下单请求送到后台,
 * 后台按 productId 计算手续费
 */
public class Order {

	/** Q币充值 */
	public static OrderInfo Q_COIN_RECHARGE = new OrderInfo(18, "Q币充值", "0001", "0018");
	/** 我要收款 (小额) */
	public static OrderInfo IMPAY_LITTLE = new OrderInfo(21, "我要收款", "0001", "0021");
	/** 我要收款 (大额) */
	public static OrderInfo IMPAY_MUCH = new OrderInfo(22, "大额收款", "0001", "0022");
	/** 我要收款 (超额) */
	public static OrderInfo IMPAY_SUPER = new OrderInfo(23, "超额收款", "0001", "0023");
	/** 我要收款 (免费) */
	public static OrderInfo IMPAY_FREE = new OrderInfo(24, "我要收款", "0001", "0024");
	/** 闪付收款 */
	public static OrderInfo IMPAY_SHANFU = new OrderInfo(60, "闪付收款", "0001", "0060");
}
