/*
 * Shows the order passed in by the caller: the greeting, the amount decoded by MoneyEncoder from
 * realAmt, and a description whose wording depends on the "sourceType" extra. The button then
 * hands that same order object to Swiper.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.convenience.Swiper;
import com.ralnonia.swiper.utils.MoneyEncoder;

/**
 * 塞钱进红包: 红包的祝福语, 金额和收款人 (sourceType 00) 或个数 (01), 按钮去刷卡支付 (Swiper)
 */
public class RedEnvelope_Scene_Pay extends BaseActivity implements View.OnClickListener {

	OrderInfo orderinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_pay);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_redenvelope));
		// The order is kept in a field because onClick forwards this exact object. Without an
		// "orderinfo" extra, the display lines below cannot run.
		orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
		((TextView) findViewById(R.id.tv_greets)).setText(getIntent().getStringExtra("greets"));
		((TextView) findViewById(R.id.tv_amount)).setText(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()));
		((TextView) findViewById(R.id.tv_desc)).setText("00".equals(getIntent().getStringExtra("sourceType"))
				? "发给 " + orderinfo.getOrderDesc() : orderinfo.getOrderDesc() + " 个红包");
		findViewById(R.id.bt_next).setOnClickListener(this);
	}

	/**
	 * bt_next is the only view registered, so every click sends the order on to Swiper with
	 * request code 8888.
	 */
	public void onClick(View v) {
		Intent intent = new Intent(this, Swiper.class);
		intent.putExtra("orderinfo", orderinfo);
		startActivityForResult(intent, 8888);
	}
}
