/*
 * Serializable card record that is passed between screens as an Intent extra, as
 * SeniorCredit2Step4 does with getSerializableExtra. One type serves bound cards, cards listed for
 * payment in BaseCardList and senior credit cards. Each screen fills only the fields it needs, so
 * the rest stay null.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 银行卡信息 (绑定的银行卡和精英信用卡共用)
 */
public class BankCardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bankCity;
	private String remark;
	private String bankProvinceId;
	/**
	 * Full card number. Screens that display it mask it with StringUnit.cardJiaMi, and
	 * BaseCardList accepts only 13 to 19 digits before using it.
	 */
	private String accountNo;
	private String bankName;
	private String bankProvince;
	private String bankId;
	private String flagInfo;
	private String bankCityId;
	private String cardIdx;
	/**
	 * Account holder name. BaseCardList copies it into the name input when a listed card is
	 * tapped, and uses it as the order remark.
	 */
	private String name;
	private String branchBankId;
	private String branchBankName;
	private String type;
	/**
	 * Record id, sent as the BankcardId extra when the documents of a senior credit card are
	 * resubmitted.
	 */
	private String id;
	/**
	 * Expiry date, sent as the expirydate extra next to the id.
	 */
	private String creditCardTime;
	private String addFlag;
	private String status;
	/**
	 * rejectReason, statusDesc and feeDesc are display text that SeniorCredit2Step4 puts into its
	 * text views unchanged.
	 */
	private String rejectReason;
	private String renewFee;
	private String feeDate;
	private String statusDesc;
	private String feeDesc;

	public void setBankCity(String bankCity) {
		this.bankCity = bankCity;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setBankProvinceId(String bankProvinceId) {
		this.bankProvinceId = bankProvinceId;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankProvince(String bankProvince) {
		this.bankProvince = bankProvince;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public void setFlagInfo(String flagInfo) {
		this.flagInfo = flagInfo;
	}

	public String getBankCityId() {
		return bankCityId;
	}

	public void setBankCityId(String bankCityId) {
		this.bankCityId = bankCityId;
	}

	public String getCardIdx() {
		return cardIdx;
	}

	public void setCardIdx(String cardIdx) {
		this.cardIdx = cardIdx;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBranchBankId() {
		return branchBankId;
	}

	public void setBranchBankId(String branchBankId) {
		this.branchBankId = branchBankId;
	}

	public String getBranchBankName() {
		return branchBankName;
	}

	public void setBranchBankName(String branchBankName) {
		this.branchBankName = branchBankName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreditCardTime() {
		return creditCardTime;
	}

	public void setCreditCardTime(String creditCardTime) {
		this.creditCardTime = creditCardTime;
	}

	public void setAddFlag(String addFlag) {
		this.addFlag = addFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public void setRenewFee(String renewFee) {
		this.renewFee = renewFee;
	}

	public void setFeeDate(String feeDate) {
		this.feeDate = feeDate;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getFeeDesc() {
		return feeDesc;
	}

	public void setFeeDesc(String feeDesc) {
		this.feeDesc = feeDesc;
	}
}
