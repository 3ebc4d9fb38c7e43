/*
 * Reuses the registration screen and its two-request flow, changing only the title and button
 * text, the name of the submitted request and the success message.
 */
package com.pridalia.imobpay.usercenter;

import com.android.ryx.ruishua.R;

/**
 * 找回密码: 短信验证码验证手机号后设置新密码(UserFindPassword.Req)
 */
public class FindThePassword extends RegisterEnterPhoneNumber {

	@Override
	protected int getTitleRes() {
		return R.string.find_password;
	}

	@Override
	protected String getSubmitApplication() {
		return "UserFindPassword.Req";
	}

	@Override
	protected int getSuccessRes() {
		return R.string.reset_password_success;
	}
}
