/*
 * Inflates the settings page and opens one screen for each tapped entry: Setting, Feedback,
 * ApplyInfo or RegisterAgreement. This fragment is the click listener for all four entry views.
 */
package com.pridalia.imobpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.setting.ApplyInfo;
import com.pridalia.imobpay.setting.Feedback;
import com.pridalia.imobpay.setting.Setting;
import com.pridalia.imobpay.usercenter.RegisterAgreement;

/**
 * 设置 分页：设置、意见反馈、申请信息、服务协议 入口
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, container, false);
		view.findViewById(R.id.tv_setting).setOnClickListener(this);
		view.findViewById(R.id.tv_feedback).setOnClickListener(this);
		view.findViewById(R.id.tv_applyinfo).setOnClickListener(this);
		view.findViewById(R.id.tv_agreement).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// No login check is made here, so each entry opens whether or not a user is logged in; an
		// id not listed below does nothing.
		switch (v.getId()) {
		case R.id.tv_setting:
			startActivity(new Intent(getActivity(), Setting.class));
			break;
		case R.id.tv_feedback:
			startActivity(new Intent(getActivity(), Feedback.class));
			break;
		case R.id.tv_applyinfo:
			startActivity(new Intent(getActivity(), ApplyInfo.class));
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(getActivity(), RegisterAgreement.class));
			break;
		}
	}
}
