/*
 * DeleteDialog calls this callback on OK and passes its tip type as a string.
 */
package com.pridalia.imobpay.inteface;

/**
 * 对话框确认后的回调, 参数为对话框的提示类型
 */
public interface CardpwdListener {
	void getcardpwd(String forResult);
}
