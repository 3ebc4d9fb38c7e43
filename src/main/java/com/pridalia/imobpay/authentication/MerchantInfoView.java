package com.pridalia.imobpay.authentication;

/**
 * 商户实名状态查看: 与个人相同的查询和显示
 */
public class MerchantInfoView extends UserInfoView {
}
