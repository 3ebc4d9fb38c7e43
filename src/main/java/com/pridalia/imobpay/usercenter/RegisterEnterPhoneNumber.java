/*
 * Builds its requests on BaseActivity's shared lists and sends them with doRequestAfterSuccess.
 * One Param object named by initQtPatParams carries the request name; send switches its value
 * before each request, and doAfterRequestSuccess reads that value back to decide between the
 * code-sent toast and the final success. Subclasses change only the three protected hooks.
 */
package com.pridalia.imobpay.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.qtjni.PridaLiaEncode;

/**
 * 注册: 输入手机号获取短信验证码(GetMobileMac.Req), 再以验证码和密码注册(UserRegister.Req).
 * 找回密码(FindThePassword)沿用同一界面, 只换标题、提交的请求和成功提示.
 */
public class RegisterEnterPhoneNumber extends BaseActivity implements View.OnClickListener {

	EditText et_phone, et_code, et_pwd, et_pwd2;
	Button bt_getcode, bt_submit;
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_enter_phone_number);
		setTitleLeftImage();
		setTitleName(getResources().getString(getTitleRes()));
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		// setText with a resource ID puts the same text as the title on the button.
		bt_submit.setText(getTitleRes());
		bt_getcode.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		initQtPatParams();
	}

	/** 标题和提交按钮的文字 */
	protected int getTitleRes() {
		return R.string.register;
	}

	/** 提交的请求 */
	protected String getSubmitApplication() {
		return "UserRegister.Req";
	}

	/** 提交成功的提示 */
	protected int getSuccessRes() {
		return R.string.register_success;
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// The Param is created once here. Because send later only changes its value, the same
		// object tells doAfterRequestSuccess which request completed.
		pridaliaApplication = new Param("application", "GetMobileMac.Req");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getcode:
			if (checkPhone()) {
				send("GetMobileMac.Req");
			}
			break;
		case R.id.bt_submit:
			// checkPhone runs first and also records the number in the session. checkInput runs
			// only when the number has 11 characters.
			if (checkPhone() && checkInput()) {
				pridaliaParameterList.add(new Param("mobileMac", et_code.getText() + ""));
				// The password is encrypted with the phone value that checkPhone captured just
				// before, so the two always match on submit.
				pridaliaParameterList.add(new Param("password", PridaLiaEncode.encryptUserPwd(et_pwd.getText() + "",
						phone, false)));
				send(getSubmitApplication());
			}
			break;
		default:
			break;
		}
	}

	/** 手机号须为11位; 请求中的 mobileNo 和 phone 取自会话, 所以先记入会话 */
	private boolean checkPhone() {
		phone = et_phone.getText() + "";
		// Only the length is checked. For example, a 10-digit entry shows the toast and returns
		// false without touching the session.
		if (phone.length() != 11) {
			LOG.showToast(this, getResources().getString(R.string.please_enter_correct_phone_number));
			return false;
		}
		PridaliaAppData.getInstance(this).setPhone(phone);
		PridaliaAppData.getInstance(this).setMobileNo(phone);
		return true;
	}

	private boolean checkInput() {
		String pwd = et_pwd.getText() + "";
		// msg stays 0 when every check passes. Otherwise the first failing check decides the
		// message, tested in this order: code present, password length 6 to 16, both passwords
		// equal.
		int msg = 0;
		if (et_code.getText().length() == 0) {
			msg = R.string.please_enter_verification_code;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			msg = R.string.password_length_error;
		} else if (!pwd.equals(et_pwd2.getText() + "")) {
			msg = R.string.password_not_same;
		}
		if (msg != 0) {
			LOG.showToast(this, getResources().getString(msg));
		}
		return msg == 0;
	}

	private void send(String application) {
		// The shared Param's value is set before it is added, so the request and the success
		// handler see the same name.
		pridaliaApplication.setValue(application);
		pridaliaAttributeList.add(pridaliaApplication);
		doRequestAfterSuccess();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Any reply other than the code request counts as the submit succeeding: the subclass's
		// message is shown and the screen closes.
		if ("GetMobileMac.Req".equals(pridaliaApplication.getValue())) {
			LOG.showToast(this, getResources().getString(R.string.verification_code_sent));
		} else {
			LOG.showToast(this, getResources().getString(getSuccessRes()));
			finish();
		}
	}
}
