package com.pridalia.imobpay.bean;

/**
 * 实名信息: 姓名和身份证号
 */
public class AuthUserInfo {

	private String name;
	private String idcard;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
}
