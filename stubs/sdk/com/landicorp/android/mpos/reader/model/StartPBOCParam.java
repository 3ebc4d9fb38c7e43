package com.landicorp.android.mpos.reader.model;

/**
 * Stand-in for the landicorp M18 reader SDK: how a PBOC (chip) read runs; amounts are 12-digit
 * strings. The simulated reader reads only the authorised amount and takes the other settings
 * without acting on them.
 */
public class StartPBOCParam {
	private String authorizedAmount;

	public void setTransactionType(byte t) {
	}

	public void setAuthorizedAmount(String a) {
		authorizedAmount = a;
	}

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setOtherAmount(String a) {
	}

	public void setDate(String d) {
	}

	public void setTime(String t) {
	}

	public void setForbidContactCard(boolean b) {
	}

	public void setForceOnline(boolean b) {
	}

	public void setForbidMagicCard(boolean b) {
	}

	public void setForbidContactlessCard(boolean b) {
	}
}
