/*
 * A progress dialog that cannot be cancelled. While work runs, the caller updates its title, its
 * message and the bar through the setters. The caller must close it, since the user cannot.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.ryx.ruishua.R;

/**
 * 进度框: 标题, 提示, 进度条
 */
public class RyxProcessDialog extends Dialog {

	private TextView tv_title, tv_message;
	private ProgressBar progress;

	public RyxProcessDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_process);
		// The back key does not close it, so the caller must call dismiss.
		setCancelable(false);
		tv_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_message = (TextView) findViewById(R.id.tv_dialog_message);
		progress = (ProgressBar) findViewById(R.id.pb_process);
	}

	public void setDialogTitle(String title) {
		tv_title.setText(title);
	}

	public void setDialogMessage(String message) {
		tv_message.setText(message);
	}

	/**
	 * Max is set first because ProgressBar clamps progress to the current max. With setTip(150,
	 * 200), the default max of 100 would otherwise cut the step to 100.
	 */
	public void setTip(int step, int total) {
		progress.setMax(total);
		progress.setProgress(step);
	}
}
