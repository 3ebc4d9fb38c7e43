package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;

/** Stand-in for the landicorp M18 reader SDK: end of the PBOC (chip) read. */
public interface PBOCStartListener {
	void onError(int errorCode, String message);

	void onPBOCStartSuccess(StartPBOCResult result);
}
