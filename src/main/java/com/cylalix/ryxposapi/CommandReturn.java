/*
 * Mutable record of one command's outcome. CommandController fills only the fields that the given
 * command produces and leaves the rest null or zero, so what a field means depends on which method
 * returned it. CardType tells whether the magnetic-stripe or the IC fields, such as CardSerial and
 * EmvDataInfo, were set.
 */
package com.cylalix.ryxposapi;

/**
 * 命令执行结果
 */
public class CommandReturn {

	/*
	 *  0:成功
	 *  1:服务码限制
	 *  2:交易失败且需要重刷
	 *  3:其它错误
	 *  4:无响应
	 *  5:错误码9001/9002
	 *  12:更新工作密钥失败
	 */
	public byte Return_Result;

	public byte[] Return_Pan;

	public byte[] Return_Track2;

	public byte[] Return_Track3;

	public byte[] Return_RecvData;

	public byte[] Return_PSAMNo;

	public byte[] Return_PSAMRandom;

	public byte[] Return_Cash;

	public byte[] Return_PSAMMAC;

	public byte[] Return_TerID;

	public byte[] Return_Vendor;

	public byte[] Return_TerSerialNo;

	public byte[] Return_TerVersion;

	public byte[] Return_Userinput;

	public byte[] Return_PSAMPIN;

	public byte[] Return_PSAMTrack;

	public byte[] Return_Cmd;

	public byte Return_Version;

	public byte[] Return_ENCCardNo;

	public String Return_CardNo;

	public byte[] Return_CheckValue;

	/* 0:磁条卡 1:IC卡
	 */
	public int CardType;

	public byte[] CardSerial;

	public byte[] EmvDataInfo;

	public byte resultIC;

	public byte[] resuiltScriptIC;

	public byte[] resultdata;

	public byte[] cardexpiryDate;

	public byte[] CVM;
}
