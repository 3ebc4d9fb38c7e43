/*
 * KeyAPICallBack receives device replies from EventBus and forwards them to the
 * CallBackKeyInterface handed over by KeyAPI. The onEventMainThread handlers run on the Android
 * main thread. A Result1LLVar is routed by its instruction, while a CheckKeyResult is passed on
 * whole. Events that arrive before setCallback gives an interface are dropped.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.oaf.apiv2.CallBackKeyInterface;
import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.Result1LLVar;

public class KeyAPICallBack {
	private CallBackKeyInterface callBackKeyInterface;

	public void setCallback(CallBackKeyInterface callBackKeyInterface) {
		this.callBackKeyInterface = callBackKeyInterface;
	}

	public void onEventMainThread(Result1LLVar keyResult) {
		// With no interface set, the event is discarded rather than queued.
		if (callBackKeyInterface == null || keyResult == null) {
			return;
		}
		// Some instructions forward the whole result, others only its state or its variable bytes.
		// Instructions not listed here are ignored.
		switch (keyResult.getInstruction()) {
		case SET_PUBLIC_KEY:
			callBackKeyInterface.onReceivePbocSetPublicKey(keyResult);
			break;
		case SET_AID:
			callBackKeyInterface.onReceivePbocSetAID(keyResult);
			break;
		case UPDATE_MASTER_KEY:
			callBackKeyInterface.onReceiveUpdateMasterKey(keyResult.getState());
			break;
		case UPDATE_WORKING_KEY:
			callBackKeyInterface.onReceiveUpdateWorkingKey(keyResult.getState());
			break;
		case DEVICE_CHECK_MAC:
			callBackKeyInterface.onReceiveCheckMAC(keyResult.getState());
			break;
		case SET_PK_CERTIFICATE:
			callBackKeyInterface.onReceiveSetPKCertificate(keyResult);
			break;
		case DEVICE_DESBYTMSKEY:
			callBackKeyInterface.onReceiveDesByTmsKey(keyResult.getVar());
			break;
		default:
			break;
		}

	}

	public void onEventMainThread(CheckKeyResult checkKeyResult) {
		if (callBackKeyInterface == null || checkKeyResult == null) {
			return;
		}
		callBackKeyInterface.onReceiveCheckKeyResult(checkKeyResult);
	}
}
