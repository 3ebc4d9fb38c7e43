package com.pridalia.imobpay.inteface;

/**
 * Fragment 向 所在 Activity 发起 数据 请求
 */
public interface FragmentListener {
	void doDataRequest(Object data);
}
