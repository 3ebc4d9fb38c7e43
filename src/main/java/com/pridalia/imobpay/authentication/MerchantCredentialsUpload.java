package com.pridalia.imobpay.authentication;

/**
 * 商户证件上传: 与个人相同的三张照片和上传流程
 */
public class MerchantCredentialsUpload extends UserCredentialsUpload {
}
