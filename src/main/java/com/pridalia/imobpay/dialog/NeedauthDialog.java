/*
 * A confirm dialog whose title and message the caller sets after construction. Both buttons
 * dismiss it. Only OK calls getConfirm, and only when a listener was supplied.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.ryx.ruishua.R;
import com.pridalia.imobpay.inteface.DialogListener;

/**
 * 确认 对话框：标题、提示语、取消/确定
 */
public class NeedauthDialog extends Dialog implements View.OnClickListener {
	private TextView tv_dialog_title, tv_dialog_msg;
	/**
	 * This may be null; the dialog then works as a plain notice that either button just closes.
	 */
	private DialogListener listener;

	public NeedauthDialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.dialog_needauth);
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_dialog_msg = (TextView) findViewById(R.id.tv_dialog_msg);
		findViewById(R.id.bt_dialog_ok).setOnClickListener(this);
		findViewById(R.id.bt_dialog_cancel).setOnClickListener(this);
	}

	public void setDialogTitle(String title) {
		tv_dialog_title.setText(title);
	}

	public void setContextMsg(String msg) {
		tv_dialog_msg.setText(msg);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Cancel never notifies anyone, so callers learn only of confirmation.
		if (v.getId() == R.id.bt_dialog_ok && listener != null) {
			listener.getConfirm();
		}
	}
}
