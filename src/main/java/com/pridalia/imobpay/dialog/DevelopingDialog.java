/*
 * A dialog showing the in-development layout; its OK button only closes it.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.ryx.ruishua.R;

/**
 * 功能 开发中 提示框
 */
public class DevelopingDialog extends Dialog {

	public DevelopingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_developing);
		// No callback is involved: pressing OK just dismisses the dialog in the theme given.
		findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
