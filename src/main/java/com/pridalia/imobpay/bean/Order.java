/*
 * Catalogue of order kinds. Each is a public static OrderInfo built once with an id, a display
 * name, merchantId "0001" and a productId. Every productId here is its id padded to four digits,
 * so 18 gives "0018" and 3 gives "0003". The fields are not final, and BaseCardList and
 * BaseRecharge call setters directly on these shared objects. Amount, description and remark
 * therefore stay on the object until the next order of that kind overwrites them.
 */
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
	/** 便民充值, 转账, 还款, 红包 (订单说明见各界面) */
	public static OrderInfo MOBILE_RECHARGE = new OrderInfo(1, "手机充值", "0001", "0001");
	/**
	 * Ids are not contiguous: they run 1, 3, 10, 18, 21 to 36, 41, 42 and 60, so a new entry needs
	 * an id not used above.
	 */
	public static OrderInfo CREDIT_CARD_REPAY = new OrderInfo(3, "信用卡还款", "0001", "0003");
	public static OrderInfo TRANSFER = new OrderInfo(10, "转账汇款", "0001", "0010");
	public static OrderInfo JD_RECHARGE = new OrderInfo(25, "京东E卡", "0001", "0025");
	public static OrderInfo SUNING_RECHARGE = new OrderInfo(26, "苏宁礼品卡", "0001", "0026");
	public static OrderInfo YMX_RECHARGE = new OrderInfo(27, "亚马逊礼品卡", "0001", "0027");
	public static OrderInfo NO1_RECHARGE = new OrderInfo(28, "1号店礼品卡", "0001", "0028");
	public static OrderInfo SD_RECHARGE = new OrderInfo(29, "盛大游戏充值", "0001", "0029");
	public static OrderInfo BK_RECHARGE = new OrderInfo(30, "搏客充值", "0001", "0030");
	public static OrderInfo SJTC_RECHARGE = new OrderInfo(31, "盛际天成充值", "0001", "0031");
	public static OrderInfo GY_RECHARGE = new OrderInfo(32, "光宇游戏充值", "0001", "0032");
	public static OrderInfo WM_RECHARGE = new OrderInfo(33, "完美游戏充值", "0001", "0033");
	public static OrderInfo REFUEL_RECHARGE = new OrderInfo(34, "油卡充值", "0001", "0034");
	public static OrderInfo FLOW_RECHARGE = new OrderInfo(35, "流量充值", "0001", "0035");
	public static OrderInfo ALIPAY_RECHARGE = new OrderInfo(36, "支付宝充值", "0001", "0036");
	public static OrderInfo RED_ENVELOPE = new OrderInfo(41, "发红包", "0001", "0041");
	public static OrderInfo RED_ENVELOPE_GROUP = new OrderInfo(42, "群发红包", "0001", "0042");
}
