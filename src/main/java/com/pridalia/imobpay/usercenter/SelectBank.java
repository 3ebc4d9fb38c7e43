/*
 * Activity that loads a list from the server, shows one name field per entry and, on a tap, copies
 * the chosen entry's fields into the incoming bankCardInfo and returns it with RESULT_OK.
 * addRequest, nameKey and choose are the hooks a subclass overrides to list something else.
 * onCreate calls addRequest after initQtPatParams and before sending, and it keeps the raw JSON
 * array so that a row position maps back to its object.
 */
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
 * 选择 开户 银行：返回 带 bankId、bankName 的 bankCardInfo
 */
public class SelectBank extends BaseActivity {
	BankCardInfo bankCardInfo;
	ListView lv_list;
	JSONArray banks = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_select_list);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.select_bank));
		// Fields the caller already filled are kept and returned together with the chosen ones.
		// Without the extra, an empty card object is used.
		bankCardInfo = (BankCardInfo) getIntent().getSerializableExtra("bankCardInfo");
		if (bankCardInfo == null) {
			bankCardInfo = new BankCardInfo();
		}
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Names were added in array order, so the tapped position indexes banks directly.
				choose(banks.optJSONObject(position));
				setResult(RESULT_OK, new Intent().putExtra("bankCardInfo", bankCardInfo));
				finish();
			}
		});
		initQtPatParams();
		addRequest();
		doRequestAfterSuccess();
	}

	/** 列表 请求：银行 列表 */
	protected void addRequest() {
		pridaliaApplication = new Param("application", "GetBankList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
	}

	/** 列表 中 显示 的 名称 字段 */
	protected String nameKey() {
		return "bankName";
	}

	/** 把 选中 的 一项 记入 bankCardInfo */
	protected void choose(JSONObject bank) {
		bankCardInfo.setBankId(bank.optString("bankId"));
		bankCardInfo.setBankName(bank.optString("bankName"));
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		try {
			// Expects data to be an object whose resultBean is the array. Each entry must have the
			// field named by nameKey, or the catch skips setting the adapter.
			banks = new JSONObject(pridaliaResult.getData()).getJSONArray("resultBean");
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < banks.length(); i++) {
				names.add(banks.getJSONObject(i).getString(nameKey()));
			}
			lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
