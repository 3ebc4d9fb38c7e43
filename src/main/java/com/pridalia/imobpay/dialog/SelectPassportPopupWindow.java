package com.pridalia.imobpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.ryx.ruishua.R;

/**
 * 证件照片来源选择 (拍照), 点击交给调用者的监听
 */
public class SelectPassportPopupWindow extends PopupWindow {

	public SelectPassportPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context.getLayoutInflater().inflate(R.layout.select_passport_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		getContentView().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
