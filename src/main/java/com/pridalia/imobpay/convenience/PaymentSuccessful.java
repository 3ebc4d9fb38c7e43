/*
 * Shows the confirmation screen after a payment, with two buttons that both return result code
 * 8885 to the caller and close; one of them first opens the BMIncomeAndExpenditureDetails2 screen.
 * If the launching intent carries the extra "showunplugin" with value "show", an ICSuccesDialog is
 * shown when the screen is created.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.dialog.ICSuccesDialog;
import com.pridalia.imobpay.usercenter.BMIncomeAndExpenditureDetails2;

public class PaymentSuccessful extends BaseActivity implements View.OnClickListener{
	Button bt_lookmxi;
	Button bt_next;
	String showunplugin;
	ICSuccesDialog dialog_icsucces;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_payment_successful);
		initView();
		// bindData must follow initView, because it attaches listeners to the buttons that
		// initView looks up.
		bindData();
		showunplugin = getIntent().getStringExtra("showunplugin");
		// Calling equals on the literal means a missing extra (null) just skips the dialog.
		if("show".equals(showunplugin)){
			dialog_icsucces = new ICSuccesDialog(PaymentSuccessful.this, R.style.mydialog);
			dialog_icsucces.show();
		}
	}
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.confirm_order));		
		
		bt_lookmxi = (Button) findViewById(R.id.bt_lookmxi);//查看订单
		bt_next = (Button)findViewById(R.id.bt_next);//完成
		
	}

	public void bindData(){
		
		bt_lookmxi.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next://返回
			setResult(8885);
			finish();
			break;
		case R.id.bt_lookmxi:
			startActivity(new Intent(PaymentSuccessful.this, BMIncomeAndExpenditureDetails2.class));
			// Both buttons set the same result code, so the caller cannot tell from the code which
			// one was pressed.
			setResult(8885);
			finish();
			break;
		}
	}
}
