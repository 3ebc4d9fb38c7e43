/*
 * Both buttons share one click handler. The handler reads the target from the count field or the
 * mobile field, then checks the target and the amount. If both pass, it fills a shared order
 * object and starts CreateOrder with the order, greeting and target as extras.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.convenience.BaseCardList;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.tools.LOG;

/**
 * 红包: 发给一个人 (收款人手机号, 订单 41) 或群发 (红包个数, 订单 42), 写上祝福语,
 * 下单 (CreateOrder) 后塞钱进红包 (RedEnvelope_Scene_Pay) 刷卡支付.
 */
public class RedEnvelope_Scene_HomePage extends BaseActivity implements View.OnClickListener {

	EditText et_mobile;
	EditText et_count;
	EditText money;
	EditText et_greets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_homepage);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_redenvelope));
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_count = (EditText) findViewById(R.id.et_count);
		money = (EditText) findViewById(R.id.money);
		et_greets = (EditText) findViewById(R.id.et_greets);
		findViewById(R.id.bt_next).setOnClickListener(this);
		findViewById(R.id.bt_group).setOnClickListener(this);
	}

	public void onClick(View v) {
		// The button decides the mode: bt_group means a group envelope, and any other registered
		// click (bt_next) means a single recipient.
		boolean group = v.getId() == R.id.bt_group;
		// In both modes this one string becomes the order description and the "packageCount"
		// extra.
		String to = (group ? et_count : et_mobile).getText().toString();
		String greets = et_greets.getText().toString();
		String amount;
		// Group counts must be one digit from 1 to 9, optionally followed by one more digit, so
		// "5" and "99" pass but "0" and "100" fail. Mobile numbers must be exactly 11 digits
		// starting with 1.
		if (group ? !to.matches("[1-9]\\d?") : !to.matches("1\\d{10}")) {
			LOG.showToast(this, group ? "请输入红包个数 (1-99)" : "请输入正确的收款人手机号");
		} else if ((amount = BaseCardList.checkAmount(this, money)) != null) {
			// An empty greeting falls back to the field's hint text, so the remark and the
			// "greets" extra still carry the greeting shown as a placeholder.
			if (greets.length() == 0) {
				greets = et_greets.getHint().toString();
			}
			// The setters below change the object held in the static Order field itself, so any
			// later reader of that field sees these values.
			OrderInfo orderinfo = group ? Order.RED_ENVELOPE_GROUP : Order.RED_ENVELOPE;
			orderinfo.setOrderDesc(to);
			orderinfo.setOrderRemark(greets);
			orderinfo.setOrderAmt(amount);
			Intent intent = new Intent(this, CreateOrder.class);
			intent.putExtra("orderinfo", orderinfo);
			intent.putExtra("greets", greets);
			intent.putExtra("packageCount", to);
			startActivityForResult(intent, 8888);
		}
	}
}
