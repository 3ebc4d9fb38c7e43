/*
 * Enter and exit effects for the load dialog, each a vertical slide paired with a fade.
 */
package com.pridalia.imobpay.widget.custcomdialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 加载框的出现/消失效果
 */
public enum Effectstype {
	/** 从上方滑入 */
	Slidetop(-300f, 0f, 0f, 1f),
	/** 向上方滑出 */
	Slidetop1(0f, -300f, 1f, 0f);

	private final float fromY, toY, fromAlpha, toAlpha;

	Effectstype(float fromY, float toY, float fromAlpha, float toAlpha) {
		this.fromY = fromY;
		this.toY = toY;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
	}

	public Animator getAnimator(View view, long duration) {
		AnimatorSet set = new AnimatorSet();
		// Both properties run together on the same view; for example, Slidetop moves the view from
		// 300 px above to its place while alpha goes from 0 to 1.
		set.playTogether(ObjectAnimator.ofFloat(view, "translationY", fromY, toY),
				ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha));
		set.setDuration(duration);
		return set;
	}
}
