package com.cylalix.device.command;

/*
 * 读卡器型号
 */
public enum DeviceType {
	TY_71142
}
