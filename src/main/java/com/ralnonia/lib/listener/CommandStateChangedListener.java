/*
 * Callbacks a device layer raises for presence and plug changes, timeouts, waiting states, several
 * error conditions, and a KSN or card number passed as a string.
 */
package com.ralnonia.lib.listener;

public interface CommandStateChangedListener {
	public void OnDevicePresent();

	public void onDeviceUnPresent();

	public void OnDevicePlug();

	public void OnDeviceUnPlug();

	public void OnTimeout();

	public void OnWaitingOper();

	public void OnWaitingPIN();

	public void OnGetKsn(String ksn);

	public void OnWaitingcard();

	public void OnNoAck();

	public void OnGetCardNo(String cardno);

	public void OnKeyError();

	public void OnCheckCRCErr();

	public void OnPrinting();

	public void OnConnectErr();
}
