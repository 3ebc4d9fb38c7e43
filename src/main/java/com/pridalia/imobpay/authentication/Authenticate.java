/*
 * Shows two certification entries, geti and shanghu. Each has a row that opens the next step and a
 * row that expands or collapses its rule text. Rule texts come from stored preferences and are
 * read before the views are bound. Tapping an entry row reads the stored authen flag from
 * PridaliaAppData and picks the add, upload or view screen for that entry. The filltype extra this
 * screen received is passed on only to the add screens.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.tools.PreferenceUtil;

public class Authenticate extends BaseActivity implements View.OnClickListener {
	/**
	 * Per entry: the row that opens the next screen, the row that toggles the rules, and the panel
	 * being toggled; the next line holds the same three for shanghu.
	 */
	LinearLayout ll_geti, ll_show_yewuguize_geti, yewuguize_geti;
	LinearLayout ll_shanghu, ll_show_yewuguize_shanghu, yewuguize_shanghu;
	ImageView iv_renzheng_1, iv_renzheng_2;
	/**
	 * Each flag records whether its rule panel is expanded; starting at false means the first tap
	 * on a toggle row shows the panel.
	 */
	boolean getiRuleVisible = false;
	boolean shanghuRuleVisible = false;
	private TextView tv_rule1, tv_rule2;
	private String rule1, rule2;
	/**
	 * bindData replaces this with the incoming extra, so it becomes null when the launching intent
	 * did not set filltype.
	 */
	String filltype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.realname_authentication));

		// A missing key yields an empty string, so the rule panel then shows no text.
		rule2 = PreferenceUtil.getInstance(this).getString("signmerchantText.info", "");
		rule1 = PreferenceUtil.getInstance(this).getString("signPersonText.info", "");

		// initView must run first because bindData sets listeners and text on the views it looks
		// up.
		initView();
		bindData();
	}

	public void initView() {
		ll_geti = (LinearLayout) findViewById(R.id.ll_geti);
		ll_show_yewuguize_geti = (LinearLayout) findViewById(R.id.ll_show_yewuguize_geti);
		yewuguize_geti = (LinearLayout) findViewById(R.id.yewuguize_geti);

		ll_shanghu = (LinearLayout) findViewById(R.id.ll_shanghu);
		ll_show_yewuguize_shanghu = (LinearLayout) findViewById(R.id.ll_show_yewuguize_shanghu);
		yewuguize_shanghu = (LinearLayout) findViewById(R.id.yewuguize_shanghu);

		iv_renzheng_1 = (ImageView) findViewById(R.id.iv_renzheng_1);
		iv_renzheng_2 = (ImageView) findViewById(R.id.iv_renzheng_2);
		tv_rule1 = (TextView) findViewById(R.id.tv_rule1);
		tv_rule2 = (TextView) findViewById(R.id.tv_rule2);

	}

	public void bindData() {

		filltype = getIntent().getStringExtra("filltype");

		ll_geti.setOnClickListener(this);
		ll_show_yewuguize_geti.setOnClickListener(this);

		ll_shanghu.setOnClickListener(this);
		ll_show_yewuguize_shanghu.setOnClickListener(this);

		tv_rule1.setText(rule1);
		tv_rule2.setText(rule2);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_geti:
			// Flag 0 opens the add screen with filltype, 1 the credentials upload and 2 to 4 the
			// info view; the chosen screen gets type geti and this screen finishes.
			switch (PridaliaAppData.getInstance(this).getAuthenFlag()) {
			case 0:
				intent = new Intent(this, UserInfoAdd.class);
				intent.putExtra("filltype", filltype);
				break;
			case 1:
				intent = new Intent(this, UserCredentialsUpload.class);
				break;
			case 2:
			case 3:
			case 4:
			{
				intent = new Intent(this, UserInfoView.class);
			}
				break;
			default:
				break;
			}
			intent.putExtra("type", "geti");
			startActivity(intent);
			finish();
			break;
		case R.id.ll_show_yewuguize_geti:
			// Each tap flips the flag, shows or hides the panel and swaps the arrow image to
			// match.
			if (!getiRuleVisible) {
				getiRuleVisible = true;
				yewuguize_geti.setVisibility(View.VISIBLE);
				iv_renzheng_1.setImageResource(R.drawable.img_shiming_jiantou12);
			} else {
				getiRuleVisible = false;
				yewuguize_geti.setVisibility(View.GONE);
				iv_renzheng_1.setImageResource(R.drawable.img_shiming_jiantou11);
			}
			break;

		case R.id.ll_shanghu:
			// Same flag routing as geti, but only flag 0 finishes this screen; for 1 to 4 it stays
			// on the back stack under the opened screen.
			switch (PridaliaAppData.getInstance(this).getAuthenFlag()) {
			case 0:
				Intent merchantIntent = new Intent(this, MerchantInfoAdd.class);
				merchantIntent.putExtra("filltype", filltype);
				merchantIntent.putExtra("type", "shanghu");
				startActivity(merchantIntent);
				finish();
				break;
			case 1:
				startActivity(new Intent(this, MerchantCredentialsUpload.class).putExtra("type", "shanghu"));
				break;
			case 2:
			case 3:
			case 4:
				startActivity(new Intent(this, MerchantInfoView.class).putExtra("type", "shanghu"));
				break;
			default:
				break;
			}
			break;
		case R.id.ll_show_yewuguize_shanghu:
			if (!shanghuRuleVisible) {
				shanghuRuleVisible = true;
				yewuguize_shanghu.setVisibility(View.VISIBLE);
				iv_renzheng_2.setImageResource(R.drawable.img_shiming_jiantou22);
			} else {
				shanghuRuleVisible = false;
				yewuguize_shanghu.setVisibility(View.GONE);
				iv_renzheng_2.setImageResource(R.drawable.img_shiming_jiantou21);
			}
			break;
		default:
			break;
		}

	}

}
