/*
 * Activity confirming either a withdrawal to a bank card or an account payment for an order; isPay
 * picks the mode once in onCreate. The screen shows the order or the card, takes an amount (fixed
 * from the order when paying) and a password. The button then sends AccountPay.Req or
 * UserWithdraw.Req with the amount and the password encrypted with the session mobile number. On
 * success, a payment opens the payment-success screen and returns result 8886, while a withdrawal
 * shows a toast and returns RESULT_OK.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.PaymentSuccessful;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.qtjni.PridaLiaEncode;
import com.ralnonia.swiper.utils.MoneyEncoder;

/**
 * 输入 密码 确认 提现（extra bankCardInfo：提到 该卡），或 确认 账户 支付（PassType "pay"，extra orderinfo）
 */
public class WithdrawEnterPassword extends BaseActivity implements View.OnClickListener {
	BankCardInfo bankCardInfo;
	OrderInfo orderinfo;
	boolean isPay;
	EditText et_amount, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_password);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.withdraw));
		bankCardInfo = (BankCardInfo) getIntent().getSerializableExtra("bankCardInfo");
		orderinfo = (OrderInfo) getIntent().getSerializableExtra("orderinfo");
		// Pay mode needs both the "pay" PassType and an order object. A "pay" PassType without an
		// order takes the withdrawal path.
		isPay = "pay".equals(getIntent().getStringExtra("PassType")) && orderinfo != null;
		et_amount = (EditText) findViewById(R.id.et_amount);
		et_password = (EditText) findViewById(R.id.et_password);
		if (isPay) { // 支付 金额 来自 订单
			// The order's realAmt is decoded into display text and the field is locked, so the
			// amount sent is that text encoded again.
			et_amount.setText(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()));
			et_amount.setEnabled(false);
			((TextView) findViewById(R.id.tv_info)).setText(orderinfo.getOrdertype() + " " + orderinfo.getOrderId());
		} else if (bankCardInfo != null) {
			((TextView) findViewById(R.id.tv_info)).setText(bankCardInfo.getBankName() + " " + bankCardInfo.getAccountNo());
		}
		findViewById(R.id.bt_next).setOnClickListener(this);
		initQtPatParams();
	}

	@Override
	public void onClick(View v) {
		// The typed text is normalized by MoneyEncoder, then compared with the formatted zero
		// amount so that a zero withdrawal or payment is stopped before any request.
		String amount = MoneyEncoder.EncodeFormat(et_amount.getText().toString().trim());
		String pwd = et_password.getText().toString();
		if ("￥0.00".equals(amount)) {
			LOG.showToast(this, getResources().getString(R.string.withdraw_amount_hint));
			return;
		}
		if (pwd.length() == 0) {
			LOG.showToast(this, getResources().getString(R.string.withdraw_password_hint));
			return;
		}
		// The password is encrypted with the session's mobile number, not with any number shown on
		// this screen.
		String phone = PridaliaAppData.getInstance(this).getMobileNo();
		if (isPay) {
			pridaliaApplication = new Param("application", "AccountPay.Req");
			pridaliaParameterList.add(new Param("orderId", orderinfo.getOrderId()));
		} else {
			pridaliaApplication = new Param("application", "UserWithdraw.Req");
			// With no card passed in, empty account and index strings are sent.
			pridaliaParameterList.add(new Param("accountNo", bankCardInfo == null ? "" : bankCardInfo.getAccountNo()));
			pridaliaParameterList.add(new Param("cardIdx", bankCardInfo == null ? "" : bankCardInfo.getCardIdx()));
		}
		pridaliaAttributeList.add(pridaliaApplication);
		// Both modes post the amount through EncodeFormat followed by encodeToPost, so the
		// encoding is the same.
		pridaliaParameterList.add(new Param("orderAmt", MoneyEncoder.encodeToPost(amount)));
		pridaliaParameterList.add(new Param("password", PridaLiaEncode.encryptUserPwd(pwd, phone, false)));
		doRequestAfterSuccess();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (isPay) { // 支付 成功 页，并 关闭 下单 流程
			startActivity(new Intent(this, PaymentSuccessful.class));
			// Pay mode returns 8886 instead of RESULT_OK, so the caller can tell a finished
			// payment from a withdrawal.
			setResult(8886);
		} else {
			LOG.showToast(this, getResources().getString(R.string.withdraw_success));
			setResult(RESULT_OK);
		}
		finish();
	}
}
