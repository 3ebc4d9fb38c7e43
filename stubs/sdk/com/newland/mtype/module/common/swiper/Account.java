package com.newland.mtype.module.common.swiper;

/** Stand-in for the newland ME15 reader SDK: the card's account number. */
public class Account {
	private final String acctNo;

	public Account(String acctNo) {
		this.acctNo = acctNo;
	}

	public String getAcctNo() {
		return acctNo;
	}
}
