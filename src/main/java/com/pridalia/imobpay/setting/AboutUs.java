/*
 * Shows the about-us title and fixed text from string resources in the shared text-page layout,
 * with the back image in the title bar.
 */
package com.pridalia.imobpay.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;

/**
 * 关于我们
 */
public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_text_page);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.about_us));
		((TextView) findViewById(R.id.tv_content)).setText(R.string.about_us_text);
	}
}
