/*
 * The last certification screen, with two exits that each close it: next opens
 * MainFragmentActivity, and the advanced button opens SeniorCreditList.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.MainFragmentActivity;

public class AuthenticateSuccess extends BaseActivity implements View.OnClickListener {
	Button bt_next, bt_toadvanced;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_success);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.realname_authentication));

		// Nothing is read from the launching intent; the screen only wires its two buttons.
		initView();
	}

	public void initView() {
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_toadvanced = (Button) findViewById(R.id.bt_toadvanced);
		bt_next.setOnClickListener(this);
		bt_toadvanced.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			Intent intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_toadvanced:
			// SeniorCreditList receives PowerMsg as an empty string.
			startActivity(new Intent(this, SeniorCreditList.class).putExtra("PowerMsg", ""));
			finish();
			break;
		default:
			break;
		}

	}
}
