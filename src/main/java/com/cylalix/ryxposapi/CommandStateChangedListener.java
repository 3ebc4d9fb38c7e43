/*
 * Callbacks a caller implements to follow card reading. CommandController calls only
 * OnReadCardErr, with codes 30 to 35, and OnReadCard, which comes right after code 30 with the
 * filled CommandReturn.
 */
package com.cylalix.ryxposapi;

public interface CommandStateChangedListener {

	public void OnWaitingcard();					//等待检测卡操作
	public void OnWaitingPIN();						//等待密码操作	
	public void OnWaitingOper();					//等待其他操作	
	public void OnConnectErr();						//连接失败
	public void OnGetKsn(String ksn);			//获取KSN
	public void OnGetCardNo(String cardNo);           //获取卡号
	public void OnReadCard(CommandReturn info);	 	//刷卡成功
	public void OnReadCardErr(int mErrr);			//刷卡结果码
	
	public void OnDevicePlug();
    public void OnDeviceUnPlug();
    public void OnDevicePresent();
    public void onDeviceUnPresent();


    public void OnNoAck();
    public void OnTimeout();
    public void OnCheckCRCErr();
    public void OnKeyError();
    public void OnPrinting();
}
