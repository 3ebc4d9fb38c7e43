/*
 * Drives the recharge screens of the one-line subclasses, each giving a title, a gameId, one
 * shared Order entry and an input kind. onCreate requests GetGameMoney.Req for that gameId. On
 * success the amounts fill two parallel lists and the first one is selected. onClick either opens
 * the wheel picker or checks the typed number, lets fillOrder build description and remark, and
 * opens CreateOrder with the amount shown.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.ralnonia.swiper.utils.MoneyEncoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值 (手机, 流量, 油卡, 支付宝, 礼品卡, 游戏): 和Q币充值一样, 向后台取面额 (GetGameMoney.Req),
 * 选面额, 输入充值号码, 下单 (CreateOrder) 后刷卡支付. 各充值界面只给出标题, 商品编号, 号码种类和订单.
 */
public class BaseRecharge extends BaseActivity implements View.OnClickListener {

	/** 号码种类: 说明 (同确认订单页) 和提示 */
	static final String[] MOBILE = { "充值手机号", "请输入要充值的手机号码" },
			ACCOUNT = { "充值帐号", "请输入要充值的帐号" },
			CARD = { "充值卡号", "请输入要充值的卡号" };

	int title;
	String gameid;
	OrderInfo orderinfo;
	String[] account;

	EditText input1;
	TextView num;
	TextView tv_money;
	SelectItemPopupWindow dialog;
	/**
	 * list holds the names for the picker and coinlist the matching records at the same index, so
	 * selectid indexes both.
	 */
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	int selectid = 0;
	Param pridaliaGameId;

	BaseRecharge(int title, String gameid, OrderInfo orderinfo, String[] account) {
		this.title = title;
		this.gameid = gameid;
		this.orderinfo = orderinfo;
		this.account = account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_recharge);
		setTitleLeftImage();
		setTitleName(getResources().getString(title));
		((TextView) findViewById(R.id.tv_account)).setText(account[0]);
		input1 = (EditText) findViewById(R.id.input1);
		input1.setHint(account[1]);
		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);

		initQtPatParams();
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);
		doRequestAfterSuccess();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId", gameid);
	}

	/** 面额到了才能选择和下一步 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		try {
			JSONArray resultBean = new JSONObject(pridaliaResult.getData()).getJSONArray("resultBean");
			for (int i = 0; i < resultBean.length(); i++) {
				QcoinInfo info = new QcoinInfo();
				info.setOnlinename(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "onlinename"));
				info.setParvalue(JsonUtils.getValueFromJSONObject(resultBean.getJSONObject(i), "parvalue"));
				list.add(info.getOnlinename());
				coinlist.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		findViewById(R.id.line2).setOnClickListener(this);
		findViewById(R.id.bt_next).setOnClickListener(this);
		select(0);
	}

	/**
	 * tv_money's text later becomes the order amount, so the amount sent is the one displayed.
	 */
	void select(int id) {
		selectid = id;
		num.setText(list.get(id));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(id).getParvalue()));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.line2) {
			dialog = new SelectItemPopupWindow(this, itemsOnClick, list);
			dialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return;
		}
		String no = input1.getText().toString();
		// 手机号11位, 其他号码至少4位
		if (account == MOBILE ? !no.matches("1\\d{10}") : no.length() < 4) {
			LOG.showToast(this, account[1]);
			return;
		}
		// Runs before CreateOrder starts so the order carries this number; MobileRecharge
		// overrides it to swap description and remark.
		fillOrder(no);
		orderinfo.setOrderAmt(tv_money.getText().toString());
		Intent intent = new Intent(this, CreateOrder.class);
		intent.putExtra("orderinfo", orderinfo);
		startActivityForResult(intent, 8888);
	}

	/** 订单说明同Q币充值: 商品编号|面值(分)|充值号码|IP; 备注是充值号码 (确认订单页显示) */
	void fillOrder(String no) {
		orderinfo.setOrderDesc(gameid + "|" + MoneyEncoder.encodeToPost(coinlist.get(selectid).getParvalue())
				+ "|" + no + "|" + PhoneinfoUtils.getPsdnIp());
		orderinfo.setOrderRemark(no);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.tv_right) {
				// Only the tv_right button applies the wheel's current index; any other button
				// just closes the picker.
				select(dialog.getCurrentValue(R.id.wheelview));
			}
			dialog.dismiss();
		}
	};
}
