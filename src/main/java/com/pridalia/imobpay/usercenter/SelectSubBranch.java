/*
 * Reuses the bank picker to list branches. The request sends the bank ID and city ID already
 * present in bankCardInfo, rows show branchBankName, and a tap records the branch ID and name
 * while leaving the other card fields as they were passed in.
 */
package com.pridalia.imobpay.usercenter;

import android.os.Bundle;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.bean.Param;

import org.json.JSONObject;

/**
 * 选择 开户 支行（按 银行 与 城市）：返回 带 branchBankId、branchBankName 的 bankCardInfo
 */
public class SelectSubBranch extends SelectBank {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already set the bank title and sent the request, so only the title is
		// replaced here.
		setTitleName(getResources().getString(R.string.select_subbranch));
	}

	@Override
	protected void addRequest() {
		pridaliaApplication = new Param("application", "GetBranchBankList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		// SelectBank.onCreate reads bankCardInfo from the intent before calling addRequest, so the
		// caller's bank and city are available here.
		pridaliaParameterList.add(new Param("bankId", bankCardInfo.getBankId()));
		pridaliaParameterList.add(new Param("bankCityId", bankCardInfo.getBankCityId()));
	}

	@Override
	protected String nameKey() {
		return "branchBankName";
	}

	@Override
	protected void choose(JSONObject bank) {
		bankCardInfo.setBranchBankId(bank.optString("branchBankId"));
		bankCardInfo.setBranchBankName(bank.optString("branchBankName"));
	}
}
