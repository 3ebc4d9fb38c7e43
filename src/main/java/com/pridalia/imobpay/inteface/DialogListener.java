package com.pridalia.imobpay.inteface;

/**
 * 对话框 确认 回调
 */
public interface DialogListener {
	void getConfirm();
}
