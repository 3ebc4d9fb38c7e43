package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 选择 开户 支行（按 银行 与 城市）：返回 带 branchBankId、branchBankName 的 bankCardInfo
 */
public class SelectSubBranch extends BaseActivity {
	BankCardInfo bankCardInfo;
	ListView lv_list;
	JSONArray banks = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_select_list);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.select_subbranch));
		bankCardInfo = (BankCardInfo) getIntent().getSerializableExtra("bankCardInfo");
		if (bankCardInfo == null) {
			bankCardInfo = new BankCardInfo();
		}
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject bank = banks.optJSONObject(position);
				bankCardInfo.setBranchBankId(bank.optString("branchBankId"));
				bankCardInfo.setBranchBankName(bank.optString("branchBankName"));
				setResult(RESULT_OK, new Intent().putExtra("bankCardInfo", bankCardInfo));
				finish();
			}
		});
		initQtPatParams();
		pridaliaApplication = new Param("application", "GetBranchBankList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("bankId", bankCardInfo.getBankId()));
		pridaliaParameterList.add(new Param("bankCityId", bankCardInfo.getBankCityId()));
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onOtherState() {
			}

			@Override
			public void onLoginAnomaly() {
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		try {
			banks = new JSONObject(pridaliaResult.getData()).getJSONArray("resultBean");
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < banks.length(); i++) {
				names.add(banks.getJSONObject(i).getString("branchBankName"));
			}
			lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
