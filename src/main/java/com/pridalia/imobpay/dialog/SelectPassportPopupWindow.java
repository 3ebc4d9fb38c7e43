/*
 * Wraps a focusable, full-width popup with two buttons. Take-photo is handed to the caller's
 * listener, while cancel closes the popup itself. showAtLocation and dismiss pass straight through
 * to the wrapped PopupWindow.
 */
package com.pridalia.imobpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.ryx.ruishua.R;

/**
 * 证件照片来源选择 (拍照), 点击交给调用者的监听; 在底部弹出
 */
public class SelectPassportPopupWindow {

	private PopupWindow window;

	public SelectPassportPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View view = context.getLayoutInflater().inflate(R.layout.select_passport_popup, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The caller's listener gets the click, but dismissing the popup after a photo choice is
		// left to the caller.
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		// Cancel needs no caller code; it just closes the popup.
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
