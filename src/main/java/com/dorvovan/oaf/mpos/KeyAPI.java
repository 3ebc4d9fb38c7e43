/*
 * KeyAPI turns key-management requests into a command and parameter byte pair and posts them as
 * RequestData on the default EventBus, without waiting for a reply. Replies come back as events
 * handled by one static KeyAPICallBack, which every KeyAPI instance shares. The constructor
 * creates and registers that handler. setCallback hands the caller's interface to it, and a null
 * interface unregisters it instead. Most requests are serialized by helper classes, while the PK
 * certificate and key check requests build their bytes inline, and several interface methods have
 * empty bodies and post nothing.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv2.CallBackKeyInterface;
import com.dorvovan.oaf.apiv2.RequestKeyInterface;
import com.dorvovan.oaf.key.CheckMAC;
import com.dorvovan.oaf.key.DesTmsKeyTranBytes;
import com.dorvovan.oaf.key.EncryptionDecrypt;
import com.dorvovan.oaf.key.FileBean;
import com.dorvovan.oaf.key.MACTranBytes;
import com.dorvovan.oaf.key.MasterKey;
import com.dorvovan.oaf.key.MasterKeyTranBytes;
import com.dorvovan.oaf.key.Param1LLVar;
import com.dorvovan.oaf.key.WorkingKeyTranBytes;
import com.dorvovan.oaf.key.WorkingKeys;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class KeyAPI implements RequestKeyInterface {
	/**
	 * Stored per instance, but replies are dispatched only through the shared keyAPICallBack's
	 * copy of the interface.
	 */
	private CallBackKeyInterface callBackKeyInterface;
	/**
	 * This is static and made once, so every KeyAPI shares it; unRegister and setCallback act on
	 * it.
	 */
	private static KeyAPICallBack keyAPICallBack;

	public KeyAPI() {
		// Created by the first KeyAPI ever constructed. The isRegistered guard is needed because
		// greenrobot EventBus throws if the same subscriber registers twice, which a second KeyAPI
		// would otherwise do.
		if (keyAPICallBack == null) keyAPICallBack = new KeyAPICallBack();
		if (!EventBus.getDefault().isRegistered(keyAPICallBack)) {
			EventBus.getDefault().register(keyAPICallBack);
		}
	}

	/**
	 * 解注册相关事件
	 *
	 */
	public static void unRegister() {
		// Static, so calling it stops reply delivery for every KeyAPI instance at once.
		EventBus.getDefault().unregister(keyAPICallBack);
	}

	public void setCallback(CallBackKeyInterface callBackKeyInterface) {
		// A null interface does not clear the handler's stored interface; it only unregisters the
		// handler, so no replies arrive until a non-null interface is set again.
		if (callBackKeyInterface == null) {
			unRegister();
			return;
		}

		this.callBackKeyInterface = callBackKeyInterface;
		keyAPICallBack.setCallback(callBackKeyInterface);
		// Registers again if an earlier null setCallback or unRegister removed the handler.
		if (!EventBus.getDefault().isRegistered(keyAPICallBack)) {
			EventBus.getDefault().register(keyAPICallBack);
		}
	}

	// 写数据
	private void writeData(byte[] cmd, byte[] params) {
		// Fire-and-forget: the device's answer arrives later as an event on KeyAPICallBack.
		EventBus.getDefault().post(new RequestData(cmd, params));
	}

	/**
	 * 设置Public Key
	 */
	@Override
	public void requestPbocSetPublicKey(int paramLen, byte[] params) {
		// Param1LLVar packs the given length together with the parameter bytes.
		writeData(PackageUtils.CMD_TERMINAL_SET_PUBLIC_KEY, new Param1LLVar(paramLen, params).toBytes());
	}

	/**
	 * 设置AID
	 */
	@Override
	public void requestPbocSetAID(int paramLen, byte[] params) {
		writeData(PackageUtils.CMD_TERMINAL_SET_AID, new Param1LLVar(paramLen, params).toBytes());
	}

	/**
	 * 设置MAC Key
	 */
	@Override
	public void onRequestSetMac(byte[] listKeyParam) {
	}

	/**
	 * 加密/解密
	 */
	@Override
	public void requestDataEncryptionAndDecrypt(int mode, int keyType, int keyIndex, int inputDataLen,
			byte[] inputData, byte[] initVector) {

	}

	/**
	 * 升级主密钥
	 */
	@Override
	public void requestUpdateMasterKey(int masterKeyIndex, int oldMasterKeyIndex, byte[] encryptedData) {
		// Uses the MasterKeyTranBytes overload without a check value, unlike
		// requestUpdateEncMasterKey below, which appends mkCV.
		writeData(PackageUtils.CMD_DEVICE_UPDATE_MASTER_KEY,
				MasterKeyTranBytes.toBytes(new MasterKey(masterKeyIndex, oldMasterKeyIndex, encryptedData)));
	}

	/**
	 * 升级主密钥带校验
	 */
	@Override
	public void requestUpdateEncMasterKey(int index, int algorithm, int keyLength, int eccCfg, byte[] encData,
			byte[] mkCV) {
		writeData(PackageUtils.CMD_DEVICE_UPDATE_ENC_MASTER_KEY,
				MasterKeyTranBytes.toBytes(new MasterKey(index, encData, keyLength, algorithm, eccCfg), mkCV));
	}

	/**
	 * 升级工作密钥
	 */
	@Override
	public void requestUpdateWorkingKey(int keyIndex, int masterKeyIndex, WorkingKeys.WorkingKey[] workingKey) {
		writeData(PackageUtils.CMD_DEVICE_UPDATE_WORKING_KEY,
				WorkingKeyTranBytes.toBytes(new WorkingKeys(keyIndex, workingKey)));
	}

	/**
	 * 使用TMS密钥进行DES运算
	 */
	@Override
	public void requestDesByTmsKey(EncryptionDecrypt encryptionDecrypt) {
		writeData(PackageUtils.CMD_DEVICE_DESBYTMSKEY, DesTmsKeyTranBytes.toBytes(encryptionDecrypt));
	}

	/**
	 * 校验MAC
	 */
	@Override
	public void requestCheckMAC(int macMode, int macKeyIndex, int macInputDataLen, byte[] macInputData, byte[] workKeyA,
			byte[] workKeyB) {
		writeData(PackageUtils.CMD_DEVICE_CHECK_MAC,
				MACTranBytes.toBytes(new CheckMAC(macMode, macKeyIndex, macInputDataLen, macInputData, workKeyA, workKeyB)));
	}

	/**
	 * 设置非接触密钥证书
	 */
	@Override
	public void requestSetPKCertificate(int presult, byte[] pkCertificate) {
		byte[] cmd = PackageUtils.CMD_DEVICE_SET_PK_CERTIFICATE;
		byte[] params = null;
		// presult 1 sends the single byte 0x01. presult 0 sends 0x00, then the first two bytes of
		// the BCD-encoded certificate length, then the certificate, so a 300-byte certificate
		// gives 303 parameter bytes. Any other presult posts the command with null params.
		if (presult == 1) {
			params = new byte[] { 0x01 };
		} else if (presult == 0) {
			byte[] pkCerWithLen = new byte[pkCertificate.length + 2];
			byte[] pkCerLen = ByteUtils.int2BCDByteArray(pkCertificate.length);
			pkCerWithLen[0] = pkCerLen[0];
			pkCerWithLen[1] = pkCerLen[1];
			System.arraycopy(pkCertificate, 0, pkCerWithLen, 2, pkCertificate.length);

			params = new byte[pkCerWithLen.length + 1];
			params[0] = 0;
			System.arraycopy(pkCerWithLen, 0, params, 1, pkCerWithLen.length);
		}

		writeData(cmd, params);
	}

	/**
	 * 修改私钥
	 */
	@Override
	public void requestUpdatePrivateKey(int keyIndex, int oldKeyIndex, FileBean key) {

	}

	/**
	 * 验证密钥数据是否正确
	 */
	@Override
	public void requestCheckKey(int keyIndex, String fakeData) {
		byte[] cmd = PackageUtils.CMD_CHECK_KEY;
		// Layout is 1 key-index byte followed by 16 bytes for the ASCII data. Shorter data leaves
		// trailing zero bytes, and data longer than 16 bytes makes arraycopy throw an
		// IndexOutOfBoundsException.
		byte[] params = new byte[17];
		// The cast keeps only the low 8 bits of the index, so 300 becomes 44.
		params[0] = (byte) keyIndex;
		byte[] fakeDataBytes = ByteUtils.string2ASCIIByteArray(fakeData);
		System.arraycopy(fakeDataBytes, 0, params, 1, fakeDataBytes.length);

		writeData(cmd, params);
	}
}
