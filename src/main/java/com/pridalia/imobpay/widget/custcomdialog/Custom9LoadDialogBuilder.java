/*
 * Loading dialog whose content view slides and fades with an Effectstype when it appears and
 * disappears. Chained setters store the effects and the duration. show() plays the start effect
 * after the window appears. dismiss() plays the end effect first and only closes the window when
 * that animation ends.
 */
package com.pridalia.imobpay.widget.custcomdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.ryx.ruishua.R;

/**
 * 加载框: 一行提示语和转动的进度圈, 出现和消失时播放所选效果
 */
public class Custom9LoadDialogBuilder extends Dialog {

	private View content;
	private TextView tvMessage;
	/**
	 * Milliseconds passed to both effects; 300 unless setAnimWithDuration changes it.
	 */
	private int duration = 300;
	private Effectstype startAnim, endAnim;

	public Custom9LoadDialogBuilder(Context context) {
		super(context, R.style.loaddialog);
		setContentView(R.layout.custom9_load_dialog);
		content = findViewById(R.id.load_content);
		tvMessage = (TextView) findViewById(R.id.load_message);
	}

	public static Custom9LoadDialogBuilder getInstance(Context context) {
		return new Custom9LoadDialogBuilder(context);
	}

	public Custom9LoadDialogBuilder setAnimWithDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public Custom9LoadDialogBuilder setStartAnim(Effectstype type) {
		startAnim = type;
		return this;
	}

	public Custom9LoadDialogBuilder setEndAnim(Effectstype type) {
		endAnim = type;
		return this;
	}

	public Custom9LoadDialogBuilder setLoadMessage(String msg) {
		tvMessage.setText(msg);
		return this;
	}

	/**
	 * Back-key cancel and tap-outside cancel are switched together.
	 */
	public Custom9LoadDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	@Override
	public void show() {
		super.show();
		if (startAnim != null) {
			startAnim.getAnimator(content, duration).start();
		}
	}

	@Override
	public void dismiss() {
		// Closes at once when there is no end effect, the dialog is not showing, or the owner
		// activity is absent or finishing, so no animation runs on a window that is going away.
		if (endAnim == null || !isShowing() || getOwnerActivity() == null || getOwnerActivity().isFinishing()) {
			super.dismiss();
			return;
		}
		Animator end = endAnim.getAnimator(content, duration);
		// The end effect is cleared before it starts, so a second dismiss() during the animation
		// closes at once. Later show/dismiss cycles have no end effect unless setEndAnim is called
		// again.
		endAnim = null;
		end.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Calls Dialog's own dismiss, skipping this override, so the end effect cannot
				// start again.
				Custom9LoadDialogBuilder.super.dismiss();
			}
		});
		end.start();
	}
}
