/*
 * Holds a real-name record, a name and an ID-card number, written only through setters.
 */
package com.pridalia.imobpay.bean;

/**
 * 实名信息: 姓名和身份证号
 */
public class AuthUserInfo {

	private String name;
	private String idcard;

	public void setName(String name) {
		this.name = name;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
}
