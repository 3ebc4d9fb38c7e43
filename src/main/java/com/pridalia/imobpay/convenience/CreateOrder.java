/*
 * Confirms a payment order before it is paid. The order, bank card and PayForSenior value arrive
 * as extras on the launching intent. initQtPatParams turns the order into request parameters, and
 * doOrderRequest queues them and sends the request through BaseActivity's doRequest. After a
 * successful response, doAfterRequestSuccess copies the server-assigned amount, log number and
 * order id into the order. It then calls showOrderInfo, which picks labels, values and the next
 * activity for CreateOrderView by order id, and reveals the view.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_Pay;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.StringUnit;
import com.pridalia.imobpay.usercenter.WithdrawEnterPassword;
import com.pridalia.imobpay.view.CreateOrderView;
import com.ralnonia.swiper.utils.MoneyEncoder;

import java.util.ArrayList;

public class CreateOrder extends BaseActivity {

	Param qtpatOrderNettype;

	/**
	 * Request parameters built by initQtPatParams and appended to the parameter list, in
	 * declaration order, by doOrderRequest.
	 */
	Param pridaliaMerchantId;
	Param pridaliaProductId;
	Param pridaliaOrderAmt;
	Param pridaliaPayTool;
	Param pridaliaOrderDesc;
	Param pridaliaOrderRemark;

	/**
	 * Read from the "orderinfo" extra, updated in place from the server result, and forwarded to
	 * whichever screen the view launches.
	 */
	OrderInfo orderinfo;
	/**
	 * Read only by the id 3 branch of showOrderInfo, for logging; a missing extra makes that
	 * branch throw a NullPointerException.
	 */
	BankCardInfo cardinfo;

	ArrayList<GoodsInfo> splist;

	/**
	 * Stays hidden until the order request succeeds; showOrderInfo fills it and hands it the
	 * intent for the next step.
	 */
	CreateOrderView cov;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_creatorder);

		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.confirm_order));

		cov = (CreateOrderView) findViewById(R.id.createorder);
		// Hidden so that labels and values are not shown before the server result arrives.
		cov.setVisibility(View.GONE);

		// 获取数据
		orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
		cardinfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		// getStringExtra returns null when the extra is absent, which replaces the "" initializer.
		// The value is forwarded only by the id 52 branch.
		payFortype = getIntent().getStringExtra("PayForSenior");
		initQtPatParams();
		doOrderRequest();
	}

	String payFortype = "";

	/**
	 * Each branch sets four labels and a matching row of values, led by the decoded real amount
	 * and order id. realAmt and orderId come from the server, because doAfterRequestSuccess sets
	 * them before calling here.
	 */
	public void showOrderInfo() {
		// Falls back to the mobile number when the real name is empty; only the id 6 branch shows
		// hintName.
		String hintName = PridaliaAppData.getInstance(this).getRealName();
		if (hintName.equals(""))
			hintName = PridaliaAppData.getInstance(this).getMobileNo();
		// An id with no case here leaves the view's labels, values and intent unset by this
		// method.
		switch (orderinfo.getId()) {
		case 25:
		case 26:
		case 27:
		case 28:
		case 35:
		case 36:
			cov.setExplanation("订单号", "支付说明", "充值手机号", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
			cov.setExplanation("订单号", "支付说明", "充值帐号", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 34:
			cov.setExplanation("订单号", "支付说明", "充值卡号", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 18:// QQ充值
			cov.setExplanation("订单号", "支付说明", "充值QQ帐号", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 21:
		case 22:
		case 23:
		case 24:
		case 60:
			cov.setExplanation("订单号", "收款说明", "收款账户", "付款账户");
			// The remark is cut with StringUnit.lengthLimit(8, ...), and the description is passed
			// through StringUnit.cardJiaMi before display.
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					StringUnit.lengthLimit(8, orderinfo.getOrderRemark()),
					StringUnit.cardJiaMi(orderinfo.getOrderDesc()),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 52:// 代付
			// The pay type is stored on the view. 0 shows "账户支付" (account payment) and any other
			// value shows "刷卡支付" (card payment). The empty fourth label goes with the four-value
			// setValue call.
			cov.payType = orderinfo.getPaytype();
			cov.setExplanation("订单号", "支付说明", "支付方式", "");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					cov.payType == 0 ? "账户支付" : "刷卡支付");
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			// The only branch that forwards PayForSenior to Swiper.
			intent.putExtra("PayForSenior", payFortype);
			cov.setIntent(intent);
			break;
		case 1:
		case 10:
			// Ids 1 and 10 share the intent setup below, but only 10 uses the transfer layout.
			if (orderinfo.getId() == 10) {
				cov.setTransferExplanation();
				cov.setTransferValue(
						MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
						orderinfo.getOrderId(),
						orderinfo.getOrdertype(),
						orderinfo.getOrderRemark().split(",")[0],
						orderinfo.getOrderDesc(),
						PridaliaAppData.getInstance(CreateOrder.this)
								.getMobileNo());
			} else {
				cov.setExplanation("订单号", "支付说明", "充值手机号", "支付账户");
				cov.setValue(
						MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
						orderinfo.getOrderId(),
						orderinfo.getOrdertype(),
						orderinfo.getOrderDesc(),
						PridaliaAppData.getInstance(CreateOrder.this)
								.getMobileNo());
			}
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 14:
		case 15:
			cov.setExplanation("订单号", "支付说明", "提款到银行卡", "收款账户");
			// The extra sixth argument "确认提款" (confirm withdrawal) goes only to this branch. The
			// withdrawal intent built here carries no orderinfo extra.
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					orderinfo.getOrderDesc(),

					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo(), "确认提款");
			intent = new Intent(CreateOrder.this, WithdrawEnterPassword.class);
			cov.setIntent(intent);
			break;
		case 20:
			cov.setExplanation("订单号", "商品说明", "收款账户", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					StringUnit.lengthLimit(8, orderinfo.getOrderRemark()),
					orderinfo.getOrderDesc(),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 3:// 信用卡还款
			LOG.showLog("kainfo.getName() " + cardinfo.getName());
			LOG.showLog("orderinfo.getOrderDesc() "
					+ orderinfo.getOrderDesc());
			cov.setExplanation("订单号", "支付说明", "还款信用卡卡号", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					orderinfo.getOrderDesc(),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;

		case 41:// 发红包
			cov.setExplanation("订单号", "支付说明", "收款人", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					orderinfo.getOrderDesc(),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this,
					RedEnvelope_Scene_Pay.class);
			intent.putExtra("orderinfo", orderinfo);
			// sourceType "00" here and "01" in the id 42 branch distinguish the two launches of
			// RedEnvelope_Scene_Pay.
			intent.putExtra("sourceType", "00");
			// The greeting text is taken from the launching intent and passed on unchanged.
			intent.putExtra("greets",
					(String) getIntent().getExtras().get("greets"));
			cov.setIntent(intent);
			break;
		case 42:// 群发红包
			cov.setExplanation("订单号", "支付说明", "红包数量", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					(String) getIntent().getExtras().get("packageCount"),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this,
					RedEnvelope_Scene_Pay.class);
			intent.putExtra("orderinfo", orderinfo);
			intent.putExtra("sourceType", "01");
			intent.putExtra("greets",
					(String) getIntent().getExtras().get("greets"));
			cov.setIntent(intent);
			break;
		case 43:
			cov.setExplanation("订单号", "支付说明", "收款人", "支付账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					orderinfo.getOrdertype(),
					(String) getIntent().getExtras().get("realName"),
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 8:
			cov.setExplanation("订单号", "付款说明", "收款人", "收款账户");
			// Five values with no mobile number. The password screen gets PassType "pay", matching
			// the payTool "02" that initQtPatParams sets for id 8.
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					StringUnit.lengthLimit(8, orderinfo.getOrderRemark()),
					orderinfo.getAccount2(), orderinfo.getOrderDesc());
			intent = new Intent(CreateOrder.this, WithdrawEnterPassword.class);
			intent.putExtra("orderinfo", orderinfo);
			intent.putExtra("PassType", "pay");
			cov.setIntent(intent);
			break;
		case 6:
			cov.setExplanation("订单号", "付款说明", "商户名称", "收款账户");
			cov.setValue(
					MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					StringUnit.lengthLimit(8, orderinfo.getOrderRemark()),
					hintName,
					PridaliaAppData.getInstance(CreateOrder.this)
							.getMobileNo());
			intent = new Intent(CreateOrder.this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		}
	}

	/**准备下单请求参数*/
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Assigned after super.initQtPatParams(), so this value is the one doOrderRequest adds as
		// the application attribute.
		pridaliaApplication = new Param("application", "RequestOrder.Req");
		pridaliaMerchantId = new Param("merchantId", orderinfo.getMerchantId());
		pridaliaProductId = new Param("productId", orderinfo.getProductId());
		// The order amount is encoded with MoneyEncoder.encodeToPost before sending, and the
		// server's reply is decoded with decodeFormat for display.
		pridaliaOrderAmt = new Param("orderAmt",
				MoneyEncoder.encodeToPost(orderinfo.getOrderAmt()));
		// Id 8 sends payTool "02"; every other id sends "01".
		if (orderinfo.getId() == 8) {
			pridaliaPayTool = new Param("payTool", "02");
		} else {
			pridaliaPayTool = new Param("payTool", "01");
		}
		pridaliaOrderDesc = new Param("orderDesc", orderinfo.getOrderDesc());
		pridaliaOrderRemark = new Param("orderRemark", orderinfo.getOrderRemark());
	}

	public void doOrderRequest() {
		// The lists are inherited and only appended to, so a second call would add each parameter
		// again.
		pridaliaAttributeList.add(pridaliaApplication);

		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaProductId);
		pridaliaParameterList.add(pridaliaOrderAmt);
		pridaliaParameterList.add(pridaliaPayTool);
		pridaliaParameterList.add(pridaliaOrderDesc);
		pridaliaParameterList.add(pridaliaOrderRemark);
		// Only a trade success acts, by posting After_REQUEST_SUCCESS to handler. Failure, other
		// states and login anomalies do nothing here, so the view stays hidden.
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onOtherState() {

			}

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
			}

			@Override
			public void onTradeFailed() {

			}

			@Override
			public void onLoginAnomaly() {

			}
		});
	}

	/**下单成功后更新订单信息并显示*/
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// These must be copied before showOrderInfo, which reads realAmt and orderId and forwards
		// orderinfo to the next screen.
		orderinfo.setRealAmt(pridaliaResult.getRealAmt());
		orderinfo.setTransLogNo(pridaliaResult.getTransLogNo());
		orderinfo.setOrderId(pridaliaResult.getOrderId());
		orderinfo.setOrderAmt(pridaliaResult.getOrderAmt());
		showOrderInfo();
		// Shown only after showOrderInfo has filled it with the server's values.
		cov.setVisibility(View.VISIBLE);
	}

}
