/*
 * A dialog showing the IC-success layout; its OK button only closes it.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.ryx.ruishua.R;

/**
 * IC卡交易成功后提示拔卡
 */
public class ICSuccesDialog extends Dialog {

	public ICSuccesDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_ic_succes);
		// Pressing OK dismisses the dialog and reports nothing back to the caller.
		findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
