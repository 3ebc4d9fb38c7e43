/*
 * Thin wrapper that passes each card-reader call to a single CommandController built from the
 * caller's CommunicationListener. The I21 and non-I21 method pairs make the same controller calls.
 * Only the swipe start maps the business action to a mode, and only second issuance converts hex
 * to bytes.
 */
package com.ralnonia.swiper.devs.itron;

import android.content.Context;

import com.itron.android.ftf.Util;
import com.itron.protol.android.CommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;

/**
 * 艾创蓝牙刷卡器命令封装：I21（小蓝牙）与大蓝牙两套命令都走同一个 CommandController。
 */
public class BLEF2FCmdTest {

	private CommandController controller;

	public BLEF2FCmdTest(Context context, CommunicationListener listener) {
		// Every later call goes through this controller, so it must be created before openDevice
		// or any command is sent.
		controller = new CommandController(context, listener);
	}

	public int openDevice(String mac) {
		return controller.openDevice(mac);
	}

	public int getTerminalType() {
		return controller.getTerminalType();
	}

	/** 余额查询不上送金额，其余按消费 */
	private int mode(String action) {
		// For example, "BankCardBalance" gives 1 and any other action, including null, gives 0.
		return "BankCardBalance".equals(action) ? 1 : 0;
	}

	public CommandReturn statEmvSwiperI21(String action, byte[] random, byte[] orderId, String amount) {
		// Same call as statEmvSwiper below, with the final flag always true.
		return controller.statEmvSwiper(mode(action), random, orderId, amount, true);
	}

	public CommandReturn statEmvSwiper(String action, byte[] random, byte[] orderId, String amount) {
		return controller.statEmvSwiper(mode(action), random, orderId, amount, true);
	}

	public CommandReturn getKsnI21() {
		return controller.getKsn();
	}

	public CommandReturn getKSN() {
		return controller.getKsn();
	}

	public CommandReturn secondIssuance(String resp, String icdata) {
		// The IC data arrives as hex and is converted to binary; the response string is passed as
		// is.
		return controller.secondIssuance(resp, Util.HexToBin(icdata));
	}

	public boolean updateTerminalParameters(int type, int packageNo, byte[] data) {
		// Returns the controller's result without any retry or change.
		return controller.updateTerminalParameters(type, packageNo, data);
	}

	public void stopCSwiper() {
		controller.stopCSwiper();
	}

	public void release() {
		controller.release();
	}

	public boolean isConnect() {
		return controller.isConnect();
	}
}
