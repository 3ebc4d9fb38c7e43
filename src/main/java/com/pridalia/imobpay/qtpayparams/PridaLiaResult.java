/*
 * Holds one parsed server response. XmlParse fills these private fields by reflection, matching
 * attribute and child-element names to field names exactly. Renaming a field therefore stops it
 * from being filled. Fields missing from a response stay null, or 0 for authenFlag, and response
 * items with no matching field are dropped.
 */
package com.pridalia.imobpay.qtpayparams;

/**
 * 服务器应答: XmlParse.getXmlList 把 PridaLia 元素中同名的项填入这些字段
 */
public class PridaLiaResult {

	private String respCode;
	private String respDesc;
	private String transLogNo;
	private String token;
	private String mobileNo;
	private String userName;
	private String realName;
	/**
	 * This is the only int field, so XmlParse parses its text. An empty value gives 0, and
	 * non-numeric text makes parsing throw.
	 */
	private int authenFlag;
	private String customerId;
	private String certPid;
	private String certType;
	private String userType;
	private String email;
	private String tagDesc;
	/**
	 * Update reads this as a JSON object and takes its "version" key.
	 */
	private String data;
	private String desc;
	private String orderAmt;
	private String orderId;
	private String realAmt;
	private String availableAmt;

	public String getRespCode() {
		return respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public String getTransLogNo() {
		return transLogNo;
	}

	public String getToken() {
		return token;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getUserName() {
		return userName;
	}

	public String getRealName() {
		return realName;
	}

	public int getAuthenFlag() {
		return authenFlag;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCertPid() {
		return certPid;
	}

	public String getCertType() {
		return certType;
	}

	public String getUserType() {
		return userType;
	}

	public String getEmail() {
		return email;
	}

	public String getTagDesc() {
		return tagDesc;
	}

	public String getData() {
		return data;
	}

	public String getDesc() {
		return desc;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public String getAvailableAmt() {
		return availableAmt;
	}
}
