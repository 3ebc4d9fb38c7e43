/*
 * Shows the response description passed by the previous step inside a formatted message, and
 * closes itself when its button is pressed.
 */
package com.pridalia.imobpay.authentication.senior;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;

import java.text.MessageFormat;

public class SeniorCredit2Step22 extends BaseActivity{
	TextView tv_desc;
	Button bt_next;
	String desc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step22);
		initView();
	}

	public void initView()
	{
		setTitleLeftImage();
        desc = getIntent().getStringExtra("RespDesc");
        
 		setTitleName(getResources().getString(R.string.senior_creditcard));
 		bt_next=(Button) findViewById(R.id.bt_next);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		// Only an exactly empty extra leaves the layout's default text. Any other value fills the
		// first placeholder of senior_txt216 through MessageFormat.
		if(!"".equals(desc)){
 			tv_desc.setText(MessageFormat.format(getResources().getString(R.string.senior_txt216), desc));
 		}
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to whichever screen started this one, with no result set.
				finish();
			}
		});
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
	}
	

}
