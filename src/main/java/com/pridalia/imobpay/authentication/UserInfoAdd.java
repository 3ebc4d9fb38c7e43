/*
 * Collects a real name and an 18-character ID number, tracks whether the agreement box is ticked,
 * and forwards the entries to the next screen. onCreate runs initView before bindData because
 * bindData attaches listeners to views that initView looks up. Text watchers on both fields keep
 * isNameEntered and isIDEntered current as the user types, and the checkbox keeps isChecked
 * current. checkInput reads all three flags when Next is pressed. The incoming filltype and type
 * extras are passed on unchanged to whichever screen comes next.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.IDCardUtil;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;

public class UserInfoAdd extends BaseActivity implements View.OnClickListener {
	
	CheckBox cb_agree;
	EditText et_idcard,et_username;
	
	TextView tv_agreement;
	
	Button bt_next;
	
	/**
	 * Set by the name watcher; true once the field holds at least two characters.
	 */
	boolean isNameEntered = false;
	/**
	 * True only while the field holds exactly 18 characters that IDCardUtil.isIDCard accepts.
	 */
	boolean isIDEntered = false;
	
	String realname,idcardnum;//真实姓名,身份证号
	
	/**
	 * Read from the launching intent; "TOWITHDRAW" sends Next to the withdraw list instead of the
	 * signature step.
	 */
	String filltype;
	String type;
	
	/*判断是否已经勾选同意条款*/
	private Boolean isChecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_userinfo_add);
		
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.user_Info_add));
		
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		et_username = (EditText) findViewById(R.id.et_username);
		
		tv_agreement = (TextView) findViewById(R.id.agreement_tv);
		tv_agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//协议
				Intent i = new Intent(UserInfoAdd.this,AuthenticateAgreement.class);
				// Passes the current field text, validated or not, so the agreement screen
				// receives whatever has been typed so far.
				i.putExtra("filltype",filltype);
				i.putExtra("type",type);
				i.putExtra("realname", et_username.getText().toString());
				i.putExtra("idcardnum", et_idcard.getText().toString());
				startActivity(i);
			}
		});
		
		bt_next = (Button) findViewById(R.id.bt_next);
		// Starts grey and unclickable, but setOnClickListener in bindData makes the view clickable
		// again, so presses reach onClick and checkInput is what stops an incomplete form.
		bt_next.setClickable(false);
		bt_next.setBackgroundColor(Color.GRAY);
		
		cb_agree = (CheckBox) findViewById(R.id.agreeCb);
		cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecke) {
				// changeButtonBg looks only at isChecked, so the button turns blue on ticking even
				// while the name or ID is still invalid.
				isChecked = isChecke;
				changeButtonBg();
			}
		});
	}
	/**
	 * Captures the field text into realname and idcardnum, then checks name, ID and agreement in
	 * that order and toasts only the first failure. For example, a valid name, a 17-character ID
	 * and a ticked box show the ID message and return false.
	 */
	public boolean checkInput() {
		boolean isCorrect = false;
		realname = et_username.getText().toString()+"";
		idcardnum = et_idcard.getText().toString()+"";
		if (!isNameEntered) {
			LOG.showToast(this,getResources().getString(R.string.please_enter_correct_name));
		} else if (!isIDEntered) {
			LOG.showToast(this,getResources().getString(R.string.please_enter_the_correct_id_number));
		} else if (!isChecked) {
			LOG.showToast(this,getResources().getString(R.string.please_checkd_the_agree));
		} else {
			isCorrect = true;
		}
		return isCorrect;
	}
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
	}
	
	public void bindData() {
		filltype = getIntent().getStringExtra("filltype");
		type = getIntent().getStringExtra("type");
		//设置监听
		bt_next.setOnClickListener(this);
		//设置用户名输入框监听
		et_username.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A one-character name counts as not entered; two or more characters count.
				if (s.toString().length()>1) {
					et_username.setTextColor(getResources().getColor(R.color.text_b));
					isNameEntered = true;
				} else {
					et_username.setTextColor(getResources().getColor(R.color.text_a));
					isNameEntered = false;
				}
				changeButtonBg();
			}
			
		});
		
		//设置身份证号输入框监听
		et_idcard.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Input of any other length is never passed to IDCardUtil, so the error toast
				// fires only for an 18-character string that fails the check.
				if (s.toString().length() == 18) {
					if (IDCardUtil.isIDCard(s.toString())) {
						isIDEntered = true;
						et_idcard.setTextColor(getResources().getColor(R.color.text_b));
					} else {
						LOG.showToast(UserInfoAdd.this,getResources().getString(R.string.please_enter_the_correct_id_number));
						isIDEntered = false;
						et_idcard.setTextColor(getResources().getColor(R.color.text_a));
					}
				} else {
					isIDEntered = false;
					et_idcard.setTextColor(getResources().getColor(R.color.text_a));
				}
				changeButtonBg();
			}
			
		});
	}
	
	public void changeButtonBg() {
		//改变next按钮的背景色
		if (isChecked) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.bt_next:
				if (checkInput()) {
					// For withdrawal only filltype and type go on; the signature step also
					// receives the captured name and ID number.
					if ("TOWITHDRAW".equals(filltype)) {
						//提现
						i = new Intent(UserInfoAdd.this,WithdrawListActivity.class);
					} else {
						i = new Intent(UserInfoAdd.this,AuthenticateSignature.class);
						i.putExtra("realname",realname);
						i.putExtra("idcardnum",idcardnum);
					}
					i.putExtra("filltype",filltype);
					i.putExtra("type",type);
					startActivity(i);
					// Removes this form from the back stack, so going back from the next screen
					// does not return here.
					finish();
				}
				break;
			default:
				break;
		}
	}
	
	
}
