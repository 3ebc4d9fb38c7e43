/*
 * Shows the funding progress of one trade and lets the user send a failed withdrawal to another
 * bank card. onCreate takes a TradeDetailInfo from the intent and requests its step list with
 * GetBalanceStep.Req. The reply is parsed into four stage maps (consume, accept, out, offline),
 * and the stages are drawn in that order until one is not complete. When the out stage has status
 * 23, a change-card button fetches the cards (GetBankCardList2.Req), a dialog picks one, and
 * submit sends AnewDrawMoney.Req. All three requests share the single pridaliaApplication param,
 * and doAfterRequestSuccess branches on its current value.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.ImPayBankCardsAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.TradeDetailInfo;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.StringUnit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金动态界面
 */
public class FundActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Trade passed in the intent extras. Every request sends the right-hand parts of its date, log
	 * number and order id, as taken by getRightValue.
	 */
	TradeDetailInfo detailInfo;

	/**
	 * Hidden in initView and made visible only after a consume step has been parsed, so an empty
	 * screen means no usable step data arrived.
	 */
	private RelativeLayout actfundlayout1, actfundlayout2, actfundlayout3;

	// 消费
	private ImageView fund_consumeimg;
	// 受理
	private ImageView fund_acceptimg;
	// 出账
	private ImageView fund_outimg;
	// 线下
	private ImageView fund_offlineimg;
	// 消费阶段描述
	private TextView fund_consumecontentid;
	// 受理阶段描述
	private TextView fund_accepcontentid;
	// 出账阶段描述
	private TextView fund_outcontentid;
	// 线下阶段描述
	private TextView fund_offlinecontentid;

	// 线下整个布局
	private RelativeLayout fund_offlinealllayot;
	// 线下的view
	private View fund_outlineview;
	// 温馨提示
	private TextView fund_hintmessage;
	// 更换银行卡
	private Button fundChangecardbtn;
	// 银行卡列表
	private LinearLayout fund_banklistlinear;
	// 图标
	private ImageView iv_banklogo;
	// 银行名称
	private TextView tv_bankname;
	// 银行卡号
	private TextView tv_bankaccount;
	// 提交
	private Button fundSubmitbtn;

	/**
	 * Filled by initBankListData, which clears it only on result code "0000". The dialog's adapter
	 * is given this same list, and item clicks read it by position.
	 */
	private ArrayList<BankCardInfo> bankcardlist = new ArrayList<BankCardInfo>();

	// 更换银行卡信息
	private String cardInfo;
	/**
	 * Set together with cardInfo from the picked card and sent as cardIdx in AnewDrawMoney.Req.
	 */
	private String cardidx;
	/**
	 * oldaccount and md5code are copied from the out step only when its status is 23. oldaccount
	 * is also compared in onClick to refuse resubmitting the same card.
	 */
	private String oldaccount;
	private String md5code;

	// 消费数据
	private Map<String, String> consumestepMap = new HashMap<String, String>();

	// 受理数据
	private Map<String, String> acceptstepMap = new HashMap<String, String>();

	// 出账数据
	private Map<String, String> outstepMap = new HashMap<String, String>();

	// 线下数据
	private Map<String, String> offlinestepMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fund);
		// Order matters: the views must exist before results are drawn, and detailInfo and
		// pridaliaApplication must exist before getFundDynamic builds its request.
		initView();
		initQtPatParams();
		getFundDynamic();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		actfundlayout1 = (RelativeLayout) findViewById(R.id.actfundlayout1);
		actfundlayout2 = (RelativeLayout) findViewById(R.id.actfundlayout2);
		actfundlayout3 = (RelativeLayout) findViewById(R.id.actfundlayout3);

		// 为了获取数据之前，不显示出来，4=View.INVISIBLE
		actfundlayout1.setVisibility(View.INVISIBLE);
		actfundlayout2.setVisibility(View.INVISIBLE);
		actfundlayout3.setVisibility(View.INVISIBLE);

		fund_consumeimg = (ImageView) findViewById(R.id.fund_consumeimg);
		fund_acceptimg = (ImageView) findViewById(R.id.fund_acceptimg);
		fund_outimg = (ImageView) findViewById(R.id.fund_outimg);
		fund_offlineimg = (ImageView) findViewById(R.id.fund_offlineimg);

		fund_consumecontentid = (TextView) findViewById(R.id.fund_consumecontentid);
		fund_accepcontentid = (TextView) findViewById(R.id.fund_accepcontentid);
		fund_outcontentid = (TextView) findViewById(R.id.fund_outcontentid);
		fund_offlinecontentid = (TextView) findViewById(R.id.fund_offlinecontentid);

		fund_offlinealllayot = (RelativeLayout) findViewById(R.id.fund_offlinealllayot);
		fund_outlineview = findViewById(R.id.fund_outlineview);

		fund_hintmessage = (TextView) findViewById(R.id.fund_hintmessage);
		fundChangecardbtn = (Button) findViewById(R.id.btn_fund_changecard);
		fund_banklistlinear = (LinearLayout) findViewById(R.id.fund_banklist);
		iv_banklogo = (ImageView) findViewById(R.id.fund_iv_banklogo);
		tv_bankname = (TextView) findViewById(R.id.fund_tv_bankname);
		tv_bankaccount = (TextView) findViewById(R.id.fund_tv_bankaccount);
		fundSubmitbtn = (Button) findViewById(R.id.btn_fund_submit);

		// All three clicks go to onClick by view id. Tapping the selected-card row reopens the
		// picker over the current list without fetching it again.
		fund_banklistlinear.setOnClickListener(this);
		fundChangecardbtn.setOnClickListener(this);
		fundSubmitbtn.setOnClickListener(this);
	}

	/**
	 * 初始化资金动态界面
	 */
	private void initFundDynamicView() {

		// 获取数据失败的情况下
		if (consumestepMap.isEmpty()) {
			// The consume map stays empty if resultBean was missing, failed to parse or had no
			// consume entry. For example, a resultBean of "[]" gives no steps, so the toast shows
			// and the layouts stay hidden.
			LOG.showToast(FundActivity.this, "订单存在问题!!");
			return;
		} else {
			// 将界面显示出来
			actfundlayout1.setVisibility(View.VISIBLE);
			actfundlayout2.setVisibility(View.VISIBLE);
			actfundlayout3.setVisibility(View.VISIBLE);
		}

		// 初始化消费状态的界面
		String consumestepStatus = consumestepMap.get("status");
		// Each stage text that is reached gets this dark colour. Stages that are never reached
		// keep whatever the layout gives them.
		String consumestepdesc = consumestepMap.get("desc");

		fund_consumecontentid.setTextColor(Color.parseColor("#2b323a"));
		fund_consumecontentid.setText(consumestepdesc);

		// Only "00" counts as a finished consume step. Any other value, including a null status,
		// falls to the else branch and shows the fail icon.
		if ("00".equals(consumestepStatus)) {
			// 银行消费完成图标
			fund_consumeimg.setImageResource(R.drawable.fund_consume);

			// 初始化受理状态的界面
			String acceptstepStatus = acceptstepMap.get("status");
			String acceptstepdesc = acceptstepMap.get("desc");

			fund_accepcontentid.setTextColor(Color.parseColor("#2b323a"));
			fund_accepcontentid.setText(acceptstepdesc);

			// 已在处理中-图标
			fund_acceptimg.setImageResource(R.drawable.fund_accep);

			// 受理处理中或失败的状态码; each code is matched whole, and a missing status matches none
			if (Arrays.asList("0,1,2,3,4,5,19".split(",")).contains(acceptstepStatus)) {
				// 交易失败
				if ("19".equals(acceptstepStatus))
					fund_acceptimg.setImageResource(R.drawable.fund_fail);
				else {
					// Statuses "0" to "5" leave the in-progress accept icon and stop before the
					// out stage. "19" sets the fail icon and also ends here, since nothing follows
					// this branch.
					return;
				}

			} else {

				// 初始化出账状态的界面
				String outstepStatus = outstepMap.get("status");
				String outstepdesc = outstepMap.get("desc");

				fund_outcontentid.setTextColor(Color.parseColor("#2b323a"));
				fund_outcontentid.setText(outstepdesc);
				// 提现到卡-出账中。。。
				fund_outimg.setImageResource(R.drawable.fund_offline);

				// The offline values are used only by the two status-24 branches below.
				String offlinestepStatus = offlinestepMap.get("status");
				String offlinestepdesc = offlinestepMap.get("desc");

				// 状态为11或22时保持默认图片
				if ("11".equals(outstepStatus) || "22".equals(outstepStatus)) {
					// "11" and "22" keep the out-in-progress icon with no button. Any status other
					// than 11, 22, 23 or 24 also ends the method with that icon, because no branch
					// matches.
					return;

				} else if ("23".equals(outstepStatus)) {
					// 更换银行卡所需要的参数
					oldaccount = outstepMap.get("account");
					md5code = outstepMap.get("md5code");

					// 显示出更换银行卡列表按钮
					fund_outimg.setImageResource(R.drawable.fund_fail);
					fundChangecardbtn.setVisibility(View.VISIBLE);
				}

				// 此时status为24，出现线下组件
				else if ("24".equals(outstepStatus)
						&& "11".equals(offlinestepStatus)) {
					// Status 24 with offline status "11" shows the offline row, the divider, the
					// waiting icon and the offline desc.
					fund_outimg.setImageResource(R.drawable.fund_plaint);
					// 此时需要显示线下两条数据，
					fund_offlinealllayot.setVisibility(View.VISIBLE);
					fund_outlineview.setVisibility(View.VISIBLE);
					// 线下填充数据
					fund_offlineimg
							.setImageResource(R.drawable.fund_offline_wait);

					fund_offlinecontentid.setTextColor(Color
							.parseColor("#2b323a"));
					fund_offlinecontentid.setText(offlinestepdesc);

				} else if ("24".equals(outstepStatus)
						&& !"11".equals(offlinestepStatus)) {
					// For any other offline status, including null, the same offline row is drawn
					// with the same icon and desc.
					fund_outimg.setImageResource(R.drawable.fund_plaint);
					// 此时需要显示线下两条数据，
					fund_offlinealllayot.setVisibility(View.VISIBLE);
					fund_outlineview.setVisibility(View.VISIBLE);
					// 线下填充数据
					fund_offlineimg
							.setImageResource(R.drawable.fund_offline_wait);

					fund_offlinecontentid.setTextColor(Color
							.parseColor("#2b323a"));
					fund_offlinecontentid.setText(offlinestepdesc);
				}

			}

		} else {
			// 银行消费失败图标
			fund_consumeimg.setImageResource(R.drawable.fund_fail);
		}

	}

	@Override
	public void onClick(View v) {
		// The cases map to the ids set in initView; other ids do nothing.
		switch (v.getId()) {
		case R.id.fund_banklist:
			createSelectBankCardDialog();
			break;
		case R.id.btn_fund_changecard:
			getBankCardList();
			break;
		case R.id.btn_fund_submit:
			// The picked full card number is shortened and matched against the out step's account.
			// A match means the same card as the failed one, so a toast shows and no request is
			// sent.
			String cardInfoShort = StringUnit.cardShortShow(cardInfo);
			if (cardInfoShort.equals(oldaccount)) {
				LOG.showToast(FundActivity.this, "请更换银行卡!");
			} else {
				anewDrawMoney();
			}
			break;
		}
	}

	/**
	 * 账户重新提现
	 */
	private void anewDrawMoney() {
		// Resends the trade keys with the chosen card and the old account and md5code from the out
		// step. The reply is handled in the AnewDrawMoney.Req branch of doAfterRequestSuccess.
		pridaliaApplication.setValue("AnewDrawMoney.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("localdate", getRightValue(detailInfo
				.getLocalDate())));
		pridaliaParameterList.add(new Param("locallogno", getRightValue(detailInfo
				.getLocalLogNo())));
		pridaliaParameterList.add(new Param("orderId", getRightValue(detailInfo
				.getOrderId())));
		pridaliaParameterList.add(new Param("cardInfo", cardInfo));
		pridaliaParameterList.add(new Param("cardIdx", cardidx));

		pridaliaParameterList.add(new Param("account", oldaccount));

		pridaliaParameterList.add(new Param("md5code", md5code));

		// Only success is acted on. The failure, other-state and login-anomaly callbacks are empty
		// here, as in the other two requests.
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
	 * Returns the text after '|' only when the value splits into exactly two parts. "A|0815" gives
	 * "0815". "0815", "a|b|c" and null give "". "A|" also gives "", because split drops the
	 * trailing empty part and leaves one part.
	 */
	public String getRightValue(String value) {
		String right_value = "";
		if (value != null) {
			String[] values = value.split("\\|");
			if (values.length == 2) {
				right_value = values[1];
			}
		}
		return right_value;
	}

	@Override
	public void initQtPatParams() {
		// Fills detailInfo, then creates pridaliaApplication once after the base setup. All three
		// requests later set their name on that same object.
		detailInfo = (TradeDetailInfo) this.getIntent().getExtras()
				.get("detailInfo");
		super.initQtPatParams();
		setTitleName("资金动态");
		pridaliaApplication = new Param("application");
	}

	/**
	 * 获取资金动态详情
	 */
	private void getFundDynamic() {
		// Asks for the step list of this trade. Its success reply is parsed by initFundDynamicData
		// and then drawn by initFundDynamicView.
		pridaliaApplication.setValue("GetBalanceStep.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("localdate", getRightValue(detailInfo
				.getLocalDate())));
		pridaliaParameterList.add(new Param("locallogno", getRightValue(detailInfo
				.getLocalLogNo())));
		pridaliaParameterList.add(new Param("orderId", getRightValue(detailInfo
				.getOrderId())));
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
	 * 获取银行卡列表
	 */
	private void getBankCardList() {
		// 银行卡列表
		pridaliaApplication.setValue("GetBankCardList2.Req");
		// The request name is set on the shared param first, so the reply is routed to the
		// bank-list branch.
		pridaliaAttributeList.add(pridaliaApplication);
		// Sent as fixed strings. The reply fills bankcardlist, and the picker dialog then opens.
		pridaliaParameterList.add(new Param("bindType", "01"));
		pridaliaParameterList.add(new Param("cardIdx", "00"));
		pridaliaParameterList.add(new Param("cardNum", "05"));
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
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// 资金动态
		if (pridaliaApplication.getValue().equals("GetBalanceStep.Req")) {
			// The server's description, if any, becomes the tip text; an empty description leaves
			// the hint text unchanged.
			String reminder = pridaliaResult.getDesc();
			if (!TextUtils.isEmpty(reminder)) {
				// The reminder is inserted into HTML, so any markup in the server text is
				// rendered. "&nbsp;" indents its first line.
				String source = "温馨提示:<br>" + "&nbsp;&nbsp;" + reminder;
				fund_hintmessage.setText(Html.fromHtml(source));
			}

			// Parsing must come first, because initFundDynamicView reads only the stage maps.
			String resultData = pridaliaResult.getData();
			initFundDynamicData(resultData);
			initFundDynamicView();
		}

		// 银行卡列表
		else if (pridaliaApplication.getValue().equals("GetBankCardList2.Req")) {
			// The dialog opens even when the result code is not "0000". It then shows the list as
			// it was before this reply.
			String bankResultData = pridaliaResult.getData();
			initBankListData(bankResultData);
			createSelectBankCardDialog();
		}

		else if (pridaliaApplication.getValue().equals("AnewDrawMoney.Req")) {
			// After the toast, finish closes this screen and no further step is drawn.
			LOG.showToast(FundActivity.this, "银行卡信息提交成功");

			// 交易成功，直接关闭此界面
			finish();
		}

	}

	/**
	 * 初始化资金动态详情
	 */
	private void initFundDynamicData(String jsondata) {
		try {
			// A reply without resultBean throws JSONException, which is only logged. The maps then
			// stay empty, and initFundDynamicView shows the order toast.
			JSONObject ojb = new JSONObject(jsondata);
			String resutBean = ojb.getString("resultBean");
			// resultBean is read as raw JSON text and turned into a list of string maps, one map
			// per step; an empty or null resultBean gives no list and so no steps.
			Gson gson = new Gson();
			Type type = new TypeToken<List<Map<String, String>>>() {
			}.getType();
			List<Map<String, String>> stepMapList = gson.fromJson(resutBean,
					type);
			// Entries with an unknown step are skipped. A later entry with the same step
			// overwrites the earlier one, so two out entries leave the second one's values.
			for (int i = 0; stepMapList != null && i < stepMapList.size(); i++) {
				String step = stepMapList.get(i).get("step");
				String status = stepMapList.get(i).get("status");
				String datetime = stepMapList.get(i).get("datetime");
				String desc = stepMapList.get(i).get("desc");

				if ("consume".equals(step)) {
					consumestepMap.put("step", "consume");
					consumestepMap.put("status", status);
					consumestepMap.put("datetime", datetime);
					consumestepMap.put("desc", desc);
				} else if ("accept".equals(step)) {
					acceptstepMap.put("step", "accept");
					acceptstepMap.put("status", status);
					acceptstepMap.put("datetime", datetime);
					acceptstepMap.put("desc", desc);
				} else if ("out".equals(step)) {
					// Only the out step keeps account and md5code, which the status-23 branch
					// needs.
					String account = stepMapList.get(i).get("account");
					String md5code = stepMapList.get(i).get("md5code");
					outstepMap.put("md5code", md5code);
					outstepMap.put("step", "out");
					outstepMap.put("status", status);
					outstepMap.put("datetime", datetime);
					outstepMap.put("desc", desc);
					outstepMap.put("account", account);

				} else if ("offline".equals(step)) {
					offlinestepMap.put("step", "offline");
					offlinestepMap.put("status", status);
					offlinestepMap.put("datetime", datetime);
					offlinestepMap.put("desc", desc);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析银行卡列表
	 */
	public void initBankListData(String banklistJson) {
		try {
			// Needs result.resultCode. A missing key throws, is logged, and the list keeps
			// whatever had been added before the throw.
			JSONObject jsonObj = new JSONObject(banklistJson);
			String resultCode = jsonObj.getJSONObject("result").getString(
					"resultCode");
			if ("0000".equals(resultCode)) {
				JSONArray banks = jsonObj.getJSONArray("resultBean");

				bankcardlist.clear();
				for (int i = 0; i < banks.length(); i++) {
					BankCardInfo bankCardInfo = new BankCardInfo();
					bankCardInfo.setBankCity(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankCity"));
					bankCardInfo.setRemark(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "remark"));
					bankCardInfo.setBankProvinceId(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"bankProvinceId"));
					bankCardInfo.setAccountNo(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "accountNo"));
					bankCardInfo.setBankName(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankName"));
					bankCardInfo.setBankProvince(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"bankProvince"));
					bankCardInfo.setBankId(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankId"));
					bankCardInfo.setFlagInfo(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "flagInfo"));
					bankCardInfo.setBankCityId(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"bankCityId"));
					bankCardInfo.setCardIdx(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "cardIdx"));
					bankCardInfo.setName(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "name"));
					bankCardInfo.setBranchBankId(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"branchBankId"));
					bankCardInfo.setBranchBankName(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"branchBankName"));
					bankcardlist.add(bankCardInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void createSelectBankCardDialog() {
		// A new dialog and ListView are built on every call. The adapter is given the current
		// bankcardlist.
		final Dialog dialog = new Dialog(FundActivity.this);
		ListView lv = new ListView(FundActivity.this);
		ImPayBankCardsAdapter imPayBankCardsAdapter = new ImPayBankCardsAdapter(
				FundActivity.this, bankcardlist);
		lv.setAdapter(imPayBankCardsAdapter);
		dialog.setTitle(getResources().getString(R.string.please_select_banks));
		dialog.setContentView(lv);
		dialog.show();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Icon and short name come from BanksUtils by bankId. The account is shown after
				// StringUnit.cardJiaMi, while cardInfo keeps the raw accountNo.
				iv_banklogo.setImageResource(BanksUtils
						.selectIcoid(bankcardlist.get(position).getBankId()));
				tv_bankname.setText(BanksUtils.selectshortname(bankcardlist
						.get(position).getBankId(), bankcardlist.get(position)
						.getBankName()));
				tv_bankaccount.setText(StringUnit.cardJiaMi(bankcardlist.get(
						position).getAccountNo()));
				// Picking a card shows the selected-card row, hides the change button and shows
				// submit.
				if (fund_banklistlinear.getVisibility() != View.VISIBLE) {
					fund_banklistlinear.setVisibility(View.VISIBLE);
				}
				// Button gone
				if (View.GONE != fundChangecardbtn.getVisibility()) {
					fundChangecardbtn.setVisibility(View.GONE);
				}

				// 显示提交按钮
				if (fundSubmitbtn.getVisibility() != View.VISIBLE) {
					fundSubmitbtn.setVisibility(View.VISIBLE);
				}

				dialog.dismiss();

				// Set after dismiss; submit later reads both fields from the last card picked.
				cardInfo = bankcardlist.get(position).getAccountNo();
				cardidx = bankcardlist.get(position).getCardIdx();
			}

		});

	}

}
