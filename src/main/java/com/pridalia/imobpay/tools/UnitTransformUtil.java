/*
 * Converts density-independent pixels to pixels, adding 0.5 before truncating so the value rounds.
 * For example, 10dp at density 1.5 gives 15.
 */
package com.pridalia.imobpay.tools;

import android.content.Context;

/**
 * 尺寸单位转换
 */
public class UnitTransformUtil {

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
