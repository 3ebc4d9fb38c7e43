/*
 * Shows the user-instructions title and fixed text from string resources in the shared text-page
 * layout, with the back image in the title bar.
 */
package com.pridalia.imobpay.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;

/**
 * 使用说明
 */
public class UserInstructions extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_text_page);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.user_instructions));
		((TextView) findViewById(R.id.tv_content)).setText(R.string.user_instructions_text);
	}
}
