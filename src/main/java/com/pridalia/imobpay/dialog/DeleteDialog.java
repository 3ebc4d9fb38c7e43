/*
 * Both buttons dismiss this notice dialog. The caller should call setTip before showing it,
 * because setTip fixes both the text and whether cancel is visible. OK passes the stored type, as
 * text, to the CardpwdListener.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.inteface.CardpwdListener;

/**
 * 提示框: 类型1 只有确定, 类型2 确定/取消; 确定时把类型交给监听
 */
public class DeleteDialog extends Dialog implements View.OnClickListener {

	private CardpwdListener listener;
	private TextView tv_tip, bt_cancel;
	/**
	 * This stays 0 until setTip runs, so OK would then report "0".
	 */
	private int type;

	public DeleteDialog(Context context, int theme, CardpwdListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.dialog_delete);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		bt_cancel = (TextView) findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(this);
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	public void setTip(String text, int type) {
		this.type = type;
		tv_tip.setText(text);
		// Only type 2 shows the cancel button; every other value leaves OK alone.
		bt_cancel.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the listener runs, whichever button was pressed.
		dismiss();
		if (v.getId() == R.id.bt_ok) {
			listener.getcardpwd(String.valueOf(type));
		}
	}
}
