/*
 * Settings menu whose six rows each open a screen or a system intent from onClick. initView must
 * run before initData, which attaches the listeners and fills tv_menu32. The service phone number
 * comes from the "appPhone" preference and falls back to the string resource. That same value is
 * shown on screen and dialled.
 */
package com.pridalia.imobpay.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.ralnonia.swiper.utils.StringUtils;

import java.text.MessageFormat;

/**
 * 设置
 */
public class Setting extends BaseActivity implements View.OnClickListener {
	/**
	 * 使用说明，关于我们，客服电话，意见反馈，分享，版本更新
	 */
	LinearLayout menu_layout1,  menu_layout2,  menu_layout3, 
	 menu_layout6, menu_layout7, menu_layout8;
	TextView tv_menu32;
	/**
	 * Set in initData and read again when the phone row is tapped.
	 */
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_index);
		initView();
		initData();
	}
	

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.setting));

		menu_layout1 = (LinearLayout) findViewById(R.id.menu_layout1);
		menu_layout2 = (LinearLayout) findViewById(R.id.menu_layout2);
		menu_layout3 = (LinearLayout) findViewById(R.id.menu_layout3);
		menu_layout6 = (LinearLayout) findViewById(R.id.menu_layout6);
		menu_layout7 = (LinearLayout) findViewById(R.id.menu_layout7);
		menu_layout8 = (LinearLayout) findViewById(R.id.menu_layout8);
		tv_menu32 = (TextView) findViewById(R.id.tv_menu32);
		
	}

	public void initData() {
		menu_layout1.setOnClickListener(this);
		menu_layout2.setOnClickListener(this);
		menu_layout3.setOnClickListener(this);
		menu_layout6.setOnClickListener(this);
		menu_layout7.setOnClickListener(this);
		menu_layout8.setOnClickListener(this);
		
		// The default covers a missing key; the isBlank check below also covers a stored empty or
		// whitespace-only value.
		phone = PreferenceUtil.getInstance(this).getString("appPhone", getResources().getString(R.string.service_phone));
		if(StringUtils.isBlank(phone)){
			phone = getResources().getString(R.string.service_phone);
		}
		tv_menu32.setText(phone);
	}



	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_layout1://使用说明
				startActivity(new Intent(Setting.this, UserInstructions.class));
				break;
			case R.id.menu_layout2://关于我们
				startActivity(new Intent(Setting.this, AboutUs.class));
				break;
			case R.id.menu_layout3://客服电话
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so no call permission is needed.
				Uri uri = Uri.parse("tel:" + phone);
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
				break;
			case R.id.menu_layout6://意见反馈
				try{
					// A mailto URI with ACTION_SENDTO limits the targets to mail apps. If none is
					// installed, startActivity throws and the catch shows a toast.
					Uri emailuri = Uri.parse("mailto:" + getResources().getString(R.string.service_mail));
		 	        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailuri);
		 	        String subject="提交意见";
		 	        String body="";
		  	        String[] extra = new String[1];
		 	        extra[0] = getResources().getString(R.string.service_mail);
		 	        emailIntent.putExtra(Intent.EXTRA_EMAIL, extra);
		  	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		  	        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		  	        startActivity(emailIntent);
				}catch(Exception e){
		        	LOG.showToast(this, getResources().getString(R.string.msg_error_not_support_email));
		     	}
				break;
			case R.id.menu_layout7://分享
				try {  
					Intent intent=new Intent(android.content.Intent.ACTION_SEND);  
					intent.setType("text/plain");    
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");  
					// MessageFormat puts the app name in argument 0 and the download text in
					// argument 1 of the share template.
					intent.putExtra(android.content.Intent.EXTRA_TEXT, MessageFormat.format(getResources().getString(R.string.msg_share_content),getResources().getString(com.ralnonia.swiper.R.string.app_name),getResources().getString(R.string.service_download)));  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					// createChooser always shows the app picker, titled with this activity's
					// title, instead of using a default app.
					startActivity(Intent.createChooser(intent, getTitle()));  
		        } catch(Exception e) {
		        	LOG.showToast(this, getResources().getString(R.string.msg_error_not_support_email));
		        } 
		        break;
			case R.id.menu_layout8://版本更新
				// Starts the update screen for a result with request code 8888.
				startActivityForResult(new Intent(this, Update.class), 8888);
				break;
		}
	}

}
