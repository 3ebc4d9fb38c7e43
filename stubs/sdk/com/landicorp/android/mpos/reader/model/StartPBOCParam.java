package com.landicorp.android.mpos.reader.model;

/** Stand-in for the landicorp M18 reader SDK: how a PBOC (chip) read runs; amounts are 12-digit strings. */
public class StartPBOCParam {
	private byte transactionType;
	private String authorizedAmount, otherAmount, date, time;
	private boolean forbidContactCard, forceOnline, forbidMagicCard, forbidContactlessCard;

	public void setTransactionType(byte t) {
		transactionType = t;
	}

	public void setAuthorizedAmount(String a) {
		authorizedAmount = a;
	}

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setOtherAmount(String a) {
		otherAmount = a;
	}

	public void setDate(String d) {
		date = d;
	}

	public void setTime(String t) {
		time = t;
	}

	public void setForbidContactCard(boolean b) {
		forbidContactCard = b;
	}

	public void setForceOnline(boolean b) {
		forceOnline = b;
	}

	public void setForbidMagicCard(boolean b) {
		forbidMagicCard = b;
	}

	public void setForbidContactlessCard(boolean b) {
		forbidContactlessCard = b;
	}
}
