/*
 * One denomination returned by GetGameMoney.Req. BaseRecharge fills only onlinename, shown in the
 * picker, and parvalue, shown as the amount and encoded into the order description. The other
 * fields have setters and no getters.
 */
package com.pridalia.imobpay.bean;

/**
 * Q币面值信息
 */
public class QcoinInfo {

	private String gameid;
	private String gamename;
	private String onlineid;
	private String onlinename;
	private String parvalue;
	private String saleprice;

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setOnlineid(String onlineid) {
		this.onlineid = onlineid;
	}

	public String getOnlinename() {
		return onlinename;
	}

	public void setOnlinename(String onlinename) {
		this.onlinename = onlinename;
	}

	public String getParvalue() {
		return parvalue;
	}

	public void setParvalue(String parvalue) {
		this.parvalue = parvalue;
	}

	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}
}
