package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;

/** Stand-in for the landicorp M18 reader SDK: end of the second issuance. */
public interface PBOCOnlineDataProcessListener {
	void onPBOCOnlineDataProcess(OnlineDataProcessResult result);

	void onError(int errorCode, String message);
}
