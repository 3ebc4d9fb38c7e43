/*
 * Keeps one in-memory session object: the login flag, the user fields set from the login reply,
 * and a list of public request attributes. Only saveRuishuaparam writes to preferences; everything
 * else is held in memory and is lost when the process ends or the singleton is replaced.
 */
package com.pridalia.imobpay.activity;

import android.content.Context;

import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

/**
 * 当前会话: 登录状态与登录应答中的用户信息, 以及所有请求共用的公共属性
 */
public class PridaliaAppData {

	private static PridaliaAppData instance;
	/**
	 * Application context, so the singleton does not hold on to an activity.
	 */
	private Context context;
	/**
	 * Returned by reference, so callers that add to it change this list itself.
	 */
	private ArrayList<Param> pridaliaPublicAttributeList = new ArrayList<Param>();
	private boolean login;
	private String token = "";
	private String phone = "";
	private String mobileNo = "";
	private String customerId = "0000";
	private String customerName = "";
	private String realName = "";
	private int authenFlag;
	private String certPid, certType, email, transLogNo, userType, tagDesc;

	private PridaliaAppData(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads cannot create separate instances. A new instance is made when
	 * the stored context differs from the caller's application context, and that resets login and
	 * every user field.
	 */
	public static synchronized PridaliaAppData getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PridaliaAppData(context);
		}
		return instance;
	}

	public ArrayList<Param> getPridaliaPublicAttributeList() {
		return pridaliaPublicAttributeList;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getAuthenFlag() {
		return authenFlag;
	}

	public void setAuthenFlag(int authenFlag) {
		this.authenFlag = authenFlag;
	}

	public void setCertPid(String certPid) {
		this.certPid = certPid;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTransLogNo(String transLogNo) {
		this.transLogNo = transLogNo;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setTagDesc(String tagDesc) {
		this.tagDesc = tagDesc;
	}

	/** 记下该手机号收款用的银行卡(卡号与卡序号) */
	public void saveRuishuaparam(String mobileNo, String accountNo, String cardIdx) {
		// Keys carry the mobile number, so each number keeps its own card: for number M the values
		// go under accountNo_M and cardIdx_M, and saving again for M overwrites both.
		PreferenceUtil.getInstance(context).saveString("accountNo_" + mobileNo, accountNo);
		PreferenceUtil.getInstance(context).saveString("cardIdx_" + mobileNo, cardIdx);
	}
}
