/*
 * Shows the details of one senior credit card taken from the "BankCardInfo" extra and lets the
 * user resubmit its documents. onCreate fills five text views from the card, masking the number
 * with StringUnit.cardJiaMi. The button then opens SeniorCredit2Step21 with the card's number, id
 * and expiry date.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.tools.StringUnit;

/**
 * 精英信用卡详情: 审核状态, 有效期, 驳回原因, 年费; 可重新上传资料 (带卡号, 编号和有效期进入 SeniorCredit2Step21)
 */
public class SeniorCredit2Step4 extends BaseActivity {
	/**
	 * Kept as a field because the click listener reads it after onCreate has returned.
	 */
	BankCardInfo card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step4);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.senior_creditcard));
		// The extra must be present: without it card is null and the next line throws.
		card = (BankCardInfo) getIntent().getSerializableExtra("BankCardInfo");
		((TextView) findViewById(R.id.tv_bankname)).setText(card.getBankName());
		((TextView) findViewById(R.id.tv_cardno)).setText(StringUnit.cardJiaMi(card.getAccountNo()));
		((TextView) findViewById(R.id.tv_status)).setText(card.getStatusDesc());
		((TextView) findViewById(R.id.tv_reason)).setText(card.getRejectReason());
		((TextView) findViewById(R.id.tv_fee)).setText(card.getFeeDesc());
		findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(SeniorCredit2Step4.this, SeniorCredit2Step21.class)
						.putExtra("CARDNO", card.getAccountNo()).putExtra("BankcardId", card.getId())
						.putExtra("expirydate", card.getCreditCardTime()), 8888);
			}
		});
	}
}
