/*
 * Custom vertical layout built in code: an amount line, five label and value rows, and a button.
 * Once setIntent has been called, the button starts that intent for a result with request code
 * 8888 from the hosting activity. setExplanation fills the labels and hides empty rows, and
 * setValue then fills the amount and values. setExplanation must run first, because setValue reads
 * the fifth label to decide the button caption.
 */
package com.pridalia.imobpay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 订单确认: 金额, 最多五行 "说明: 值", 确认按钮打开下一步 (请求码 8888)
 */
public class CreateOrderView extends LinearLayout {

	/** 0 账户支付, 其他 刷卡支付 */
	public int payType = 1;
	private TextView tv_amount;
	private TextView[] labels = new TextView[5];
	private TextView[] values = new TextView[5];
	private Button bt_next;
	private Intent intent;

	public CreateOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tv_amount = new TextView(context);
		tv_amount.setTextSize(24);
		addView(tv_amount);
		for (int i = 0; i < labels.length; i++) {
			LinearLayout row = new LinearLayout(context);
			labels[i] = new TextView(context);
			values[i] = new TextView(context);
			// Weights 1 and 2 with zero width split each row one third label and two thirds value.
			row.addView(labels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			row.addView(values[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
			addView(row);
		}
		bt_next = new Button(context);
		bt_next.setText("确认支付");
		bt_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no intent set, a click does nothing. The context is cast to Activity, so
				// the view must be created with an activity context.
				if (intent != null) {
					((Activity) getContext()).startActivityForResult(intent, 8888);
				}
			}
		});
		addView(bt_next);
	}

	public void setExplanation(String... texts) {
		for (int i = 0; i < labels.length; i++) {
			// A row is shown only when its label text is non-empty. Missing or empty labels hide
			// the whole row through the parent LinearLayout.
			labels[i].setText(i < texts.length ? texts[i] : "");
			((View) labels[i].getParent()).setVisibility(i < texts.length && texts[i].length() > 0 ? VISIBLE : GONE);
		}
	}

	public void setTransferExplanation() {
		setExplanation("订单号", "支付说明", "收款人", "收款卡号", "支付账户");
	}

	/** 金额, 各行的值, 第六个值 (如有) 是按钮文字 */
	public void setValue(String amount, String... texts) {
		tv_amount.setText(amount);
		for (int i = 0; i < values.length; i++) {
			values[i].setText(i < texts.length ? texts[i] : "");
		}
		// When a fifth text is given and the fifth label is empty, that text becomes the button
		// caption. For example, four labels followed by setValue(amount, a, b, c, d, "Pay") makes
		// the button read "Pay".
		if (texts.length > values.length - 1 && labels[values.length - 1].length() == 0) {
			bt_next.setText(texts[values.length - 1]);
		}
	}

	public void setTransferValue(String amount, String orderId, String ordertype, String name, String card, String mobile) {
		// Values follow the order of setTransferExplanation's labels. With all five labels set,
		// the mobile value never replaces the button text.
		setValue(amount, orderId, ordertype, name, card, mobile);
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
