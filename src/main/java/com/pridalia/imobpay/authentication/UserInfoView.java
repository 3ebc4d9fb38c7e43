/*
 * Shows the user's real-name verification status and opens follow-up screens from it. bindData
 * sets the request parameters and starts an info query. When that query succeeds,
 * doAfterRequestSuccess parses the result, updates the stored verification flag and fills in the
 * masked name, masked ID and status text. Tapping the senior row sends a second request type
 * through the same shared parameter objects, and its response opens one of two credit screens.
 * onClick acts only when the last query returned status 4.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step1;
import com.pridalia.imobpay.bean.AuthUserInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.StringUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoView extends BaseActivity implements View.OnClickListener {

	TextView tv_RealName, tv_certPid, tv_result, tv_user_level;
	LinearLayout lin_level; // 显示用户级别
	Button bt_next, bt_next_guarantee;
	ImageView iv_next, iv_point;
	LinearLayout content, lin_senior, lin_guarantee;
	/**
	 * Indexed by vipLevel minus one, so levels 1 to 6 map to positions 0 to 5.
	 */
	private String[] levels = { "普通用户", "一星级用户", "二星级用户", "三星级用户", "四星级用户",
			"五星级用户" };
	String realName, certPid, remark,tagdesc;
	/**
	 * Status from the last query: the case labels mark 2 as pending, 3 as approved and 4 as
	 * rejected; it is 0 when the response body was empty.
	 */
	int authenFlag;
	String result;
	Param pridaliaTransType;

	String grauanteelist;
	String vipname;
	String grauanteeadd;
	String datastring;
	/**
	 * FLAG from the power response; "0" selects the first-step credit screen, and any other value
	 * selects the list screen.
	 */
	String powermsg; // 判断是否是高级用户
	String rmsmsg;
	String viplevel;

	/* 用于临时存储用户真实信息 */
	AuthUserInfo authinfo = new AuthUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_userinfo_view);

		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.user_Info_view));

		tv_RealName = (TextView) findViewById(R.id.tv_RealName);
		tv_certPid = (TextView) findViewById(R.id.tv_certPid);
		tv_result = (TextView) findViewById(R.id.tv_result);
		content = (LinearLayout) findViewById(R.id.content);
		// Kept hidden until a query result fills the labels.
		content.setVisibility(View.GONE);
		bt_next = (Button) findViewById(R.id.bt_next);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		lin_level = (LinearLayout) findViewById(R.id.lin_level);
		tv_user_level = (TextView) findViewById(R.id.tv_user_level);
		lin_senior = (LinearLayout) findViewById(R.id.lin_senior);
		bt_next_guarantee = (Button) findViewById(R.id.bt_next_guarantee);
		iv_point = (ImageView) findViewById(R.id.iv_point);
		lin_senior.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRequestPoint();
			}
		});
		lin_guarantee = (LinearLayout) findViewById(R.id.lin_guarantee);
		lin_guarantee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		lin_senior.setVisibility(View.VISIBLE);

	}

	public void bindData() {
		bt_next.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next_guarantee.setOnClickListener(this);
		bt_next.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		initQtPatParams();
		doRequest();
	}
	
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Sets the application parameter to the info-query name; doAfterRequestSuccess routes
		// responses by this value.
		pridaliaApplication = new Param("application", "UserInfoQuery.Req");
		pridaliaTransType = new Param("transType", "00");
		// The mobile number comes from the shared app data.
		pridaliaMobileNO.setValue(PridaliaAppData.getInstance(this).getMobileNo());
	}

	/**
	 * 用户实名信息查询
	 */
	public void doRequest() {
		// Adds the shared parameters and hands them to the base doRequest. Success posts
		// After_REQUEST_SUCCESS to handler, while the failure, other-state and login callbacks do
		// nothing here.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaTransType);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);

			}

			@Override
			public void onTradeFailed() {

			}

			@Override
			public void onOtherState() {

			}

			@Override
			public void onLoginAnomaly() {

			}
		});
	}

	/**
	 * 判断用户高级资料 vip等级 信用等
	 */
	public void doRequestPoint() {
		// Overwrites the shared application value, so every later success is handled by the power
		// branch, including an info query that is still in flight.
		pridaliaApplication.setValue("GetPowerMessage.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("MergeFlag", "1"));
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);

			}

			@Override
			public void onTradeFailed() {

			}

			@Override
			public void onOtherState() {

			}

			@Override
			public void onLoginAnomaly() {

			}
		});
	}

	@Override
	public void doAfterRequestSuccess() {
		// Responses are told apart only by the current value of pridaliaApplication, not by which
		// request produced them.
		if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
			analyzeJson(pridaliaResult.getData());
			// 审核中变为审核成功: 打开认证成功页
			if (authenFlag == 3 && PridaliaAppData.getInstance(this).getAuthenFlag() == 2) {
				startActivity(new Intent(this, AuthenticateSuccess.class));
			}
			PridaliaAppData.getInstance(this).setAuthenFlag(authenFlag);
			switch (authenFlag) {
			case 1:
				break;
			case 2:// 待审核
				result = getResources().getString(R.string.audit_documents);
				break;
			case 3:// 审核成功
				result = getResources().getString(R.string.audit_success);
				if (!"".equals(viplevel)) {
					lin_level.setVisibility(View.VISIBLE);
					// For example, "3" gives i = 3 and 2 < 6, so the label is levels[2]. "7" gives
					// 6, which is not below 6, so the level row is hidden and fixed merchant text
					// is set.
					int i = Integer.parseInt(viplevel);
					if (i - 1 < 6) {
						tv_user_level.setText(levels[Integer.parseInt(viplevel) - 1]);
					} else {
						lin_level.setVisibility(View.GONE);
						tv_user_level.setText("商户");
					}
				}
				lin_senior.setVisibility(View.VISIBLE);
				break;
			case 4:// 审核失败
				result = getResources().getString(R.string.audit_failure);
				break;
			case 5:
				break;
			}
			tv_RealName.setText(StringUnit.realNameJiaMi(realName));
			tv_certPid.setText(StringUnit.certPidJiaMi(certPid));
			tv_result.setText(tagdesc);
			content.setVisibility(View.VISIBLE);
			// Only rejected status shows the retry button and arrow and makes the status text
			// clickable, matching the guard in onClick.
			if (authenFlag == 4) {
				iv_next.setVisibility(View.VISIBLE);
				bt_next.setVisibility(View.VISIBLE);
				tv_result.setOnClickListener(this);
				iv_next.setOnClickListener(this);
			}
		} else if (pridaliaApplication.getValue().equals("GetPowerMessage.Req")) {
			datastring = pridaliaResult.getData();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(datastring);
				powermsg = JsonUtils.getValueFromJSONObject(jsonObj, "FLAG");
				rmsmsg=JsonUtils.getValueFromJSONObject(jsonObj, "RMS");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("0".equals(powermsg)) {
				startActivity(new Intent(UserInfoView.this,SeniorCredit2Step1.class).putExtra("BankcardId", ""));
			} else {
				startActivity(new Intent(this, SeniorCreditList.class).
						putExtra("PowerMsg", powermsg).putExtra("rmsmsg", rmsmsg));
			}
		}

	}

	/**
	 * 解析jason数据
	 * 
	 * @param jsonstring
	 */
	public void analyzeJson(String jsonstring) {
		try {
			// A null or empty body resets the fields, so the screen shows blanks and status 0. A
			// resultCode other than "0000" leaves the fields from the previous parse untouched.
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				JSONObject jsonResult = jsonObj.getJSONObject("result");
				String resultCode = jsonResult.getString("resultCode");
				if ("0000".equals(resultCode)) {
					JSONObject userinfo = jsonObj.getJSONObject("resultBean");
					realName = JsonUtils.getValueFromJSONObject(userinfo,
							"realName");
					certPid = JsonUtils.getValueFromJSONObject(userinfo,
							"certPid");
					// getInt throws JSONException when authenFlag is absent or not numeric, which
					// skips the remaining fields as well as the authinfo and tag-description
					// updates.
					authenFlag = userinfo.getInt("authenFlag");
					remark = JsonUtils.getValueFromJSONObject(userinfo, "remark");
					viplevel = JsonUtils.getValueFromJSONObject(userinfo,
							"vipLevel");
					tagdesc = JsonUtils.getValueFromJSONObject(userinfo,
							"tagDesc");
					grauanteelist = JsonUtils.getValueFromJSONObject(userinfo, "guarantorId");
					grauanteeadd = JsonUtils.getValueFromJSONObject(userinfo, "auditFlag");
					vipname = JsonUtils.getValueFromJSONObject(userinfo, "vipLevelDescription");
				}
			} else {
				realName = "";
				certPid = "";
				authenFlag = 0;
				viplevel = "";
				tagdesc = "";
				grauanteelist = "";
				grauanteeadd = "";
				vipname = "";
			}
			authinfo.setName(realName);
			authinfo.setIdcard(certPid);
			// The tag description is saved to the shared app data as well as being shown in
			// tv_result.
			PridaliaAppData.getInstance(this).setTagDesc(tagdesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Clicks are ignored unless the status is rejected. The status text and arrow open the
		// failure-cause screen with remark, bt_next opens the upload screen and closes this one,
		// and the guarantee button only closes.
		if (authenFlag == 4) {
			switch (v.getId()) {
			case R.id.tv_result:
			case R.id.iv_next:
				i = new Intent(UserInfoView.this,
						AuthenticateCausesOfFailure.class);
				i.putExtra("remark", remark);
				startActivity(i);
				break;
			case R.id.bt_next:
				i = new Intent(UserInfoView.this, UserCredentialsUpload.class);
				startActivity(i);
				finish();
				break;
			case R.id.bt_next_guarantee:
				finish();
				break;
			}
		}
	}
}
