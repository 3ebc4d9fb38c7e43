/*
 * Shows the failure reason that arrives in the remark extra, under a fixed title.
 */
package com.pridalia.imobpay.authentication;

import android.os.Bundle;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;

public class AuthenticateCausesOfFailure extends BaseActivity {

	TextView tv_time, tv_Cause;
	String time, remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_causes_of_failure);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.cause_of_failure));
		initView();
		bindData();
	}

	public void initView() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_Cause = (TextView) findViewById(R.id.tv_Cause);

	}

	public void bindData() {
		// Reads remark from the launching intent's extras; when it is absent the text view keeps
		// whatever the layout gave it.
		remark = getIntent().getExtras().getString("remark");

		if (remark != null)
			tv_Cause.setText(remark);
	}
}
