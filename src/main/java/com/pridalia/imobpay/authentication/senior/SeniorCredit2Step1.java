/*
 * Takes a credit card number, checks its form locally, then sends CheckAdvancedVip.Req with flag
 * 01. A success reply moves on to SeniorCredit2Step21 with the number; the other-state reply opens
 * SeniorCredit2Step22 with the server's description.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

/**
 * 添加精英信用卡第一步: 输入信用卡号, 后台检查通过后填写有效期 (SeniorCredit2Step21),
 * 不通过时显示原因 (SeniorCredit2Step22)
 */
public class SeniorCredit2Step1 extends BaseActivity {
	EditText et_cardno;
	String bankcardid = "";
	String cardno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step1);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.senior_creditcard));
		// May be null when the caller passes none; it is forwarded as an empty string in that
		// case.
		bankcardid = getIntent().getStringExtra("BankcardId");
		et_cardno = (EditText) findViewById(R.id.et_cardno);
		findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Spaces are removed before the check, so 6222 0212 3456 7890 becomes 16 digits
				// and passes; only 14 to 19 digits are accepted.
				cardno = et_cardno.getText().toString().replace(" ", "");
				if (!cardno.matches("\\d{14,19}")) {
					LOG.showToast(SeniorCredit2Step1.this, "请输入正确的信用卡号");
				} else {
					checkCardNo();
				}
			}
		});
	}

	public void checkCardNo() {
		initQtPatParams();
		pridaliaApplication = new Param("application", "CheckAdvancedVip.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("flag", "01"));
		pridaliaParameterList.add(new Param("accountNo", cardno));
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Hands the success to the handler as After_REQUEST_SUCCESS rather than acting
				// inside the callback.
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onOtherState() {
				final String desc = pridaliaResult.getRespDesc();
				// startActivity is posted to the UI thread; failure and login anomaly do nothing
				// on this screen.
				runOnUiThread(new Runnable() {
					public void run() {
						startActivity(new Intent(SeniorCredit2Step1.this, SeniorCredit2Step22.class).putExtra("RespDesc", desc));
					}
				});
			}

			@Override
			public void onLoginAnomaly() {
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		// Request code 8888 lets this screen receive the next step's result.
		startActivityForResult(new Intent(this, SeniorCredit2Step21.class).putExtra("CARDNO", cardno)
				.putExtra("BankcardId", bankcardid == null ? "" : bankcardid), 8888);
	}
}
