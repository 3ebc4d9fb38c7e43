/*
 * Wraps a focusable, full-width popup holding a NumberPicker over the given strings. Both side
 * buttons report to the caller's listener. The listener reads the chosen index with
 * getCurrentValue and closes the popup with dismiss.
 */
package com.pridalia.imobpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.android.ryx.ruishua.R;

import java.util.ArrayList;

/**
 * 滚轮选择一项: 左边取消, 右边确定, 都交给调用者的监听; getCurrentValue 取选中的序号
 */
public class SelectItemPopupWindow {

	private PopupWindow window;

	public SelectItemPopupWindow(Activity context, View.OnClickListener itemsOnClick, ArrayList<String> items) {
		View view = context.getLayoutInflater().inflate(R.layout.select_item_popup, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		view.findViewById(R.id.tv_left).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.tv_right).setOnClickListener(itemsOnClick);
		NumberPicker wheel = (NumberPicker) view.findViewById(R.id.wheelview);
		wheel.setMinValue(0);
		// Picker values are 0-based indexes into items, so three strings give 0 to 2. An empty
		// list gives a max of -1, which NumberPicker rejects.
		wheel.setMaxValue(items.size() - 1);
		// The displayed array has exactly max minus min plus one entries, which is the count
		// NumberPicker needs.
		wheel.setDisplayedValues(items.toArray(new String[items.size()]));
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}

	/**
	 * The id is looked up in the popup's content, so callers pass R.id.wheelview. The result is
	 * the index of the chosen string in the original list.
	 */
	public int getCurrentValue(int wheelViewId) {
		return ((NumberPicker) window.getContentView().findViewById(wheelViewId)).getValue();
	}
}
