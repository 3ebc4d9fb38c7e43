/*
 * Shows a titled page of text from two resource ids that onCreate reads. Subclass constructors
 * such as LotteryTicket's replace both ids after these initializers have run.
 */
package com.pridalia.imobpay.convenience;

import android.os.Bundle;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;

/**
 * 业务指引: 带标题的说明页
 */
public class BussinessInstruction extends BaseActivity {

	int title = R.string.bussiness_instruction;
	int text = R.string.bussiness_instruction_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_info);
		setTitleLeftImage();
		setTitleName(getResources().getString(title));
		((TextView) findViewById(R.id.tv_content)).setText(text);
	}
}
