/*
 * Serializable province with a code, a name and a list of CityInfo cities, all filled through
 * setters.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省 及 其 城市（raw/cities）
 */
public class ProvinceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String provinceCode, provinceName;
	private ArrayList<CityInfo> cityslist;

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public ArrayList<CityInfo> getCityslist() {
		return cityslist;
	}

	/**
	 * Stores the given list itself, so later changes to that list show here.
	 */
	public void setCityslist(ArrayList<CityInfo> cityslist) {
		this.cityslist = cityslist;
	}
}
