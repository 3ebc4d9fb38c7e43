/*
 * Shows the upload-complete page; its button returns result code 8886 and closes the screen.
 */
package com.pridalia.imobpay.authentication;

import android.os.Bundle;
import android.view.View;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;

/**
 * 信用卡资料上传完成, 完成后以 8886 关闭整个添加流程
 */
public class SeniorCreditSucced extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_succed);
		setTitleName(getResources().getString(R.string.senior_creditcard));
		findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before finish so the code reaches the activity that started this screen for
				// a result.
				setResult(8886);
				finish();
			}
		});
	}
}
