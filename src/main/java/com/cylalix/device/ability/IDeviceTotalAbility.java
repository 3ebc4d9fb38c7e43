package com.cylalix.device.ability;

import com.cylalix.device.facade.SalesSlip;

import java.util.HashMap;

/*
 * 读卡器设备的全部能力
 */
public interface IDeviceTotalAbility {

	HashMap<String, String> calculateMac(Object calculateData, byte type, Object... para);

	int getAmountOfUnprinted();

	String getBatchFlowNum();

	String getDeviceCSN();

	String getDevicePN();

	String getDeviceSN();

	String getDeviceSubApplicationParams();

	String getDeviceVersion();

	String getHardwareVersion();

	HashMap<String, String> getMerTerNum();

	String getPrinterParams();

	String getUserDefinedInfo(byte infoIndex);

	boolean printCustomSalesSlip(byte type, Object customPrintInfo);

	boolean printSalesSlip(SalesSlip salesSlipInfo, byte type);

	boolean printSalesSlip(String salesSlipInfo);

	boolean printSalesSlip(String merchantName, String merchantNo, String terminalNo, String operatorNo,
			String cardNo, String creditCompanyCode, String issuerCode, String merchantCode,
			String transactionType, String cardValidThru, String batchNo, String voucherNo,
			String authorizeNo, String tradeTime, String tradeDate, String referenceNo, String tradeAmount,
			String icData55, String barCode, String QRCode, String currencyType, String additionalData, byte type);

	boolean queryMainKeyUpdated();

	int queryPower();

	boolean[] queryWorkKeysUpdated();

	boolean reprintSalesSlip();

	boolean resetPrinterParams();

	boolean setDeviceMAC(String mac);

	boolean setDeviceName(String name);

	boolean setPrinterParams(byte type, int paramValue);

	boolean setPrinterParams(byte type, String paramValue);

	String tradeResponse(String messageValue);

	boolean updateAID(Object aidValue);

	boolean updateBatchFlowNum(String batchFlowNum);

	boolean updateDeviceSubApplicationParams(Object params);

	boolean updateMainKey(Object keyValue);

	boolean updateMerTerNum(String merAndTerminalNum);

	boolean updateRID(Object ridValue);

	boolean updateTransKey(Object keyValue);

	boolean updateUserDefinedInfo(Object userDefinedInfo, byte infoIndex);

	boolean[] updateWorkKeys(String tdk, String pik, String mak);
}
