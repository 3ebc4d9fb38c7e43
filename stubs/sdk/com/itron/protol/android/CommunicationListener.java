package com.itron.protol.android;

/** Stand-in for the itron reader SDK: the events a reader reports while a command runs. */
public interface CommunicationListener {
	void onTimeout();

	void onError(int code, String msg);

	void onWaitingcard();

	void onWaitingPin();

	void onWaitingOper();

	void onShowMessage(String msg);

	void onICWaitingOper();
}
