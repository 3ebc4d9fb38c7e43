package com.pridalia.imobpay.authentication;

/**
 * 商户实名信息填写: 与个人相同的姓名和身份证号检查, type 为 shanghu, 签名后转到商户证件上传
 */
public class MerchantInfoAdd extends UserInfoAdd {
}
