/*
 * Shows the account page: name, avatar, balance, today's trade amount and points, with buttons for
 * photos, withdrawal, verification, details and cards. On each resume it fills the name from the
 * session, shows the saved avatar and starts the chain Balance3, dayTradeAmt3, POINT3, where each
 * request is sent after the previous reply arrives in send. Balance and trade amount both reply
 * with code 11, so the action field tells them apart. Request names end in 3, unlike the home
 * page's names.
 */
package com.pridalia.imobpay.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.authentication.Authenticate;
import com.pridalia.imobpay.authentication.UserInfoView;
import com.pridalia.imobpay.inteface.FragmentListener;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.BMIncomeAndExpenditureDetails2;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;
import com.ralnonia.swiper.utils.MoneyEncoder;

import org.json.JSONObject;

import java.io.File;

/**
 * 我的账户：头像、余额、今日交易额、积分，提现、实名认证、交易明细、银行卡 入口
 * 请求 名 以 3 结尾，MainFragmentActivity 据此 把 结果 交回 本页
 */
public class UserFragment extends Fragment implements View.OnClickListener {
	/**
	 * Codes matched in send; they must equal the codes passed in for these replies.
	 */
	final int CARDBALANCE_SUCCESS = 11;
	final int CAN_WITHDRAW = 14;
	final int SET_HEAD = 22;
	final int UPDATE_POINT = 30;
	View view;
	ImageView iv_head;
	TextView tv_name, tv_balance, tv_daytradeamt, tv_point;
	/** 正在 等待 返回 的 请求 */
	String action;

	public UserFragment getInstance() {
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_fragment, container, false);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		tv_daytradeamt = (TextView) view.findViewById(R.id.tv_daytradeamt);
		tv_point = (TextView) view.findViewById(R.id.tv_point);
		int[] ids = { R.id.bt_take, R.id.bt_select, R.id.tv_withdraw, R.id.tv_authenticate, R.id.tv_authstatus,
				R.id.tv_details, R.id.tv_cards };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		PridaliaAppData appData = PridaliaAppData.getInstance(getActivity());
		String realName = appData.getRealName();
		// Falls back to the mobile number when the real name is null or empty.
		tv_name.setText(realName == null || realName.length() == 0 ? appData.getMobileNo() : realName);
		showHead();
		request("Balance3");
	}

	void request(String data) {
		// Recorded before sending so the code 11 reply can be matched to Balance3 or dayTradeAmt3.
		action = data;
		((FragmentListener) getActivity()).doDataRequest(data);
	}

	/** 头像：裁剪 后 保存 的 图片 */
	void showHead() {
		String cropPath = PreferenceUtil.getInstance(getActivity()).getString("cropPath", "");
		// Only a non-empty path to an existing file replaces the image; otherwise the current
		// image stays.
		if (cropPath.length() > 0 && new File(cropPath).exists()) {
			iv_head.setImageBitmap(BitmapFactory.decodeFile(cropPath));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_take:
			// The photo buttons only send a request; the avatar is reloaded when send receives
			// SET_HEAD.
			request("Take3");
			break;
		case R.id.bt_select:
			request("Select3");
			break;
		case R.id.tv_withdraw:
			// The withdraw list opens only after a CAN_WITHDRAW reply reaches send.
			request("Withdraw3");
			break;
		case R.id.tv_authenticate:
			startActivity(new Intent(getActivity(), Authenticate.class));
			break;
		case R.id.tv_authstatus:
			startActivity(new Intent(getActivity(), UserInfoView.class).putExtra("type", "geti"));
			break;
		case R.id.tv_details:
			startActivity(new Intent(getActivity(), BMIncomeAndExpenditureDetails2.class));
			break;
		case R.id.tv_cards:
			startActivity(new Intent(getActivity(), WithdrawListActivity.class));
			break;
		}
	}

	/** MainFragmentActivity 把 请求 结果 交给 我的账户 */
	public void send(int what, PridaLiaResult result) {
		// JSON errors are only logged: the view keeps its text and the chain stops at that step.
		try {
			switch (what) {
			case CARDBALANCE_SUCCESS: // 余额 与 今日交易额 共用 11
				// Any other pending action, such as dayTradeAmt3, is read as the trade amount
				// reply.
				if ("Balance3".equals(action)) {
					tv_balance.setText(MoneyEncoder.decodeFormat(result.getAvailableAmt()));
					request("dayTradeAmt3");
				} else {
					tv_daytradeamt.setText(MoneyEncoder.decodeFormat(new JSONObject(result.getData()).getString("tradeAmt")));
					request("POINT3");
				}
				break;
			case UPDATE_POINT:
				// Points come from the RMS field; optString shows an empty string if the field is
				// missing.
				tv_point.setText(new JSONObject(result.getData()).optString("RMS"));
				break;
			case CAN_WITHDRAW:
				startActivity(new Intent(getActivity(), WithdrawListActivity.class));
				break;
			case SET_HEAD:
				showHead();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
